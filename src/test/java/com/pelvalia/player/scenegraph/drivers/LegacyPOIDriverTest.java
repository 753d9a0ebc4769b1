/*
 * Drives LegacyPOIDriver by hand on Robolectric's clock and reads its private transformationState
 * and opacity fields by reflection, to check how a POI's fixed transform is combined with its
 * running animations. The calls follow a set order: onCreate starts the create animations, the
 * clock advances, and update computes the state; later onDelete starts the delete animation, and
 * an update after it ends switches the node off. Native libraries are loaded in setUp before any
 * POI or node is built.
 */
package com.pelvalia.player.scenegraph.drivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvalia.NativeLibraries;
import com.pelvalia.core.animation.AnimationMatrices;
import com.pelvalia.data.PoiParser;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.scenegraph.PoiNode;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The stand-in keeps nothing of setPOITransformation, so the test reads what the driver hands it.
 * The animation classes run on Robolectric's clock (see AnimationTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvalia.core.animation")
public class LegacyPOIDriverTest {

    @Before
    public void setUp() {
        NativeLibraries.load();
    }

    /**
     * getDeclaredField does not search superclasses, so the named field must be declared on the
     * owner's own class; setAccessible lets the test read it although it is private.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void composesTheTransformWithTheAnimations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Layer20 layer = Layer20.createQrCodeLayer();
        PoiNode node = new PoiNode(PoiParser.parsePoi(layer, new JSONObject("{\"id\":\"p\","
                + "\"anchor\":{\"geolocation\":{\"lat\":52.37,\"lon\":4.89}},"
                + "\"transform\":{\"translate\":{\"x\":1,\"y\":2,\"z\":3},\"rotate\":{\"angle\":90},\"scale\":2},"
                + "\"animations\":{\"onCreate\":[{\"type\":\"translate\",\"length\":1000,\"axis\":{\"x\":10,\"y\":0,\"z\":0}},"
                + "{\"type\":\"opacity\",\"length\":1000,\"from\":1,\"to\":0}],"
                + "\"onDelete\":[{\"type\":\"scale\",\"length\":100,\"to\":0}]}}"), null),
                new RenderableManager(app, null, null));
        LegacyPOIDriver driver = new LegacyPOIDriver(node);

        driver.onCreate();
        // Half of both 1000 ms create animations has passed when update runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        driver.update();
        AnimationMatrices state = (AnimationMatrices) field(driver, "transformationState");
        float[] translation = state.getTranslationMatrix();
        // Halfway through the 10-unit x translate, 5 is added to the transform's 1, giving 6,
        // while y and z stay 2 and 3; elements 12 to 14 are the translation column of a
        // column-major 4x4 matrix.
        assertArrayEquals(new float[] { 6, 2, 3 }, new float[] { translation[12], translation[13], translation[14] }, 1e-4f);
        float[] rotation = state.getRotationMatrix();
        // A 90 degree rotation has cosine 0 and sine 1, so elements 0, 1, 4 and 5 of the
        // column-major matrix read 0, 1, -1, 0.
        assertArrayEquals(new float[] { 0, 1, -1, 0 }, new float[] { rotation[0], rotation[1], rotation[4], rotation[5] }, 1e-4f);
        float[] scale = state.getScaleMatrix();
        // The uniform scale 2 sits on the diagonal; the delete animation's scale to 0 has not
        // started yet.
        assertArrayEquals(new float[] { 2, 2, 2 }, new float[] { scale[0], scale[5], scale[10] }, 1e-4f);
        // The opacity animation runs from 1 to 0 over 1000 ms, so at 500 ms it reads 0.5.
        assertEquals(0.5f, (Float) field(driver, "opacity"), 1e-4f);
        assertTrue(node.isEnabled());

        // Once the delete animation is over, the node is switched off.
        driver.onDelete();
        // At 50 ms of the 100 ms delete animation the node is still enabled; after 150 ms in all
        // the animation has ended and update switches the node off.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        driver.update();
        assertTrue(node.isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        driver.update();
        assertFalse(node.isEnabled());
    }
}
