/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): a module that lives on the JS side. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
