/*
 * A plain holder with two public string fields, null until set.
 */
package com.pelvalia.data.message;

/**
 * The button of a server message: its title and the action (a URL or intent URI) it opens.
 */
public class MessageButton {
    public String title;
    public String action;
}
