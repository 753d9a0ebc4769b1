// Stand-in for Facebook's sign-in and posting service (no network): see Session. Only what the player calls.
package com.facebook;

/**
 * Reported to a Session.StatusCallback when the user cancels a login.
 */
public class FacebookOperationCanceledException extends RuntimeException {

    /**
     * Extends RuntimeException directly, where the SDK's class extends FacebookException.
     */
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
