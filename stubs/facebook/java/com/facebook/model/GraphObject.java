// Stand-in for Facebook's sign-in and posting service (no network): see com.facebook.Session.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The object a Request returns, read by property name.
 */
public class GraphObject {

    /**
     * A class over a HashMap, where the SDK's GraphObject is an interface backed by JSON.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
