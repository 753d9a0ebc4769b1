/*
 * Checks how RenderableManager picks what draws a hotspot. Each test parses a POI from JSON
 * against a QR-code Layer20, wraps it in a PoiNode bound to the shared manager, requests
 * rendering, and inspects the renderable the node then holds. setUp has to run first: it loads the
 * native libraries before the renderer and manager are built, and it hands the manager its layer
 * before any node exists. Image loads finish off the test thread, so checks on them wait in
 * TestServer.await, and some tests read the manager's textureCache and pendingImageLoads directly.
 */
package com.pelvalia.player.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvalia.NativeLibraries;
import com.pelvalia.TestServer;
import com.pelvalia.core.rendering.AbstractRenderable;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.renderables.AudioRenderable;
import com.pelvalia.core.rendering.opengl.renderables.VideoRenderable;
import com.pelvalia.data.POI;
import com.pelvalia.data.PoiParser;
import com.pelvalia.data.cache.ImageCache;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.rendering.renderable.ThrobberRenderable;
import com.pelvalia.player.rendering.renderable.WebViewRenderable;
import com.pelvalia.player.scenegraph.PoiNode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderableManagerTest {

    /**
     * An inline data URI, so the image loads without any network request; the material test reuses
     * it as an override texture.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==";

    private RenderableManager manager;
    private Layer20 layer;

    @Before
    public void setUp() {
        NativeLibraries.load();
        Application app = RuntimeEnvironment.getApplication();
        // The renderer is built only to get its shader manager for the RenderableManager; the two
        // null arguments are accepted here, and the frame-listener test below builds it the same
        // way.
        ARRenderer renderer = new ARRenderer(app, null, null);
        manager = new RenderableManager(app, new ImageCache(app), renderer.getShaderManager());
        layer = Layer20.createQrCodeLayer();
        // Every POI in these tests is parsed against this layer, so the manager gets it before any
        // node is made.
        manager.setLayer(layer);
    }

    /** A geo-anchored hotspot with the given object block. */
    private POI poi(String object) throws Exception {
        // Always id p at a fixed geolocation; when object is null the object key is left out
        // entirely, which is how the plain-icon case is built. For example, poi(null) parses
        // {"id":"p","anchor":{...}} with no trailing ",\"object\":".
        return PoiParser.parsePoi(layer, new JSONObject("{\"id\":\"p\","
                + "\"anchor\":{\"geolocation\":{\"lat\":52.37,\"lon\":4.89}}"
                + (object == null ? "" : ",\"object\":" + object) + "}"), null);
    }

    /** A node for that hotspot, its content requested. */
    private PoiNode show(String object) throws Exception {
        PoiNode node = new PoiNode(poi(object), manager);
        // Content is requested right after construction, so the callers see the renderable chosen
        // for that request.
        node.requestRender();
        return node;
    }

    @Test
    public void choosesTheRenderableByContentType() throws Exception {
        PoiNode image = show("{\"contentType\":\"image/png\",\"url\":\"" + PNG + "\"}");
        // The loading indicator shows until the image is in.
        assertTrue(image.getRenderable() instanceof ThrobberRenderable);
        // The image decodes asynchronously, so the test polls until the loading indicator has been
        // replaced.
        TestServer.await(() -> !(image.getRenderable() instanceof ThrobberRenderable));
        assertTrue(image.getRenderable() instanceof AbstractRenderable);
        // The renderable swapped in for the finished image counts as content to the manager.
        assertTrue(manager.isContentRenderable(image.getRenderable()));

        // Video, audio and HTML renderables are in place straight after the request, with no wait;
        // the HTML object also carries a viewport size.
        assertTrue(show("{\"contentType\":\"video/mp4\",\"url\":\"http://media.example/clip.mp4\"}").getRenderable()
                instanceof VideoRenderable);
        assertTrue(show("{\"contentType\":\"audio/mp3\",\"url\":\"http://media.example/song.mp3\"}").getRenderable()
                instanceof AudioRenderable);
        assertTrue(show("{\"contentType\":\"text/html\",\"url\":\"page.html\",\"viewport\":{\"width\":400,\"height\":200}}")
                .getRenderable() instanceof WebViewRenderable);

        // No object: the icon, and the focus icon while focused.
        PoiNode icon = show(null);
        // Focus swaps in a different renderable and unfocus restores this very instance, checked
        // by identity, so the normal icon is kept rather than rebuilt.
        Renderable normal = icon.getRenderable();
        assertTrue(manager.isContentRenderable(normal));
        icon.handleFocus();
        assertNotNull(icon.getRenderable());
        assertNotSame(normal, icon.getRenderable());
        icon.handleUnfocus();
        assertSame(normal, icon.getRenderable());
    }

    @Test
    public void objectsWithoutAKnownTypeShowTheUnsupportedCard() throws Exception {
        // The unsupported card is one shared instance: an unknown content type and an object with
        // no content type at all both get exactly it.
        Renderable unsupported = manager.getUnsupportedRenderable();
        assertSame(unsupported, show("{\"contentType\":\"application/x-unknown\",\"url\":\"http://media.example/x\"}")
                .getRenderable());
        assertSame(unsupported, show("{\"url\":\"http://media.example/x\"}").getRenderable());
    }

    @Test
    public void anUpdateThatBringsMaterialsLoadsTheirTextures() throws Exception {
        // Left unclosed so the same prefix can be closed plainly for the first render or extended
        // with an override block for the update.
        String object = "{\"contentType\":\"image/png\",\"url\":\"" + PNG + "\"";
        PoiNode node = show(object + "}");
        // The update keeps the same content and adds one material whose texture is the same data
        // URI; the test requires updatePoi to accept it by returning true.
        assertTrue(node.updatePoi(poi(object + ",\"override\":{\"materials\":[{\"materialId\":\"m\","
                + "\"texture\":{\"url\":\"" + PNG + "\",\"contentType\":\"image/png\"}}]}}"), false));
        // Exactly one cached texture, for the single material, shows the update's texture was
        // loaded; await polls until it appears.
        TestServer.await(() -> manager.textureCache.size() == 1);
    }

    @Test
    public void aRendererWithoutTrackingHandsItsListenerFramesWithNoKeys() {
        ARRenderer renderer = new ARRenderer(RuntimeEnvironment.getApplication(), null, null);
        List<String[]> frames = new ArrayList<String[]>();
        renderer.setFrameListener((engine, keys) -> frames.add(keys));
        // A renderer with no tracking drawn once with a null GL argument must still call its
        // listener, with an empty key array; frames.get(0) also fails the test if no frame was
        // reported.
        renderer.onDrawFrame(null);
        assertEquals(0, frames.get(0).length);
    }

    @Test
    public void aFailedLoadDoesNotBlockItsUrl() throws Exception {
        PlayerConfig.getInstance().setOauthKey("key");
        PlayerConfig.getInstance().setOauthSecret("secret");
        // The config gets its key and secret and is initialised before the load starts.
        PlayerConfig.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The .invalid top-level domain is reserved and never resolves, so this load fails.
        String url = "http://images.invalid/missing.png";
        PoiNode first = show("{\"contentType\":\"image/png\",\"url\":\"" + url + "\"}");
        // Waiting for the URL to leave pendingImageLoads shows that a failed load clears its
        // entry, so the URL is not left marked as loading; the node keeps its loading indicator.
        TestServer.await(() -> !manager.pendingImageLoads.containsKey(url));
        assertEquals(0, manager.pendingImageLoads.size());
        assertTrue(first.getRenderable() instanceof ThrobberRenderable);
    }
}
