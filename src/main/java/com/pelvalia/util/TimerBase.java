/*
 * Holds only the message field, which subclasses set.
 */
package com.pelvalia.util;

/**
 * Base of timers: the message printed with the measured time.
 */
public abstract class TimerBase {

    protected String msg;
}
