/* Stand-in for React Native (its Android code needs its native JS engine and cannot run here). */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
