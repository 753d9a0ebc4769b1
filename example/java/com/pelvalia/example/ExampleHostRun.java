/*
 * Starts the example host app under Robolectric (README.md, section Start): opens the player with
 * LayarSDK.startLayarActivity, in scan mode, or on the layer named by -Dlayer=..., with the device
 * at the example layer's place, runs the main looper for 5 s, then prints what the screen shows and
 * writes it to target/screen.png. Not a test: surefire's default includes leave it out.
 */
package com.pelvalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelvalia.PlayerHost;
import com.pelvalia.Screen;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.POI;
import com.pelvalia.player.R;
import com.pelvalia.player.overlay.GeoFragment;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric builds ExampleApplication as the app, and native graphics mode makes View.draw
 * produce real pixels, which the PNG written at the end depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostRun {

    /**
     * A JUnit rule, so the runner prepares it around start; open, setLocation, run and controller
     * below all go through this one instance.
     */
    @Rule
    public final PlayerHost host = new PlayerHost();

    @Test
    public void start() throws Exception {
        // An absent property and -Dlayer= with no value both give the empty string, and both mean
        // scan mode.
        String layer = System.getProperty("layer", "");
        // A null layer opens scan mode. The decor view is kept here because it is printed and
        // drawn only after the looper has run.
        View screen = host.open(null, layer.isEmpty() ? null : layer).getWindow().getDecorView();
        if (!layer.isEmpty()) {
            // Only a layer gets a location. It is set after the player is open and before the
            // looper runs, so it is in place for the whole 5 s run.
            host.setLocation(PlayerHost.LAT, PlayerHost.LON);
        }
        // Runs 5000 ms of main-looper time, so queued and delayed work has happened before
        // anything is read.
        host.run(5000);

        System.out.println("== Screen (" + (layer.isEmpty() ? "scan mode" : "layer " + layer) + ")");
        print(screen);
        // ShadowDialog lists every dialog ever shown, so only the ones still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Each getNextStartedActivity call removes one intent from the app's queue, and the loop
        // ends when it returns null.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null;) {
            System.out.println("== Started: " + intent);
        }
        LayerController controller = host.controller().getController();
        // The controller may be null, and then no POIs are listed.
        if (controller != null && !controller.getPois().isEmpty()) {
            System.out.println("== POIs of " + controller.getLayer().getName());
            for (Object o : controller.getPois()) {
                // getPois returns a raw List, hence the cast of each element.
                POI poi = (POI) o;
                System.out.println("  " + poi.id + "  " + poi.title + "  " + poi.distance + " m");
            }
        }
        // Only with a GeoFragment is the first POI selected. The looper then runs 1000 ms more so
        // the brief info view reflects the selection before it is printed.
        if (host.controller() instanceof GeoFragment && !controller.getPois().isEmpty()) {
            controller.selectPoi((POI) controller.getPois().get(0));
            host.run(1000);
            System.out.println("== Brief info after selecting the first");
            print(host.controller().getView().findViewById(R.id.biw));
        }

        // The bitmap takes the decor view's size. The screen is drawn first and any showing
        // dialogs on top of it.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Centres the dialog over the screen. A 480x800 screen and a 400x300 dialog give a
                // shift of 40, 250, and integer division drops any half pixel.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2);
                window.draw(canvas);
            }
        }
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there. PNG is lossless, so the quality value 100 is ignored.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Written: target/screen.png");
    }

    /** Prints the texts of the views shown, one a line. */
    static void print(View view) {
        // Newlines inside a text become spaces, so each text stays on one output line.
        for (String text : Screen.texts(view)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
