/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): a map that JS and native code exchange, held as a plain Java map. */
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    /** Host's part: a map from alternating keys and values. */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }
}
