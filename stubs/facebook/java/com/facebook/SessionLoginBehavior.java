// Stand-in for Facebook's sign-in and posting service (no network): see Session. Only what the player calls.
package com.facebook;

/**
 * How a login is asked for. The stand-in has no login screen, so every behaviour signs in at once.
 */
public enum SessionLoginBehavior {
    /**
     * Only SSO_WITH_FALLBACK, where the SDK also has SSO_ONLY and SUPPRESS_SSO.
     */
    SSO_WITH_FALLBACK
}
