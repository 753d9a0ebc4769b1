/*
 * Handles the LayerDetailRequest response for a LayerDetailsFragment. It closes the owner's
 * loading dialog, then shows the loaded layer on success, or shows a toast and finishes the
 * activity on failure.
 */
package com.pelvalia.ui2;

import android.widget.Toast;

import com.pelvalia.net.LayerDetailResponse;
import com.pelvalia.net.ApiResponseListener;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.player.R;

class LayerLoadListener implements ApiResponseListener {

    final LayerDetailsFragment owner;

    LayerLoadListener(LayerDetailsFragment owner) {
        this.owner = owner;
    }

    public void handleResult(final LayerDetailResponse response) {

        // The dialog exists only if onStart started a request; setting it to null afterwards keeps
        // a later response from dismissing it a second time.
        if (owner.loadingDialog != null) {
            owner.loadingDialog.dismiss();
            owner.loadingDialog = null;
        }

        if (!response.isSuccess()) {
            // Error code 10 gets its own message, error_layer_deleted, and every other failure
            // gets the generic message; both finish the activity.
            if (response.getErrorCode() == 10) {
                Toast.makeText(owner.getActivity(), R.string.error_layer_deleted, Toast.LENGTH_SHORT).show();
                owner.getActivity().finish();
            } else {
                Toast.makeText(owner.getActivity(), R.string.status_something_went_wrong, Toast.LENGTH_SHORT).show();
                owner.getActivity().finish();
            }
        } else {
            owner.showLayer(response.getLayer());
        }
    }

    @Override
    public void onResponse(LayarResponse response) {
        // The cast means this listener expects only LayerDetailResponse objects; any other
        // response type throws ClassCastException.
        handleResult((LayerDetailResponse) response);
    }

}
