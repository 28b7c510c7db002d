/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here): an application that lists its React packages
 * (React Native reaches them through its ReactNativeHost; this stand-in asks the application). */
package com.facebook.react;

import java.util.List;

public interface ReactApplication {
    List<ReactPackage> getPackages();
}
