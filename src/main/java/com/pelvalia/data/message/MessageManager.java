/*
 * Builds and shows message dialogs, once per message id unless a repeat is forced. A context must
 * be attached first. post then queues a PostShowTask on the main looper, which checks the shown
 * list and calls show. show builds a MessageDialog with an optional action button (web links go
 * through OpenWebListener and other URIs through OpenViewListener) and an OK button. For
 * cancelable dialogs it also installs MarkShownListener to record the id. fromJson turns server
 * JSON into a Message.
 */
package com.pelvalia.data.message;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvalia.player.R;
import com.pelvalia.ui.MessageDialog;
import com.pelvalia.ui.MessageDialogBuilder;

import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {

    private static MessageManager instance;
    Context context;
    private static long lastId = -1;
    private static String showKey;
    private Handler handler;
    private static final String TAG = MessageManager.class.getSimpleName();

    /**
     * Creates the single shared instance on the first call and returns that same object
     * afterwards.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public synchronized void clearContext() {
        this.context = null;
    }

    /**
     * Stores the context that post and PostShowTask read. showKey is built only on the first
     * attach, from the application label followed by "messages.show".
     */
    public synchronized void attach(Context context) {
        this.context = context;
        if (showKey == null)
            showKey = context.getPackageManager().getApplicationLabel(
                    context.getApplicationInfo())
                    + "messages.show";
    }
    
    static Comparator<Message> comparator = new DateComparator();
    


    /**
     * Shows one message as a dialog. The listener arguments replace the default OK and cancel
     * handling, noCancel makes the dialog non-cancelable, finish closes the Activity after a
     * button action, and noIcon passes 0 as the icon.
     */
    public synchronized void show(final Context context, final Message message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener, boolean noCancel,
            boolean finish, boolean noIcon) {
        // A null or finishing context, or a null message, returns without any dialog. The cast
        // requires the context to be an Activity.
        if (context == null || ((Activity) context).isFinishing())
            return;

        if (message == null)
            return;

        MessageDialogBuilder builder = new MessageDialogBuilder(context,
                message.text, false);
        builder.setTitle(message.title);
        if (message.button != null
                && !TextUtils.isEmpty(message.button.action)) {
            String action = message.button.action;
            // Only http and https actions open inside WebActivity. Any other action is treated as
            // a URI for ACTION_VIEW.
            if (action.startsWith("http://") || action.startsWith("https://")) {
                builder.setActionButton(message.button.title, new OpenWebListener(this,
                        context, message, finish));
            } else {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                List<ResolveInfo> resolveInfoList = context
                        .getPackageManager().queryIntentActivities(
                                view,
                                PackageManager.MATCH_DEFAULT_ONLY
                                        | PackageManager.GET_RESOLVED_FILTER);
                // The action button is added only if some activity can handle the URI, so an
                // unhandled scheme leaves just the OK button.
                if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                    builder.setActionButton(message.button.title, new OpenViewListener(this,
                            message, context, finish));
                }
            }
        }

        // Without a caller listener, OK uses DismissListener, which honours the finish flag.
        if (listener != null) {
            builder.setDismissButton(R.string.ok, listener);
        } else {
            builder.setDismissButton(R.string.ok, new DismissListener(this, finish, context));
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        if (noIcon) {
            builder.setIcon(0);
        }
        MessageDialog dialog = builder.create();
        // Only cancelable dialogs get MarkShownListener, so a message shown with noCancel is never
        // recorded and will be posted again next time.
        dialog.setCancelable(!noCancel);
        if (!noCancel) {
            dialog.setOnDismissListener(new MarkShownListener(this, context,
                    message));
        }
        dialog.show();
    }

    /**
     * Returns false when there is no message or no attached context. Otherwise it returns true
     * once the task is queued, even if the task later skips an already shown message.
     */
    public boolean post(boolean alwaysShow, Message message) {
        if (message == null || context == null)
            return false;

        // The handler is bound to the main looper, so show runs on the UI thread whichever thread
        // calls post.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        this.handler.post(new PostShowTask(this, message, alwaysShow));
        return true;
    }
    
    
    /**
     * A null input returns null. title and text are required, and a missing one throws
     * JSONException. id and created_at default to 0. For example, {"title":"Hi","text":"x"} gives
     * id 0, createdAt 0 and no button.
     */
    public static Message fromJson(JSONObject json) throws JSONException {
        if(json == null)
            return null;
        
        Message message = new Message();
        message.id = json.optInt("id");
		message.title = json.getString("title");
		message.text = json.getString("text");
        message.createdAt = json.optLong("created_at");
        
        JSONObject button = json.optJSONObject("button");
        
        // The button is optional, but when it is present, both its title and its action are
        // required.
        if(button != null) {
            message.button = new MessageButton();
            message.button.title = button.getString("title");
            message.button.action = button.getString("action");
        }
        
        return message;
    }

}
