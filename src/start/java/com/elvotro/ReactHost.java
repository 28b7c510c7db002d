/*
 * Sets up the activity as soon as the object is built, then resumes the React context and
 * registers an RCTEventEmitter that records each event's name, target tag and payload. It then
 * gathers the modules and view managers from the application's packages. Tests look these up by
 * class through module and viewManager, and wait for asynchronous work with runUntil, which
 * alternates idling the main looper with short real sleeps.
 */
package com.elvotro;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays React Native's part under Robolectric: starts MainActivity, makes the application's
 * modules and view managers once, as React Native does, and keeps the events that reach JS.
 */
public class ReactHost {
    /**
     * Field initialisers run before the constructor body, so the activity is already created,
     * started and resumed when the React context is built from it.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final ReactApplicationContext reactContext = new ReactApplicationContext(activity);
    /**
     * Copy-on-write and concurrent collections let a test read them while events are still being
     * added.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Keyed by event name, so each map keeps only the latest payload and target tag for a name,
     * and a later event of that name overwrites the earlier one.
     */
    public final Map<String, WritableMap> payloads = new ConcurrentHashMap<>();
    public final Map<String, Integer> targets = new ConcurrentHashMap<>();
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();

    public ReactHost(boolean printEvents) {
        // Makes the activity the context's current one and tells host lifecycle listeners it is in
        // the foreground, before any module exists.
        reactContext.onHostResume(activity);
        // Each receiveEvent call is appended to events, so repeats and their order are kept.
        reactContext.registerJSModule(RCTEventEmitter.class, (targetTag, eventName, event) -> {
            events.add(eventName);
            targets.put(eventName, targetTag);
            // An event sent without a map leaves any earlier payload of the same name in place.
            if (event != null) payloads.put(eventName, event);
            if (printEvents) System.out.println("JS event: " + eventName + (event != null ? " " + event : ""));
        });
        // Each package makes its modules and view managers once here; module and viewManager
        // return these same instances, so state kept in a module lasts for the whole host.
        for (ReactPackage reactPackage : ((MainApplication) activity.getApplication()).getPackages()) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
    }

    public <T> T module(Class<T> type) {
        return find(modules, type);
    }

    public <T> T viewManager(Class<T> type) {
        return find(viewManagers, type);
    }

    private static <T> T find(List<?> list, Class<T> type) {
        // Returns the first instance of the type, subclasses included; a type no package made
        // throws with the class name instead of returning null.
        for (Object item : list) if (type.isInstance(item)) return type.cast(item);
        throw new IllegalArgumentException(type.getName());
    }

    /** Runs the main looper on Robolectric's clock (the players' threads run for real) until the condition holds. */
    public boolean runUntil(BooleanSupplier condition, long maxMs) {
        // Steps are counted in looper time, so maxMs bounds the looper time advanced, not wall
        // time. For example, 5000 gives at most 500 steps and about 2.5 s of real sleep.
        for (long ms = 0; ms < maxMs; ms += 10) {
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(10, MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checks once more after the last step, so a condition met during the final idle still
        // counts.
        return condition.getAsBoolean();
    }
}
