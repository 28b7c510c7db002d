/*
 * Checks that TimeProvider reads the wall clock: its value must fall between two
 * System.currentTimeMillis readings taken around it.
 */
package com.mux.stats.sdk.core.c;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeProviderTest {
    @Test
    public void readsTheWallClock() {
        long before = System.currentTimeMillis();
        long now = new TimeProvider().currentTimeMillis();
        assertTrue(before <= now && now <= System.currentTimeMillis());
    }
}
