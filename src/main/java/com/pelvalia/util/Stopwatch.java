package com.pelvalia.util;

public class Stopwatch extends TimerBase {

    public long elapsedMillis;
    private long startTime = System.currentTimeMillis();

    /**
     * Wall-clock time since the stopwatch was made, in ms.
     */
    public void stop() {
        this.elapsedMillis = System.currentTimeMillis() - startTime;
    }

    @Override
    public String toString() {
        return msg + ": " + elapsedMillis + " ms";
    }

}
