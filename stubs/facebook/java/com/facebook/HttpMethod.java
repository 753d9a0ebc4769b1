// Stand-in for Facebook's sign-in and posting service (no network): see Session. Only what the player calls.
package com.facebook;

/**
 * How a Request reaches the graph: GET reads, POST creates.
 */
public enum HttpMethod {
    /**
     * No DELETE, which the SDK's enum also has.
     */
    GET, POST
}
