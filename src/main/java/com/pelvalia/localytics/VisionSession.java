/*
 * Plain mutable holder with no logic; the set and the map start empty and are final, so code fills
 * them in place but never replaces them.
 */
package com.pelvalia.localytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * State of one vision session in VisionTracker: its times in milliseconds, which events were
 * logged, and when each POI was first seen.
 */
class VisionSession {
    long startTime;
    long endTime;
    boolean matchLogged;
    boolean renderLogged;
    final Set<String> shownNames = new HashSet<String>();
    final Map<String, Long> firstSeenTimes = new HashMap<String, Long>();
}
