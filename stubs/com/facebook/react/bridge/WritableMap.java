/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here). */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);
}
