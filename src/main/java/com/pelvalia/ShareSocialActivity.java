/*
 * Shows an editable share message for a layer and a share button whose enabled state follows the
 * message length against a 110-character limit. onCreate reads the layer name, optional image path
 * and icon URI, share title, description, link, image URL and type from intent extras, finishing
 * at once without a layer name. Clicks go to a ShareSocialClickListener and text changes to a
 * CharCountWatcher, both built with this activity. The typed message is kept across recreation
 * through the saved instance state.
 */
package com.pelvalia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.localytics.SessionActivity;
import com.pelvalia.player.R;
import com.pelvalia.util.GeoUtils;
import com.pelvalia.util.LogUtil;

/**
 * Sharing screen for a layer, where the user can edit the message
 * and confirm the share with a button.
 */
public class ShareSocialActivity extends SessionActivity {

    /** Log tag for this class. */
    private static final String logTag = LogUtil.getTag(ShareSocialActivity.class);

    /** layer name for sharing */
    String layerName;

    /** path of image to be shared */
    String imagePath;

    /**
     * Kept so updateShareButton can enable or disable it after onCreate.
     */
    private View shareButton;

    /** message edit text, to enable/disable the confirm button */
    EditText messageEditText;

    /** share message limit widget */
    TextView messageLimitView;

    /** The share screen icon. */
    private ImageView shareIconView;

    /**
     * These share fields are filled from intent extras in onCreate; each stays null when its extra
     * is absent.
     */
    String shareLink;
    String shareImageUrl;

    String shareTitle;
    String shareDescription;

    String shareType;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.layar_activity_share_social);

        Intent intent = getIntent();

        layerName = intent.getStringExtra("layer:name");
        // An empty or missing layer name ends the activity before any view is wired up, so the
        // steps below can rely on layerName being set.
        if (TextUtils.isEmpty(layerName)) {
            finish();
            return;
        }

        // The caller may pass its own title resource id; without screen:titleId the share_layer
        // string is used.
        setTitle(intent.getIntExtra("screen:titleId", R.string.share_layer));

        if (intent.hasExtra("layer:imagePath")) {
            imagePath = intent.getStringExtra("layer:imagePath");
        }

        shareType = intent.getStringExtra("share:type");

        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(createShareClickListener());

        shareIconView = (ImageView) findViewById(R.id.imageShareScreenIcon);

        // fill in fields passed via the intent extras
        shareImageUrl = intent.getExtras().getString("share:imageURL");
        // The icon is only replaced when an image URI is given; otherwise the layout's own image
        // remains.
        if (intent.hasExtra("layer:imageUri")) {
            shareIconView.setImageURI(Uri.parse(intent.getStringExtra("layer:imageUri")));
        }

        // getExtras() cannot be null here, since the layer:name extra was read from it above.
        shareTitle = intent.getExtras().getString("share:title");
        shareDescription = intent.getExtras().getString("share:description");
        shareLink = intent.getExtras().getString("share:link");

        // The limit label shows 110, the same figure updateShareButton checks against; changing
        // one means changing the other.
        messageLimitView = (TextView) findViewById(R.id.messageLimit);
        // maximum number of allowed characters
        messageLimitView.setText(Integer.toString(110));
        messageEditText = (EditText)findViewById(R.id.messageText);
        messageEditText.addTextChangedListener(createTextWatcher());
    }

    private OnClickListener createShareClickListener() {
        return new ShareSocialClickListener(this);
    }

    /**
     * Creates a TextWatcher for the message field.
     */
    private TextWatcher createTextWatcher() {
        return new CharCountWatcher(this);
    }

    /**
     * Updates the state of the button depending on the number of characters
     * in the message field.
     */
    public void updateShareButton(boolean withinLimit) {
        // A false withinLimit disables the button whatever the length; otherwise
        // GeoUtils.isValidRange decides from the current length and 110.
        if (!withinLimit) shareButton.setEnabled(false);
        else if (GeoUtils.isValidRange(messageEditText.getText().length(), 110)) shareButton.setEnabled(true);
        else shareButton.setEnabled(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        if (state != null) {
            // setText also fires the watcher added in onCreate, so the button state follows the
            // restored text.
            messageEditText.setText(state.getString("share:message"));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stored under share:message, the key onRestoreInstanceState reads back.
        state.putString("share:message", messageEditText.getText().toString());
    }

}
