/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here). */
package com.facebook.react.bridge;

public interface ReadableMap {
    int getInt(String name);

    String getString(String name);
}
