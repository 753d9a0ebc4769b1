/*
 * Turns a decoded QR code string into an action. It logs an id from native code and asks
 * QRCodeType to classify the text. It then does one of three things: passes an action to the
 * ActionExecutor under a layer from qrCodeLayer, starts an Android activity, or writes a temporary
 * file before passing the action. The boolean result tells the caller whether the code was handed
 * off.
 */
package com.pelvalia.player.vision.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.pelvalia.data.ActionUtils;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class QRCodeController {

    private static final String TAG = QRCodeController.class.getSimpleName();

    /**
     * Each call builds a new layer through Layer20.createQrCodeLayer, so every executeAction call
     * below gets its own instance.
     */
    public static Layer20 qrCodeLayer() {
        return Layer20.createQrCodeLayer();
    }

    public static boolean handleQrCode(Context context, ActionExecutor ae, String content) {
        String id = generateQRCodeId(content);
        Log.d(TAG, "Generated ID for " + content + ": " + id);
        // The id is generated and logged before this check, so the native call runs even when a
        // null executor makes the result false.
        if (ae == null)
            return false;

        // Returns true only when the code is handed off as an action or to an app that sends text
        // messages. MARKET and UNKNOWN return false even when an activity starts.
        QRCodeType type = QRCodeType.detectType(content);
        switch (type) {
            case EMAIL:
            case TEL:
            case GEO:
            case LAYAR: {
                String prot = content.substring(0, content.indexOf(":")).toLowerCase(Locale.ENGLISH);
                String path = content.substring(content.indexOf(":"));

                content = prot + path;
                // All four types are sent with the LAYAR MIME type rather than their own, so the
                // receiving action treats them as internal links.
                ae.executeAction(qrCodeLayer(), null, ActionUtils.create(
                        QRCodeType.LAYAR.mimeType, content));
                return true;
            }
            case AUDIO:
            case VIDEO:
            case LINK: {
                ae.executeAction(qrCodeLayer(), null, ActionUtils.create(type.mimeType, content));
                return true;
            }
            case SMS: {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                // "smsto:12345:Hello" gives address "12345" and body "Hello". Only the text up to
                // a third colon becomes the body.
                final String[] pieces = content.split(":");
                if (pieces.length > 1) {
                    sendIntent.putExtra("address", pieces[1]);
                }
                if (pieces.length > 2) {
                    sendIntent.putExtra("sms_body", pieces[2]);
                }
                try {
                    context.startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    // No app sends text messages: the user sees the same toast as below.
                    Toast.makeText(context, R.string.qrcode_unsuported_action, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
            case MARKET:
            case UNKNOWN: {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // MARKET and UNKNOWN codes go straight to any activity that can view the URI
                    // from a browsable context.
                    callIntent.setData(Uri.parse(content));
                    context.startActivity(callIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.qrcode_unsuported_action, Toast.LENGTH_SHORT)
                            .show();
                }
                // False is returned whether or not an activity started.
                return false;
            }
            case TEXT:
                return false;
            case VCARD: {
                try {
                    File tmpFile = File.createTempFile("qrcode", "vcard",
                            context.getExternalFilesDir(null));
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    fos.write(content.getBytes());
                    fos.close();
                    ae.executeAction(qrCodeLayer(), null,
                            ActionUtils.create(type.mimeType, "file://" + tmpFile.getAbsolutePath()));
                    return true;
                } catch (IOException e) {
                    Log.e(TAG, "Could not write vcard to temp file", e);
                    return false;
                }
            }
            // GIF and L3D reach this branch and are not acted on.
            default:
                return false;
        }

    }

    /**
     * Implemented in native code; its result is only logged.
     */
    public static native String generateQRCodeId(String qrcode);
}
