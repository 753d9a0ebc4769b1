// Stand-in for Facebook's sign-in and posting service (no network): see Session. Only what the player calls.
package com.facebook;

/**
 * The states a Session passes through.
 */
public enum SessionState {
    /**
     * No OPENING, CREATED_TOKEN_LOADED or CLOSED_LOGIN_FAILED, which the SDK's enum has.
     */
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
