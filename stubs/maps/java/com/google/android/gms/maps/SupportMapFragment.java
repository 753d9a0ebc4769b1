// Stand-in for Google Maps (play-services-maps), which is not served here. It draws nothing: the map
// keeps its markers, camera, padding and listeners so the player's map code runs. Only the members the
// player calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment holding one map. Its view is an empty FrameLayout; the map exists once that view has
 * been created, and getMap() returns null before.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout, where the SDK's fragment shows a MapView.
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) {
            map = new GoogleMap();
        }
        map.view = view;
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
