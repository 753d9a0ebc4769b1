/*
 * Lists the kinds of action an action can be classified as.
 */
package com.pelvalia.data;

public enum ActionType {
    AUDIO,
    VIDEO,
    LINK,
    LAYAR,
    ASYNC,
    SHARE,
    VCARD,
    AR,
    CUSTOM;
}
