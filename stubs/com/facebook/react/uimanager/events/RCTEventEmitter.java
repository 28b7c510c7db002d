/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): the JS side that receives view events; the host's part registers one. */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter extends JavaScriptModule {
    /**
     * React Native's interface also declares receiveTouches.
     */
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
