/*
 * React Native module, registered as "VimeoVideoPlayerView", that forwards each JavaScript call
 * unchanged to the bridge manager given at construction and keeps no state of its own. Only
 * seekToTime alters its argument before passing it on.
 */
package com.elvotro.player;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class VimeoVideoPlayerModule extends ReactContextBaseJavaModule {

  private VimeoVideoPlayerViewBridgeManager vimeoVideoPlayerViewBridgeManager;
  private static final String MODULE_NAME = "VimeoVideoPlayerView";

  /**
   * Every method calls through this manager, so a null manager fails on the first call from
   * JavaScript.
   */
  public VimeoVideoPlayerModule(ReactApplicationContext reactContext, VimeoVideoPlayerViewBridgeManager bridgeManager) {
    super(reactContext);
    vimeoVideoPlayerViewBridgeManager = bridgeManager;
  }

  @ReactMethod
  public void start() {
    vimeoVideoPlayerViewBridgeManager.startPlayVideo();
  }

  @ReactMethod
  public void play() {
    vimeoVideoPlayerViewBridgeManager.play();
  }

  @ReactMethod
  public void stop() {
    vimeoVideoPlayerViewBridgeManager.stop();
  }

  @ReactMethod
  public void seekToTime(int time) {
    // The value is multiplied by 1000 before forwarding, so 90 becomes 90000.
    vimeoVideoPlayerViewBridgeManager.seekToTime(time * 1000);
  }

  @ReactMethod
  public void loadVHXVideoInfo() {
    vimeoVideoPlayerViewBridgeManager.loadVHXVideoInfo();
  }

  @ReactMethod
  public void startVhxVideo() {
    vimeoVideoPlayerViewBridgeManager.startVhxVideo();
  }

  @ReactMethod
  public void pause() {
    vimeoVideoPlayerViewBridgeManager.pause();
  }

  @ReactMethod
  public void removeVideoPlayer() {
    vimeoVideoPlayerViewBridgeManager.removeVideoPlayer();
  }

  @ReactMethod
  public void exitFullScreen() {
    vimeoVideoPlayerViewBridgeManager.exitFullScreen();
  }

  @ReactMethod
  public void enterFullScreen() { vimeoVideoPlayerViewBridgeManager.enterFullScreen(); }

  /**
   * Returns the same name constant the module is registered under.
   */
  @Override
  public String getName() {
    return MODULE_NAME;
  }
}
