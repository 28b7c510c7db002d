/*
 * A single bridge manager instance is both the only view manager and the argument of the module,
 * so both lists this package hands React Native refer to the same object.
 */
package com.elvotro.player;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The player view and the module that commands it, sharing one bridge manager.
 */
public class VimeoVideoPlayerPackage implements ReactPackage {

    /**
     * Created once per package, so every call to either factory method reuses it rather than
     * making a new one.
     */
    private final VimeoVideoPlayerViewBridgeManager bridgeManager = new VimeoVideoPlayerViewBridgeManager();

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new VimeoVideoPlayerModule(reactContext, bridgeManager));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.singletonList(bridgeManager);
    }
}
