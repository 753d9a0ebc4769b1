/*
 * Immutable event carrying the raw QR code string, read through getQrCode.
 */
package com.pelvalia.player.events;

public class QrCodeRecognizedEvent {
    private final String qrCode;

    public QrCodeRecognizedEvent(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getQrCode() {
        return qrCode;
    }
}
