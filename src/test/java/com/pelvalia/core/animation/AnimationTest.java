/*
 * Tests that parse a hotspot's "animations" JSON through PoiParser and drive the resulting
 * AnimationManager on Robolectric's clock. advance() moves that clock forward, so every value
 * below is read at an exact elapsed time. Animations are fetched by event index: 0 holds the
 * onCreate entries and 4 the onClick ones. startType starts a group, and the manager's active list
 * shows which animations are running.
 */
package com.pelvalia.core.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvalia.data.POI;
import com.pelvalia.data.PoiParser;
import com.pelvalia.data.layer.Layer20;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The animation classes are instrumented so that their clock is Robolectric's, which the tests
 * advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvalia.core.animation")
public class AnimationTest {

    private static POI parse(String animations) throws Exception {
        // A minimal hotspot is wrapped around the given animations: an id and a geolocation
        // anchor, in a QR code layer.
        return PoiParser.parsePoi(Layer20.createQrCodeLayer(), new JSONObject(
                "{\"id\":\"h1\",\"anchor\":{\"geolocation\":{\"lat\":52.37,\"lon\":4.89}},\"animations\":" + animations + "}"),
                null);
    }

    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void hotspotAnimationsHaveTheirValuesAtAGivenTime() throws Exception {
        POI poi = parse("{\"onCreate\":["
                + "{\"type\":\"translate\",\"length\":1000,\"from\":0,\"to\":2,\"axis\":{\"x\":0,\"y\":0,\"z\":1}},"
                + "{\"type\":\"wobble\",\"length\":100},"
                + "{\"type\":\"Opacity\",\"length\":1000,\"delay\":500,\"from\":0,\"to\":1,\"persist\":true}],"
                + "\"onClick\":[{\"type\":\"rotate\",\"length\":200,\"to\":90}]}");
        AnimationManager animations = poi.animations;
        List created = animations.getAnimations(0);
        // The entry of an unknown type is left out.
        assertEquals(2, created.size());
        PoiAnimation translate = (PoiAnimation) created.get(0);
        PoiAnimation opacity = (PoiAnimation) created.get(1);
        assertEquals(AnimationType.OPACITY, opacity.getType());
        assertEquals(1, animations.getAnimations(4).size());

        animations.startType(0);
        assertEquals(2, animations.getActiveAnimations().size());
        advance(250);
        // At 250 ms the translation from 0 to 2 over 1000 ms is 2 × 250/1000 = 0.5, and the
        // opacity is still inside its 500 ms delay, so it is 0.
        assertEquals(0.5f, translate.getCurrentValue(), 1e-4f);
        assertEquals(0f, opacity.getCurrentValue(), 1e-4f);
        AnimationMatrices matrices = new AnimationMatrices();
        translate.apply(matrices);
        // The translation is along z, and element 14 of the column-major 4×4 matrix is the z
        // translation.
        assertEquals(0.5f, matrices.getTranslationMatrix()[14], 1e-4f);

        advance(500);
        // At 750 ms: translate 2 × 0.75 = 1.5; opacity is 250 ms into its 1000 ms after the delay,
        // so 0.25.
        assertEquals(1.5f, translate.getCurrentValue(), 1e-4f);
        assertEquals(0.25f, opacity.getCurrentValue(), 1e-4f);

        // At 1750 ms both animations are past their end.
        advance(1000);
        // Past their length both end: the translation reports its end value once, then its start;
        // the persisting opacity holds its end.
        assertEquals(2f, translate.getCurrentValue(), 1e-4f);
        assertFalse(translate.isRunning());
        assertEquals(0f, translate.getCurrentValue(), 1e-4f);
        assertEquals(1f, opacity.getCurrentValue(), 1e-4f);
        // The value is read a second time to show the persisting animation keeps its end value.
        assertEquals(1f, opacity.getCurrentValue(), 1e-4f);
        assertFalse(animations.isDeleteDone());
    }

    @Test
    public void aSecondClickRestartsAndAppliesEveryClickAnimation() throws Exception {
        POI poi = parse("{\"onClick\":[{\"type\":\"scale\",\"length\":100,\"from\":1,\"to\":2},"
                + "{\"type\":\"rotate\",\"length\":1000,\"to\":90}]}");
        AnimationManager animations = poi.animations;
        PoiAnimation scale = (PoiAnimation) animations.getAnimations(4).get(0);
        animations.startType(4);
        advance(500);
        // The 100 ms scale is over after 500 ms; its value is read first, as in the test above,
        // before isRunning is checked.
        scale.getCurrentValue();
        assertFalse(scale.isRunning());

        // The second click restarts the finished scale, and the 1000 ms rotation is active as
        // well, so both are in the active list.
        animations.startType(4);
        assertTrue(scale.isRunning());
        assertTrue(animations.getActiveAnimations().contains(scale));
        assertEquals(2, animations.getActiveAnimations().size());
    }
}
