/*
 * With only two constants, GET and POST are the only methods an action can carry.
 */
package com.pelvalia.data;

/**
 * HTTP method of an action; the JSON "method" names a constant exactly.
 */
public enum ActionMode {
    GET,
    POST;
}
