/*
 * Checks how server JSON turns into response objects. LayerDetailResponse yields a Layer20 or an
 * error code, and PoisResponse parses a page of hotspots into POI objects against that layer. Both
 * Layer20 and GeoPOI also go through a Parcel round trip. The POI test reuses the LAYER fixture so
 * that a hotspot can anchor to the layer's "cover" reference image.
 */
package com.pelvalia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.util.AppServices;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    /**
     * Minimal layer JSON with one RANGE_SLIDER filter, whose value the layer exposes as
     * sliderValue, and one reference image keyed "cover".
     */
    private static final String LAYER = "{\"name\":\"demo\",\"title\":\"Demo\",\"publisher\":\"Pub\","
            + "\"status\":1,\"bannerBgColor\":3368601,"
            + "\"filters\":[{\"type\":\"RANGE_SLIDER\",\"value\":\"500\"}],"
            + "\"reference_images\":{\"cover\":\"http://img.example/cover.dat\"}}";

    @Test
    public void layerDetailResponse() throws Exception {
        LayerDetailResponse ok = new LayerDetailResponse(new JSONObject("{\"errorCode\":0,\"layer\":" + LAYER + "}"));
        Layer20 layer = ok.getLayer();
        assertTrue(ok.isSuccess());
        assertEquals("demo", layer.getName());
        assertEquals("Demo", layer.getTitle());
        // bannerBgColor arrives without alpha: 3368601 is 0x336699, and the layer is expected to
        // report it as opaque 0xFF336699.
        assertEquals(0xFF336699, layer.getBannerBgColor());
        assertEquals(500, layer.sliderValue);
        assertEquals("cover", layer.getReferenceImages()[0].key);

        // A nonzero errorCode with no layer leaves getLayer null and passes errorString through as
        // the error message.
        LayerDetailResponse deleted = new LayerDetailResponse(new JSONObject("{\"errorCode\":10,\"errorString\":\"gone\"}"));
        assertEquals(10, deleted.getErrorCode());
        assertEquals("gone", deleted.getErrorMessage());
        assertNull(deleted.getLayer());

        // errorCode is 0 but the layer holds only a name, so parsing fails and the response
        // reports -3 instead of success.
        LayerDetailResponse broken = new LayerDetailResponse(new JSONObject("{\"errorCode\":0,\"layer\":{\"name\":\"x\"}}"));
        assertEquals(-3, broken.getErrorCode());
    }

    @Test
    public void parcelsQrCodeLayer() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Layer20.createQrCodeLayer(), 0);
        // writeParcelable leaves the position at the end, so the parcel is rewound before
        // readParcelable.
        parcel.setDataPosition(0);
        Layer20 copy = parcel.readParcelable(Layer20.class.getClassLoader());
        assertEquals("QR-Code", copy.getTitle());
        assertTrue(copy.isFeatureTrackingEnabled());
        // After parceling, the QR-code layer's filters come back as an empty array, not null.
        assertEquals(0, copy.getFilters().length);
    }

    @Test
    public void pagedPoiResponse() throws Exception {
        AppServices.getInstance(RuntimeEnvironment.getApplication());
        Layer20 layer = new LayerDetailResponse(new JSONObject("{\"errorCode\":0,\"layer\":" + LAYER + "}")).getLayer();
        String json = "{\"errorCode\":21,\"errorString\":\"Showing nearby results\",\"morePages\":true,"
                + "\"nextPageKey\":\"page2\",\"hotspots\":["
                + "{\"id\":\"a\",\"anchor\":{\"geolocation\":{\"lat\":52.5,\"lon\":4.75}},\"text\":{\"title\":\"A\"},"
                + "\"actions\":[{\"uri\":\"http://site.example/\",\"label\":\"Site\"}]},"
                + "{\"id\":\"b\",\"anchor\":{\"referenceImage\":\"cover\"},\"object\":{\"contentType\":\"image/png\","
                + "\"url\":\"http://img.example/b.png\",\"viewport\":{\"width\":10,\"height\":20}},\"transform\":{\"translate\":{\"x\":2}}},"
                + "{\"anchor\":{\"poi\":\"a\"},\"text\":{\"title\":\"no id\"}}]}";
        // Three hotspots: a geolocated one with one action, one anchored to the layer's reference
        // image, and one without an id, which parsing drops, so the page holds 2.
        PoisResponse page = new PoisResponse(layer, new JSONObject(json), "refresh");

        // errorCode 21 still counts as success, and its errorString is kept as the message.
        assertTrue(page.isSuccess());
        assertEquals("Showing nearby results", page.getErrorMessage());
        assertTrue(page.hasMorePages());
        assertEquals("page2", page.getPageKey());
        assertEquals(2, page.hotspots.size());

        GeoPOI geo = (GeoPOI) page.hotspots.get(0);
        assertEquals(52.5f, geo.latitude, 0);
        // The JSON has one action; parsing adds a second, a geo: URI built from the POI's lat and
        // lon.
        assertEquals(2, geo.actions.length);
        assertEquals("geo:0,0?q=52.5,4.75", geo.actions[1].getUrl());

        POI image = (POI) page.hotspots.get(1);
        assertEquals("image/png", image.object.contentType);
        assertEquals(20, image.object.viewport.height);
        assertEquals(2, image.transform.translate[0], 0);
        // translate gives only x, so the missing y defaults to 0.
        assertEquals(0, image.transform.translate[1], 0);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(geo, 0);
        parcel.setDataPosition(0);
        GeoPOI copy = parcel.readParcelable(GeoPOI.class.getClassLoader());
        assertEquals("A", copy.title);
        assertEquals(4.75f, copy.longitude, 0);
        assertEquals("http://site.example/", copy.actions[0].getUrl());

        // morePages is true but the page has no hotspots, so hasMorePages reports false and paging
        // ends.
        PoisResponse last = new PoisResponse(layer, new JSONObject("{\"errorCode\":0,\"morePages\":true,\"hotspots\":[]}"), "update");
        assertFalse(last.hasMorePages());

        // On a failing errorCode the hotspot array is not parsed, even though it has an entry.
        PoisResponse denied = new PoisResponse(layer, new JSONObject("{\"errorCode\":30,\"hotspots\":[{}]}"), "refresh");
        assertFalse(denied.isSuccess());
        assertTrue(denied.hotspots.isEmpty());
    }
}
