/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): makes a native view for JS and takes its props
 * (set by name through the @ReactProp setters, as React Native does) and commands. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Host's part: a new view, with a tag of its own as its id. */
    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        // React Native takes the view's tag from JS and sets it as the id; this stub generates a
        // new id.
        view.setId(View.generateViewId());
        return view;
    }

    /** Host's part: sets one prop through the setter annotated with its name. */
    public void updateProperty(T view, String propName, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                try {
                    method.invoke(this, view, value);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(propName, e);
                }
            }
        }
        throw new IllegalArgumentException("No prop " + propName);
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
