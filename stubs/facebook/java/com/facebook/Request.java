// Stand-in for Facebook's sign-in and posting service (no network): see Session. Only what the player calls.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A call on the graph for a signed-in Session. "me" answers with the user's id; a POST (a feed
 * post or a photo upload) needs the publish_actions permission and answers with the id of the new
 * object. A session that is not open gets an error.
 */
public class Request {

    private static final AtomicLong nextObjectId = new AtomicLong(1000);

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    /**
     * Takes a plain Callback, where the SDK's newMeRequest takes a GraphUserCallback.
     */
    public static Request newMeRequest(Session session, Callback callback) {
        return new Request(session, "me", null, HttpMethod.GET, callback);
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs the request on the calling thread and returns its response; the callback is not called.
     */
    public Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("session is not open"));
        }
        GraphObject result = new GraphObject();
        if (method == HttpMethod.GET) {
            if (!"me".equals(graphPath)) {
                return new Response(null, new FacebookRequestError("unknown path " + graphPath));
            }
            result.setProperty("id", session.getUserId());
        } else {
            // The permission is checked here, where the SDK sends the request and leaves the
            // refusal to the server.
            if (!session.getPermissions().contains("publish_actions")) {
                return new Response(null, new FacebookRequestError("publish_actions is not granted"));
            }
            result.setProperty("id", session.getUserId() + "_" + nextObjectId.incrementAndGet());
        }
        return new Response(result, null);
    }

    /**
     * Runs the request and hands its response to the callback on the main thread.
     */
    public void executeAsync() {
        // Runs on the calling thread and returns nothing, where the SDK runs the request in the
        // background and returns its task.
        final Response response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
