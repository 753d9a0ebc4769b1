/*
 * Receives player events from EventBus while LayarSDKFragment is resumed, converts the player's
 * layer and POI objects through SdkConverter and reports them to the fragment's sdkClient. Video,
 * fullscreen and HTML interaction events are also logged to analytics with the active layer, the
 * POI's reference image id and the current view mode name. It keeps only a reference to its
 * fragment and reads that fragment's fields directly.
 */
package com.pelvalia.sdk;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.events.AugmentClickedEvent;
import com.pelvalia.player.events.AugmentFocusedEvent;
import com.pelvalia.player.events.AugmentIdClickedEvent;
import com.pelvalia.player.events.AugmentInteractionEvent;
import com.pelvalia.player.events.FullscreenEvent;
import com.pelvalia.player.events.LayerChangedEvent;
import com.pelvalia.player.events.QrCodeRecognizedEvent;
import com.pelvalia.player.events.ShowAugmentEvent;
import com.pelvalia.player.events.VideoPlaybackEvent;
import com.pelvalia.player.overlay.ArFragment;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.util.SdkConverter;

public class PlayerEventHandler {

    final LayarSDKFragment fragment;

    PlayerEventHandler(LayarSDKFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called by EventBus when the current layer changes.
     */
    public void onEvent(LayerChangedEvent event) {
        // A null controller, as posted when the fragment is destroyed or scan mode opens, is
        // ignored.
        if (event.getController() != null) {
            final Layer20 layer = event.getController().getLayer();

            // Only the first reference image key is reported; a layer without reference images
            // reports null.
            String referenceImage = layer.referenceImages.length > 0 ? layer.referenceImages[0].key : null;


            fragment.sdkClient.onLayerLaunched(SdkConverter.toSdkLayer(layer), referenceImage);
        }
    }

    /**
     * "DET" while the AR content has detachment active; "AR" otherwise, including when the map is
     * shown.
     */
    private String getViewModeName() {
        if (fragment.contentFragment instanceof ArFragment && ((ArFragment)fragment.contentFragment).isDetachmentActive())
            return "DET";
        return "AR";
    }

    public void onEvent(VideoPlaybackEvent event) {
        final Layer20 layer = fragment.getActiveLayer();
        // Without a POI the event is logged as a QR interaction, with an id generated from its
        // URL.
        if (event.poi != null) {
            LocalyticsHelper.logVideoPlay(layer, event.poi, fragment.getReferenceImageId(event.poi), event.fullscreen, getViewModeName());
        } else {
            LocalyticsHelper.logQrInteraction(QRCodeController.generateQRCodeId(event.url), event.url);
        }

        Poi poi = SdkConverter.toSdkPoi(event.poi);
        // With no POI, the client gets a Poi built from "qr", "video/mp4" and the event URL.
        if (poi == null) {
            poi = new Poi("qr", "video/mp4", event.url, null, null, null);
        }
        fragment.sdkClient.onVideoPlaybackStarted(SdkConverter.toSdkLayer(layer), poi);
    }

    public void onEvent(FullscreenEvent event) {
        // Fullscreen switches are logged only for POI videos and are never reported to sdkClient.
        if (event.poi != null) {
            LocalyticsHelper.logVideoModeSwitch(fragment.getActiveLayer(), event.poi, fragment.getReferenceImageId(event.poi), event.fullscreen, getViewModeName());
        }
    }

    /**
     * Logged to analytics and also reported to the client as a click.
     */
    public void onEvent(AugmentInteractionEvent event) {
        LocalyticsHelper.logHtmlInteraction(fragment.getActiveLayer(), event.poi, fragment.getReferenceImageId(event.poi), getViewModeName());
        fragment.sdkClient.onAugmentClicked(SdkConverter.toSdkLayer(fragment.getActiveLayer()), SdkConverter.toSdkPoi(event.poi));
    }

    public void onEvent(QrCodeRecognizedEvent event) {
        fragment.sdkClient.onQRCodeRecognized(event.getQrCode());
    }

    public void onEvent(ShowAugmentEvent event) {
        fragment.sdkClient.onAugmentShown(SdkConverter.toSdkLayer(event.getLayer()), SdkConverter.toSdkPoi(event.getPoi()));
    }

    public void onEvent(AugmentClickedEvent event) {
        fragment.sdkClient.onAugmentClicked(SdkConverter.toSdkLayer(event.getLayer()), SdkConverter.toSdkPoi(event.getPoi()));
    }

    public void onEvent(AugmentFocusedEvent event) {
        fragment.sdkClient.onAugmentFocused(SdkConverter.toSdkLayer(event.getLayer()), SdkConverter.toSdkPoi(event.getPoi()));
    }

    /**
     * Only the augment id is known, so the client gets a Poi carrying just that id and a null
     * layer.
     */
    public void onEvent(AugmentIdClickedEvent event) {
        Poi poi = new Poi(event.getId(), null, null, null, null, null);
        fragment.sdkClient.onAugmentClicked(null, poi);
    }
}
