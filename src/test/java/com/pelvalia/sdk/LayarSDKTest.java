/*
 * Starts the player through PlayerHost as a host app would, first with no layer and then with the
 * citywalk layer. It checks which fragment shows and which POIs the test server sent back.
 * host.run advances the player so loads finish, and the location is set after the layer opens so
 * the POI request uses the example place.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelvalia.PlayerHost;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.POI;
import com.pelvalia.example.ExampleApplication;
import com.pelvalia.player.R;
import com.pelvalia.player.overlay.ArFragment;
import com.pelvalia.player.overlay.GeoFragment;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: a host app opens the player through LayarSDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class LayarSDKTest {

    @Rule
    public final PlayerHost host = new PlayerHost();

    @Test
    public void opensScanModeOrAGeoLayerWithItsPoisFromTheServer() throws Exception {
        // With neither a client nor a layer, the player opens in scan mode, showing the AR
        // fragment and the scan view.
        host.open(null, null);
        host.run(1000);
        assertTrue(host.fragment().isInScanMode());
        assertTrue(host.content() instanceof ArFragment);
        assertTrue(host.activity().findViewById(R.id.scanView).isShown());

        host.open(null, "citywalk");
        host.setLocation(PlayerHost.LAT, PlayerHost.LON);
        host.run(3000);
        assertTrue(host.controller() instanceof GeoFragment);
        assertEquals("citywalk", host.fragment().getCurrentLayer().getName());
        LayerController controller = host.controller().getController();
        // A TreeMap keeps the ids sorted, so the expected string has a fixed order whatever order
        // the server used.
        Map<String, Integer> distances = new TreeMap<String, Integer>();
        for (Object poi : controller.getPois()) {
            distances.put(((POI) poi).id, ((POI) poi).distance);
        }
        // Within the layer's 1000 m of the device; cw7 and cw8 are farther.
        assertEquals("{cw1=60, cw2=180, cw3=320, cw4=451, cw5=700, cw6=950}", distances.toString());
        // The status line counts the six POIs the layer returned.
        assertEquals("6 results found", ((TextView) host.activity().findViewById(R.id.status_view)).getText().toString());
    }
}
