/*
 * Tests PoiSelection on its own with the QR-code layer. It holds the selected POI and whether the
 * selection is active. POI updates keep the selection until the selected POI itself is removed.
 * Listeners that unregister while they are being notified don't stop the others from being told.
 */
package com.pelvalia.player.geo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvalia.controller.MapCallbacks;
import com.pelvalia.controller.StateListener;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiSelectionTest {

    private static POI poi(String id) {
        POI poi = new POI();
        poi.id = id;
        poi.showSmallBiw = true;
        poi.showBiwOnClick = true;
        return poi;
    }

    /** An update that leaves the actively selected POI out keeps it; only its removal clears it. */
    @Test
    public void activeSelectionLastsUntilItsPoiIsRemoved() {
        PoiSelection selection = new PoiSelection(Layer20.createQrCodeLayer());
        POI selected = poi("a");
        selection.select(selected, true);

        // The arguments are layer, added, updated and removed; only "b" is updated, so the
        // selected POI is absent from the update but not removed.
        selection.onPoisChanged(null, Collections.emptyList(), Collections.singletonList(poi("b")), Collections.emptyList());
        assertSame(selected, selection.getSelectedPoi());
        assertTrue(selection.isSelectionActive());

        // The same instance is now in the removed list, which clears the selection.
        selection.onPoisChanged(null, Collections.emptyList(), Collections.emptyList(), Collections.singletonList(selected));
        assertNull(selection.getSelectedPoi());
    }

    /** Listeners that stop listening once told of a selection: each of them is told. */
    @Test
    public void aListenerThatStopsListeningWhenToldLeavesTheOthersTold() {
        final PoiSelection selection = new PoiSelection(Layer20.createQrCodeLayer());
        final List<String> told = new ArrayList<String>();
        // Two listeners of each kind, each removing itself when called, so every listener list
        // changes while it is being notified.
        for (final String name : new String[] { "map", "biw" }) {
            selection.addMapCallbacks(new MapCallbacks() {
                @Override
                public void onPoiSelected(POI poi, boolean active) {
                    // onPoiSelected can come with null; only a real POI is recorded and triggers
                    // the removal.
                    if (poi != null) {
                        told.add(name);
                        selection.removeMapCallbacks(this);
                    }
                }
            });
            selection.addStateListener(new StateListener() {
                @Override
                public void onStateChanged(int state) {
                    told.add(name + " " + state);
                    selection.removeStateListener(this);
                }
            });
        }
        selection.select(poi("a"), true);
        // Sorting makes the check independent of notification order; an active select gives state
        // 2 to both state listeners.
        Collections.sort(told);
        assertEquals("[biw, biw 2, map, map 2]", told.toString());
    }
}
