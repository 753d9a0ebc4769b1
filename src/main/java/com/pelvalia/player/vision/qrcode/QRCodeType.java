/*
 * Classifies a decoded QR string into one of the enum constants, each carrying the MIME type
 * QRCodeController uses when it builds actions. Checks run in a fixed order: file extensions, then
 * schemes, then a URI parse fallback. The first match wins.
 */
package com.pelvalia.player.vision.qrcode;

import android.net.Uri;

import com.pelvalia.data.ActionUtils;

import java.net.URI;

public enum QRCodeType {
    VIDEO("video/mp4"),
    AUDIO("audio/mp3"),
    LINK("text/html"),
    VCARD("text/vcard"),
    GIF("image/gif"),
    SMS("application/vnd.3gpp.sms"), 
    TEL("application/vnd.layar.tel"),
    EMAIL("message/rfc822"),
    LAYAR("application/vnd.layar.internal"),
    GEO("application/vnd.layar.geo"),
    L3D("model/vnd.layar.l3d"),
    UNKNOWN("application/vnd.layar.external"),
    TEXT("text/plain"),
    /**
     * MARKET shares its MIME string with UNKNOWN, so the two are told apart only by the enum
     * constant.
     */
    MARKET("application/vnd.layar.external");
    
    public final String mimeType;
    
    private QRCodeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    /**
     * Detects the type for the given string
     * @param code the decoded QR-Code
     * @return the appropriate type for this QR-Code
     */
    public static QRCodeType detectType(String code) {
        // Uses the default locale, while QRCodeController lower-cases schemes with Locale.ENGLISH.
        String lowerCode = code.toLowerCase();
        if (lowerCode.endsWith(".mp4") || lowerCode.endsWith(".m4v")) {
            return VIDEO;
        } else if (lowerCode.endsWith(".mp3")) {
            return AUDIO;
        } else if (lowerCode.endsWith(".l3d")) {
            return L3D;
        } else if (lowerCode.endsWith(".gif")) {
            return GIF;
        } else if (lowerCode.startsWith("http://") || lowerCode.startsWith("https://")) {
            Uri uri = Uri.parse(code);
            // An http(s) link counts as LAYAR only when its host equals
            // ActionUtils.LAYER_LINK_HOST and its path starts with "/open/".
            if (ActionUtils.LAYER_LINK_HOST.equals(uri.getHost()) && uri.getPath().startsWith("/open/")) {
                return LAYAR;
            }
            return LINK;
        } else if (code.startsWith("BEGIN:VCARD")) {
            return VCARD;
        } else if (lowerCode.startsWith("sms:") || lowerCode.startsWith("smsto:")) {
            return SMS;
        } else if (lowerCode.startsWith("tel:")) {
            return TEL;
        } else if (lowerCode.startsWith("mailto:")) {
            return EMAIL;
        } else if (code.startsWith("layar://") || code.startsWith("ar://") || code.startsWith("sar://")) {
            return LAYAR;
        } else if (lowerCode.startsWith("geo:")) {
            return GEO;
        } else if (lowerCode.startsWith("market://")) {
            return MARKET;
        }
        // URI.create throws IllegalArgumentException on invalid syntax. Any string that parses,
        // even a bare word such as "hello", is UNKNOWN. Only strings with characters a URI
        // forbids, such as a space, fall through to TEXT.
        try {
            URI.create(code);
            return UNKNOWN;
        } catch (IllegalArgumentException ex) {
        }
        return TEXT; // return plain text
    }
}
