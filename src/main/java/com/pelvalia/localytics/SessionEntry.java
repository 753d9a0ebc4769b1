/*
 * A mutable per-session record whose fields start as false and zero.
 */
package com.pelvalia.localytics;

/**
 * State of one QR code session in SessionRegistry; times are milliseconds.
 */
class SessionEntry {
    boolean started;
    long endedAt;
    long lastActive;
}
