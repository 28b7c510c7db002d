package com.elvotro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.elvotro.FitFile.RNFitFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainApplication and MainActivity under Robolectric and plays React Native's part: JS
 * calls RNFitFile.createFitFile (file name from -Dfit.file, target/start.fit by default).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication app = (MainApplication) activity.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        reactContext.onHostResume(activity);
        Promise promise = new Promise() {
            public void resolve(Object value) { System.out.println("createFitFile resolved: " + value); }
            public void reject(String code, Throwable throwable) { System.out.println("createFitFile rejected: " + code + " " + throwable); }
        };
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                if (module instanceof RNFitFile) {
                    long now = System.currentTimeMillis() / 1000;
                    ((RNFitFile) module).createFitFile(System.getProperty("fit.file", "target/start.fit"),
                            (int) now - 3600, (int) now, 1, 0, promise);
                }
            }
        }
    }
}
