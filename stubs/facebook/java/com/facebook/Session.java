// Stand-in for Facebook's sign-in and posting service, which cannot be reached here. No network and no
// login screen: a session opens at once for the application id it was built with and holds the permissions
// asked for; Request answers from that session. Only the members the player calls.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A user's sign-in with an application. Opening it signs a user in and tells the callback of the
 * open request; asking for more permissions grants them and tells the same callback.
 */
public class Session {

    private static final AtomicLong nextUserId = new AtomicLong(100000);
    private static Session activeSession;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private StatusCallback callback;
    private String userId;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    String getUserId() {
        return userId;
    }

    public void openForRead(OpenRequest request) {
        // Read and publish opens work alike here, where the SDK rejects publish permissions passed
        // to openForRead.
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    private void open(OpenRequest request) {
        if (isOpened() || isClosed()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + state);
        }
        if (applicationId == null) {
            throw new IllegalStateException("Session: no application id was given");
        }
        callback = request.callback;
        permissions.addAll(request.permissions);
        userId = String.valueOf(nextUserId.incrementAndGet());
        // Opens at once and calls the callback on the calling thread, with no login activity and
        // no OPENING state as in the SDK.
        changeState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: permissions can only be asked for on an open session");
        }
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        // Every permission asked for is granted at once, where the SDK shows a dialog that the
        // user may decline.
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * There is no login screen whose result could come back, so nothing is pending.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void changeState(SessionState newState) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, null);
        }
    }

    public static final class Builder {
        private String applicationId;

        /**
         * The context is ignored, so without setApplicationId the session throws on open, where
         * the SDK reads the id from the manifest.
         */
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static final class OpenRequest {
        StatusCallback callback;
        List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
