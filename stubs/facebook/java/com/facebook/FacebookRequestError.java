// Stand-in for Facebook's sign-in and posting service (no network): see Session. Only what the player calls.
package com.facebook;

/**
 * Why a Request failed.
 */
public class FacebookRequestError {

    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Only a message is kept, where the SDK's error also carries codes and an error type.
        return "FacebookRequestError: " + message;
    }
}
