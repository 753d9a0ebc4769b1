/*
 * Checks that a server message in a response is shown once. ConnectionErrorHandler passes it to
 * MessageManager, which shows an AlertDialog in the attached Activity. The same message id
 * arriving again after dismissal shows nothing.
 */
package com.pelvalia.data.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.pelvalia.ConnectionErrorHandler;
import com.pelvalia.net.LayarResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void serverMessageIsShownOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Activity must be attached before the response is handled, or there is no window to
        // show the dialog in.
        MessageManager.getInstance().attach(activity);
        LayarResponse response = new LayarResponse(new JSONObject(
                "{\"errorCode\":4,\"message\":{\"id\":7,\"title\":\"News\",\"text\":\"New layers are out\"}}"));

        // A response with errorCode 4 and a message counts as handled.
        assertTrue(ConnectionErrorHandler.handleErrorResponse(activity, response, false, 0, false));
        // The dialog is posted to the main looper; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New layers are out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The message is dismissed with the negative button, and the looper is idled again so the
        // dismissal is processed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ConnectionErrorHandler.handleErrorResponse(activity, response, false, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
