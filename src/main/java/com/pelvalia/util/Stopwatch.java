package com.pelvalia.util;

public class Stopwatch extends TimerBase {

    public long elapsedMillis;
    private long startTime;

    /**
     * Wall-clock time since startTime, in ms.
     */
    public void stop() {
        this.elapsedMillis = System.currentTimeMillis() - startTime;
    }

    @Override
    public String toString() {
        return msg + ": " + elapsedMillis + " ms";
    }

}
