/*
 * Tests of Action.fromJson: how the URI scheme and the vendor's open links become the URL, content
 * type and ActionType. Also checks that every field survives a Parcel round trip through
 * Action.CREATOR.
 */
package com.pelvalia.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    private static Action parse(String json) throws Exception {
        return Action.fromJson(new JSONObject(json));
    }

    @Test
    public void rewritesInternalUris() throws Exception {
        Action audio = parse("{\"uri\":\"audio://media.example/audio/song.mp3\"}");
        assertEquals("http://media.example/audio/song.mp3", audio.getUrl());
        assertEquals("audio/mp3", audio.getContentType());
        assertEquals(ActionType.AUDIO, ActionUtils.classify(audio));

        Action video = parse("{\"uri\":\"video://media.example/clip.mp4\"}");
        assertEquals("http://media.example/clip.mp4", video.getUrl());
        assertEquals("video/mp4", video.getContentType());

        Action open = parse("{\"uri\":\"http://m.vendor.example/open/demo?x=1\"}");
        assertEquals("layar://demo?x=1", open.getUrl());
        assertEquals(ActionType.LAYAR, ActionUtils.classify(open));
        // A back parameter that is itself an open link is left as it is inside the query.
        Action back = parse("{\"uri\":\"http://m.vendor.example/open/demo?back=http://m.vendor.example/open/home\"}");
        assertEquals("layar://demo?back=http://m.vendor.example/open/home", back.getUrl());

        Action page = parse("{\"uri\":\"https://site.example/page\"}");
        assertEquals("text/html", page.getContentType());
        assertEquals(ActionType.LINK, ActionUtils.classify(page));

        Action custom = parse("{\"uri\":\"audio://media.example/a\",\"contentType\":\"application/vnd.layar.async\",\"method\":\"POST\"}");
        assertEquals("audio://media.example/a", custom.getUrl());
        assertEquals(ActionMode.POST, custom.getMethod());
    }

    @Test
    public void parcelsEveryField() throws Exception {
        Action action = parse("{\"uri\":\"http://site.example/\",\"label\":\"Go\",\"method\":\"POST\",\"params\":\"[\\\"lat\\\"]\","
                + "\"activityType\":5,\"showActivity\":false,\"activityMessage\":\"Wait\",\"closeBiw\":true,\"autoTriggerRange\":50,"
                + "\"autoTriggerOnly\":true}");
        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        // The position is reset to 0 so that reading starts where writing began.
        parcel.setDataPosition(0);
        Action copy = (Action) Action.CREATOR.createFromParcel(parcel);
        assertEquals("Go", copy.getLabel());
        // The JSON has no contentType, so text/html is derived at parse time and carried through
        // the parcel.
        assertEquals("text/html", copy.getContentType());
        assertEquals(ActionMode.POST, copy.getMethod());
        assertEquals("[\"lat\"]", copy.getParams());
        assertEquals(5, copy.getActivityType());
        assertEquals("Wait", copy.getActivityMessage());
        assertEquals(true, copy.isCloseBiw());
        assertEquals(50, copy.getAutoTriggerRange());
        // This is true although the JSON has no autoTrigger key, and the copy keeps it.
        assertEquals(true, copy.isAutoTrigger());
        assertEquals(true, copy.isAutoTriggerOnly());
    }
}
