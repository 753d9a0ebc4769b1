/*
 * A one-method listener that receives the selection's display state as an int code.
 */
package com.pelvalia.controller;

/**
 * Told the display state of the selection: 0 in focus, 1 hidden, 2 active, 3 compact.
 */
public interface StateListener
{

    public abstract void onStateChanged(int state);
}
