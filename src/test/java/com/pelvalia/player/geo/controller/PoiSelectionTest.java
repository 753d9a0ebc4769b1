package com.pelvalia.player.geo.controller;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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

        selection.onPoisChanged(null, Collections.emptyList(), Collections.singletonList(poi("b")), Collections.emptyList());
        assertSame(selected, selection.getSelectedPoi());
        assertTrue(selection.isSelectionActive());

        selection.onPoisChanged(null, Collections.emptyList(), Collections.emptyList(), Collections.singletonList(selected));
        assertNull(selection.getSelectedPoi());
    }
}
