/*
 * Receives the result of the LayerDetailRequest made in LayarSDKFragment.loadLayer: on success the
 * layer is cached in the fragment's layers under its name and shown with the URI given when the
 * request started.
 */
package com.pelvalia.sdk;

import android.net.Uri;

import com.pelvalia.ConnectionErrorHandler;
import com.pelvalia.net.LayerDetailResponse;
import com.pelvalia.net.ApiResponseListener;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.data.layer.Layer20;

/*package*/ class LayerLoadCallback implements ApiResponseListener {

    final LayarSDKFragment fragment;
    final Uri uri;

    LayerLoadCallback(LayarSDKFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    public void onLayerLoaded(LayerDetailResponse response) {
        // A failed response shows the dialog of its error code.
        if (!response.isSuccess()) {
            ConnectionErrorHandler.handleErrorResponse(fragment.getActivity(), response, false, 0, false);
            return;
        }
        Layer20 layer = response.getLayer();

        fragment.layers.put(layer.getName(), layer);

        fragment.showLayerWithUri(layer, uri);
    }

    @Override
    public void onResponse(LayarResponse response) {
        // The cast assumes a LayerDetailResponse, as returned for LayerDetailRequest.
        onLayerLoaded((LayerDetailResponse) response);
    }
}
