/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): maps for JS are plain Java maps. */
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Gives a JavaOnlyMap, unlike React Native, which gives a native-backed map.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
