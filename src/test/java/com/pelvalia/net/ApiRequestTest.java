/*
 * Each test starts TestServer and runs requests asynchronously into TestServer.Responses, whose
 * await(n) blocks until n responses arrive. detail, ids, at and search wrap the common requests
 * and reading of results. A params provider and the OAuth secret are global state, so the tests
 * that change them restore them in finally.
 */
package com.pelvalia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.widget.TextView;

import com.pelvalia.ConnectionErrorHandler;
import com.pelvalia.TestServer;
import com.pelvalia.data.Filter;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The client's API requests against the server stand-in, as the player sends and receives them. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private static LayerDetailResponse detail(String name) throws Exception {
        TestServer.Responses responses = new TestServer.Responses();
        new LayerDetailRequest(name).executeAsync(responses);
        return (LayerDetailResponse) responses.await(1);
    }

    private static List<String> ids(LayarResponse page) {
        List<String> ids = new ArrayList<String>();
        // hotspots is a raw list, so each element is cast to POI.
        for (Object poi : ((PoisResponse) page).hotspots) {
            ids.add(((POI) poi).id);
        }
        return ids;
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void layerDetailsOfAKnownAndAnUnknownLayer() throws Exception {
        LayerDetailResponse known = detail("citywalk");
        assertTrue(known.isSuccess());
        assertEquals("City walk", known.getLayer().getTitle());
        // The slider value 1000 comes from the layer detail the server returns.
        assertEquals(1000, known.getLayer().sliderValue);

        LayerDetailResponse unknown = detail("nosuchlayer");
        // An unknown layer gets error code 10 and no layer.
        assertEquals(10, unknown.getErrorCode());
        assertNull(unknown.getLayer());
    }

    @Test
    public void pathsTheServerDoesNotKnowLeaveTheConnectionsFree() throws Exception {
        // More 404s than the client keeps connections to one host.
        for (int i = 0; i < 13; i++) {
            // A path the server does not know is reported with error code -1.
            assertEquals(-1, detail("citywalk/" + i).getErrorCode());
        }
        assertTrue(detail("citywalk").isSuccess());
    }

    @Test
    public void poisWithinTheLayerRadiusComeInTwoPages() throws Exception {
        TestServer.Responses pages = new TestServer.Responses();
        // await(2) waits for two pages because the second page arrives with no further call from
        // the test; they hold four and two POIs.
        new PoisRequest(detail("citywalk").getLayer(), new HashMap(), at(45.4642, 9.19)).executeAsync(pages);
        pages.await(2);
        assertEquals(2, pages.list.size());
        assertEquals(0, ((PagedResponse) pages.list.get(0)).pageIndex);
        assertEquals(1, ((PagedResponse) pages.list.get(1)).pageIndex);
        assertEquals("[cw1, cw2, cw3, cw4]", ids(pages.list.get(0)).toString());
        assertEquals("[cw5, cw6]", ids(pages.list.get(1)).toString());
        assertFalse(((PagedResponse) pages.list.get(1)).hasMorePages());
    }

    @Test
    public void searchFilterAndWiderRadiusAreSent() throws Exception {
        Layer20 layer = detail("citywalk").getLayer();
        // As the filter screen applies them: into the filters' JSON, the range into the layer.
        for (Filter filter : layer.getFilters()) {
            if (filter.params != null && "SEARCHBOX".equals(filter.params.optString("type"))) {
                filter.params.put("value", "harbour");
            }
        }
        // With the range widened to 5000 and the search box set, only cw8 comes back, and the
        // response reports the 5000 radius.
        layer.sliderValue = 5000;
        layer.sliderInitialized = false;
        TestServer.Responses pages = new TestServer.Responses();
        new PoisRequest(layer, new HashMap(), at(45.4642, 9.19)).executeAsync(pages);
        assertEquals("[cw8]", ids(pages.await(1)).toString());
        assertEquals(5000, ((PoisResponse) pages.list.get(0)).radius);
    }

    @Test
    public void aParamsProviderAddsToEveryRequestAndSeesItsResponse() throws Exception {
        final List<LayarResponse> seen = new ArrayList<LayarResponse>();
        ParamsProvider provider = new ParamsProvider() {
            public Map getParams() {
                return Collections.singletonMap("SEARCHBOX", "cafe");
            }

            public void onResponse(LayarResponse response) {
                seen.add(response);
            }
        };
        // Providers are registered globally, so the provider is removed in finally to keep
        // SEARCHBOX out of other tests' requests.
        ApiRequest.addParamsProvider(provider);
        try {
            TestServer.Responses pages = new TestServer.Responses();
            new PoisRequest(detail("citywalk").getLayer(), new HashMap(), at(45.4642, 9.19)).executeAsync(pages);
            assertEquals("[cw3]", ids(pages.await(1)).toString());
            // The provider saw two responses, the layer detail and then the POI page, and the
            // second is the same object the callback got.
            assertEquals(2, seen.size());
            assertTrue(seen.get(1) == pages.list.get(0));
        } finally {
            ApiRequest.removeParamsProvider(provider);
        }
    }

    @Test
    public void wrongSecretGets56AndTheErrorDialog() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The wrong secret makes the server answer 56; "demo-secret" is restored in finally for
        // the other tests.
        PlayerConfig.getInstance().setOauthSecret("wrong-secret");
        try {
            TestServer.Responses responses = new TestServer.Responses() {
                @Override
                public void onResponse(LayarResponse response) {
                    super.onResponse(response);
                    ConnectionErrorHandler.handleErrorResponse(activity, response, false, 0, false);
                }
            };
            new LayerDetailRequest("citywalk").executeAsync(responses);
            assertEquals(56, responses.await(1).getErrorCode());
        } finally {
            PlayerConfig.getInstance().setOauthSecret("demo-secret");
        }
        // The handler runs inside the response callback, so the test waits for the dialog instead
        // of checking at once.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_oauth_verification_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static NearbyLayersResponse search(String image) throws Exception {
        BufferedImage png = ImageIO.read(new File("stubs/server/data/images/" + image));
        // ImageIO writes no JPEG from an image with an alpha channel, so the PNG is first drawn
        // onto an RGB image.
        BufferedImage rgb = new BufferedImage(png.getWidth(), png.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(png, 0, 0, null);
        File jpeg = File.createTempFile("frame", ".jpg");
        ImageIO.write(rgb, "jpg", jpeg);
        TestServer.Responses responses = new TestServer.Responses();
        new NearbyImageRequest(jpeg.getPath(), null, null).executeAsync(responses);
        return (NearbyLayersResponse) responses.await(1);
    }

    @Test
    public void visualSearchFindsTheLayerOfThePoster() throws Exception {
        NearbyLayersResponse poster = search("posterscan/poster.png");
        assertEquals(1, poster.layers.size());
        Layer20 layer = (Layer20) poster.layers.get(0);
        assertEquals("posterscan", layer.getName());
        assertEquals("poster", layer.getReferenceImages()[0].key);

        NearbyLayersResponse other = search("citywalk/spot.png");
        // A frame that matches no poster is still a success, just with an empty layer list.
        assertTrue(other.isSuccess());
        assertTrue(other.layers.isEmpty());
    }
}
