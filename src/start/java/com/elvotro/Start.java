/*
 * Runs as a JUnit test through Robolectric with a ReactHost that prints events, so what it
 * produces is a log, not assertions. The FIT file call and the player share that one host and run
 * in sequence, and the run ends when onVideoPlayerFinished arrives or the looper time runs out.
 */
package com.elvotro;

import com.elvotro.FitFile.RNFitFile;
import com.elvotro.player.VimeoVideoPlayerModule;
import com.elvotro.player.VimeoVideoPlayerView;
import com.elvotro.player.VimeoVideoPlayerViewBridgeManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts MainApplication and MainActivity under Robolectric and plays React Native's part: JS
 * calls RNFitFile.createFitFile (file name from -Dfit.file, target/start.fit by default), then
 * mounts the player view with the tiny MP4, starts it and prints the events that reach JS.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ReactHost host = new ReactHost(true);
        // Seconds since the epoch, cast to int, so the file spans the hour before now.
        long now = System.currentTimeMillis() / 1000;
        host.module(RNFitFile.class).createFitFile(System.getProperty("fit.file", "target/start.fit"),
                (int) now - 3600, (int) now, 1, 0, new Promise() {
                    public void resolve(Object value) { System.out.println("createFitFile resolved: " + value); }
                    public void reject(String code, Throwable throwable) { System.out.println("createFitFile rejected: " + code + " " + throwable); }
                });

        VimeoVideoPlayerViewBridgeManager manager = host.viewManager(VimeoVideoPlayerViewBridgeManager.class);
        VimeoVideoPlayerView view = manager.createView(new ThemedReactContext(host.reactContext, host.activity));
        // A file URI, so the player reads the clip straight from disk.
        String video = new File("stubs/vhx/server/tiny.mp4").toURI().toString();
        manager.updateProperty(view, "videoUrls", JavaOnlyArray.of(JavaOnlyMap.of("label", "720p", "url", video)));
        // Tracks starting at 0 s and 1 s give the seek bar its marks and the prev and next buttons
        // their targets.
        manager.updateProperty(view, "tracks", JavaOnlyArray.of(JavaOnlyMap.of("startTime", 0, "duration", 1), JavaOnlyMap.of("startTime", 1, "duration", 2)));
        manager.updateProperty(view, "rewindDuration", 1);
        // Setting the view as content attaches it to the activity's window.
        host.activity.setContentView(view);
        host.module(VimeoVideoPlayerModule.class).start();
        // The result is ignored: after 6000 ms of looper time the run ends whether or not the
        // video finished.
        host.runUntil(() -> host.events.contains("onVideoPlayerFinished"), 6000);
    }
}
