/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): an array that JS hands native code, held as a plain Java list. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

public class JavaOnlyArray extends ArrayList<Object> implements ReadableArray {
    /** Host's part: an array of the given values. */
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.addAll(Arrays.asList(values));
        return array;
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) get(index);
    }
}
