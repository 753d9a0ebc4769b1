/*
 * Checks QRCodeType.detectType against a table of scanned strings and the enum name each should
 * yield. Each row's input doubles as the assertion message, so a failure names the text that was
 * misread.
 */
package com.pelvalia.player.vision.qrcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTypeTest {

    @Test
    public void detectsTypesFromText() {
        // The rows show that the file extension and the scheme match regardless of case (MP4,
        // HTTPS), that a URL on the host in row seven is LAYAR rather than LINK, that an http URL
        // with an empty host is still a LINK, and that an unknown URI scheme gives UNKNOWN while
        // plain text gives TEXT.
        String[][] cases = {
                { "http://media.example/clip.MP4", "VIDEO" },
                { "http://media.example/song.mp3", "AUDIO" },
                { "http://media.example/model.l3d", "L3D" },
                { "http://media.example/anim.gif", "GIF" },
                { "http://site.example/page", "LINK" },
                { "HTTPS://site.example/page", "LINK" },
                { "http://m.vendor.example/open/demo?x=1", "LAYAR" },
                { "http:///no-host", "LINK" },
                { "BEGIN:VCARD\nFN:Jane Doe\nEND:VCARD", "VCARD" },
                { "SMSTO:123:hi", "SMS" },
                { "tel:+31201234567", "TEL" },
                { "mailto:jane@site.example", "EMAIL" },
                { "layar://demo", "LAYAR" },
                { "geo:52.37,4.89", "GEO" },
                { "market://details?id=app.example", "MARKET" },
                { "urn:isbn:0451450523", "UNKNOWN" },
                { "hello world", "TEXT" },
        };
        for (String[] c : cases) {
            assertEquals(c[0], c[1], QRCodeType.detectType(c[0]).name());
        }
    }
}
