package com.mux.stats.sdk.core.c;

import java.util.Date;

/**
 * Supplies the current wall-clock time in milliseconds.
 */

public class TimeProvider {

    /**
     * Each call allocates a Date and returns its epoch milliseconds.
     */
    public long currentTimeMillis() {
        Date currentTime = new Date();
        return currentTime.getTime();
    }
}
