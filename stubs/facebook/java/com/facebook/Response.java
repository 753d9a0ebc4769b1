// Stand-in for Facebook's sign-in and posting service (no network): see Session. Only what the player calls.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * The outcome of a Request: a graph object, or an error.
 */
public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    /**
     * Holds no raw body or connection, unlike the SDK's Response.
     */
    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
