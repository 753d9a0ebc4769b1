/*
 * Carries the opened QR code's text as a public final field.
 */
package com.pelvalia.player.events;

/**
 * Posted when a recognised QR code is opened.
 */
public class QrScannedEvent {
    public final String qrCode;

    public QrScannedEvent(String qrCode) {
        this.qrCode = qrCode;
    }
}
