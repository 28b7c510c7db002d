/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): the
 * context that native modules and views share. The host's part (the start example, tests) sets the
 * current activity through the onHost* calls and registers the JS modules that receive calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(jsModules.get(moduleInterface));
    }

    /** Host's part: the JS side of a module interface. */
    public <T extends JavaScriptModule> void registerJSModule(Class<T> moduleInterface, T module) {
        jsModules.put(moduleInterface, module);
    }

    /** Host's part: the activity came to the foreground. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleEventListeners) listener.onHostDestroy();
        currentActivity = null;
    }
}
