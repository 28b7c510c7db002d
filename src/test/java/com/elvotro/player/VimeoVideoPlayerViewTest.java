/*
 * Mounts VimeoVideoPlayerView through the view manager's createView and updateProperty as a React
 * Native host would, then drives it through module calls, clicks on control views and dialog rows.
 * Results are read from the events and payloads that ReactHost recorded. One VHXApiServer is
 * started for the whole class from the vhx.production.server property and stopped after the last
 * test, and the VHX cases pass its API_KEY as a prop. After each test, every recorded event name
 * must be among the manager's exported bubbling events. The player is read from the view's private
 * videoPlayer field to check state that no event reports.
 */
package com.elvotro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.elvotro.R;
import com.elvotro.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.valrebex.player.core.VimeoVideoPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import vhx.server.VHXApiServer;

/** The player component as the app joins it: package, view manager, module, view and controls. */
@RunWith(RobolectricTestRunner.class)
public class VimeoVideoPlayerViewTest {
    /**
     * File URI of a short clip; videoUrls appends each label as a query, so every quality has a
     * distinct url to the same file.
     */
    static final String VIDEO = new File("stubs/vhx/server/tiny.mp4").toURI().toString();
    private static VHXApiServer server;
    /**
     * JUnit makes a new instance for each test, so each test gets its own host, activity, manager
     * and module.
     */
    private final ReactHost host = new ReactHost(false);
    private final VimeoVideoPlayerViewBridgeManager manager = host.viewManager(VimeoVideoPlayerViewBridgeManager.class);
    private final VimeoVideoPlayerModule module = host.module(VimeoVideoPlayerModule.class);
    private VimeoVideoPlayerView view;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new VHXApiServer(System.getProperty("vhx.production.server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void everyEventIsRegisteredForJs() {
        // Runs after each test over every event that test recorded.
        assertTrue(manager.getExportedCustomBubblingEventTypeConstants().keySet().containsAll(host.events));
    }

    static JavaOnlyArray videoUrls(String... labels) {
        JavaOnlyArray urls = new JavaOnlyArray();
        for (String label : labels) urls.add(JavaOnlyMap.of("label", label, "url", VIDEO + "?" + label));
        return urls;
    }

    private void mount(Object... props) {
        view = manager.createView(new ThemedReactContext(host.reactContext, host.activity));
        // Props alternate name and value, so mount("videoUrls", urls, "rewindDuration", 1) makes
        // two updateProperty calls; an odd count throws on props[i + 1].
        for (int i = 0; i < props.length; i += 2) manager.updateProperty(view, (String) props[i], props[i + 1]);
        host.activity.setContentView(view);
    }

    private void await(String event) {
        // Fails with the event name as the message if the event does not arrive within 5000 ms of
        // looper time.
        assertTrue(event, host.runUntil(() -> host.events.contains(event), 5000));
    }

    private int count(String event) {
        return (int) host.events.stream().filter(event::equals).count();
    }

    private Object payload(String event, String key) {
        // Reads the latest payload of that event; it throws if that event never carried a map.
        return ((JavaOnlyMap) host.payloads.get(event)).get(key);
    }

    private boolean keepsScreenOn() {
        // The view is expected to set this flag while playing and clear it on pause.
        return (host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private VimeoVideoPlayer player() {
        try {
            Field field = VimeoVideoPlayerView.class.getDeclaredField("videoPlayer");
            field.setAccessible(true);
            return (VimeoVideoPlayer) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        view.findViewById(id).performClick();
    }

    /** Picks the row with the label in the dialog the last click opened. */
    private void pick(String label) {
        // Every row whose adapter item equals the label is clicked.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        // A condition that never holds makes runUntil simply advance the looper 300 ms so the pick
        // can take effect.
        host.runUntil(() -> false, 300);
    }

    @Test
    public void moduleCallsDriveThePlayer() {
        mount("videoUrls", videoUrls("720p", "360p"), "rewindDuration", 1);
        // Taken out of its window and put back, the view keeps its one player.
        host.activity.setContentView(new View(host.activity));
        host.activity.setContentView(view);
        // The manager maps the play_button_click command to id 1.
        assertEquals(Integer.valueOf(1), manager.getCommandsMap().get("play_button_click"));
        module.start();
        await("onVideoPlayerProgress");
        assertTrue(host.events.indexOf("onVideoLoaded") < host.events.indexOf("onVideoPlayerStarted"));
        assertTrue(keepsScreenOn());

        module.pause();
        await("onVideoPlayerPaused");
        assertFalse(keepsScreenOn());
        module.play();
        await("onVideoPlayerResumed");
        assertTrue(keepsScreenOn());

        module.seekToTime(1);
        // seekToTime takes seconds, and the event reports milliseconds: 1 becomes 1000.
        assertEquals(1000, payload("onVideoPlayerSeeked", "new_time_code"));
        assertTrue(host.runUntil(() -> player().isPlaying(), 2000));
        module.stop();
        host.runUntil(() -> false, 100);
        // Counted after stop has had 100 ms to settle; 2500 more ms must add no progress event and
        // no finish, so stop halts playback without ending the video.
        int progress = count("onVideoPlayerProgress");
        host.runUntil(() -> false, 2500);
        assertEquals(progress, count("onVideoPlayerProgress"));
        assertFalse(host.events.contains("onVideoPlayerFinished"));

        module.removeVideoPlayer();
        // Removing the player leaves the view with no children.
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void vhxVideoLoadsThroughTheComponent() {
        // With an ad url, the ad is expected to start before the content.
        mount("vhxApiKey", VHXApiServer.API_KEY, "vhxVideoID", 101, "adUrl", VIDEO);
        module.loadVHXVideoInfo();
        await("onVhxSuccess");
        assertEquals(3000, payload("onVhxSuccess", "duration"));
        await("onVideoPlayerAdStarted");
        await("onVideoPlayerStarted");

        // An id the server does not know leads to onVhxFailure carrying the server's Not Found
        // message.
        manager.updateProperty(view, "vhxVideoID", 999);
        module.loadVHXVideoInfo();
        await("onVhxFailure");
        assertEquals("Server response: Not Found", payload("onVhxFailure", "exception_message"));
    }

    @Test
    public void propsAndEventsGoToTheirOwnView() {
        mount("vhxApiKey", VHXApiServer.API_KEY);
        // The second mount sets only its own id; props set afterwards on the first view must stay
        // with it, and so must its events.
        VimeoVideoPlayerView first = view;
        mount("vhxVideoID", 102);
        manager.updateProperty(first, "vhxVideoID", 101);
        first.loadVhxVideoInfo();
        await("onVhxSuccess");
        assertEquals(Integer.valueOf(first.getId()), host.targets.get("onVhxSuccess"));
        // Destroying the host empties the first view, which is no longer the content view.
        host.reactContext.onHostDestroy();
        assertEquals(0, first.getChildCount());
    }

    @Test
    public void fullscreenTurnsToLandscapeImmersiveAndBack() {
        mount("videoUrls", videoUrls("720p"));
        // Kept so that leaving fullscreen can be checked against the exact original flags.
        int defaultFlags = host.activity.getWindow().getDecorView().getSystemUiVisibility();
        module.enterFullScreen();
        assertEquals(true, payload("onFullscreenStateChanged", "isFullScreen"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, payload("onFullscreenStateChanged", "currentOrientation"));
        // Only these three bits are checked; other bits may be set as well.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(immersive, host.activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);

        module.exitFullScreen();
        assertEquals(false, payload("onFullscreenStateChanged", "isFullScreen"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, host.activity.getRequestedOrientation());
        assertEquals(defaultFlags, host.activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void controlsSeekAndJumpBetweenTracks() throws ReflectiveOperationException {
        JavaOnlyArray tracks = JavaOnlyArray.of(JavaOnlyMap.of("startTime", 0, "duration", 1), JavaOnlyMap.of("startTime", 1, "duration", 3));
        // A six-second copy of the video, so that a track can be played two seconds into.
        JavaOnlyArray longVideo = JavaOnlyArray.of(JavaOnlyMap.of("label", "720p", "url", VIDEO.replace("tiny.mp4", "long.mp4")));
        mount("videoUrls", longVideo, "rewindDuration", 1, "tracks", tracks);
        module.start();
        await("onVideoPlayerStarted");
        Field dots = CustomSeekBar.class.getDeclaredField("mDotsPositions");
        dots.setAccessible(true);
        // Tracks starting at 0 s and 1 s give dot positions [0, 1].
        assertEquals("[0, 1]", java.util.Arrays.toString((int[]) dots.get(view.findViewById(R.id.custom_video_seek_bar))));

        click(R.id.video_action_button);
        await("onVideoPlayerPaused");
        assertFalse(player().isPlaying());
        // From 1 s, forward lands at 2000 ms.
        module.seekToTime(1);
        click(R.id.forward_action_button);
        assertEquals(2000, payload("onVideoPlayerSeeked", "new_time_code"));
        // At 2000 ms the position is one second into the track starting at 1 s, under two seconds,
        // so prev goes back to the track at 0.
        click(R.id.prev_action_button);
        assertEquals(0, payload("onVideoPlayerSeeked", "new_time_code"));
        assertTrue(host.events.contains("onVideoPlayerPressPrevious"));
        click(R.id.next_action_button);
        assertEquals(1000, payload("onVideoPlayerSeeked", "new_time_code"));
        assertTrue(host.events.contains("onVideoPlayerPressNext"));
        // Two seconds or more into a track, prev restarts it.
        module.seekToTime(3);
        click(R.id.prev_action_button);
        assertEquals(1000, payload("onVideoPlayerSeeked", "new_time_code"));
        // The first rewind moves 1000 to 0; the second keeps the position at 0 instead of going
        // below it.
        click(R.id.rewind_action_button);
        click(R.id.rewind_action_button);
        assertEquals(0, payload("onVideoPlayerSeeked", "new_time_code"));

        click(R.id.video_action_button);
        await("onVideoPlayerResumed");
    }

    @Test
    public void settingsPickQualityAndBackgroundPlayback() {
        mount("videoUrls", videoUrls("adaptive", "1080p", "720p"));
        module.start();
        await("onVideoPlayerStarted");
        click(R.id.setting_action_button);
        click(R.id.quality_button);
        pick("720p");
        // 720p is third in the list, so its index is 2.
        assertEquals(2, player().getSelectedVideoQualityIndex());
        // After the switch the player must be playing again with a position past zero.
        assertTrue(host.runUntil(() -> player().getCurrentTimecode() > 0 && player().isPlaying(), 2000));

        ((SwitchCompat) view.findViewById(R.id.setting_playback_switch)).setChecked(true);
        assertEquals(true, payload("onChangeBackgroundPlayback", "status"));
        // With background playback on, pausing the activity leaves the player playing; once it is
        // switched off, the pause reaches the player.
        host.controller.pause();
        assertTrue(player().isPlaying());
        host.controller.resume();
        ((SwitchCompat) view.findViewById(R.id.setting_playback_switch)).setChecked(false);
        assertEquals(false, payload("onChangeBackgroundPlayback", "status"));
        host.controller.pause();
        await("onVideoPlayerPaused");
    }

    @Test
    public void subtitlesDialogSelectsATrack() {
        mount("vhxApiKey", VHXApiServer.API_KEY, "vhxVideoID", 101);
        module.loadVHXVideoInfo();
        await("onVideoPlayerStarted");
        click(R.id.subtitles_button);
        pick("French");
        assertEquals("French", player().getSelectedTextTrack().getName());
        // The subtitles button shows a track is on by being selected, and None clears that state.
        assertTrue(view.findViewById(R.id.subtitles_button).isSelected());
        click(R.id.subtitles_button);
        pick("None");
        assertFalse(view.findViewById(R.id.subtitles_button).isSelected());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void controlsShowOnTapHideByThemselvesAndOfferCasting() {
        mount("videoUrls", videoUrls("720p"));
        module.start();
        await("onVideoPlayerWillShowControls");
        host.runUntil(() -> false, 100);
        assertTrue(view.findViewById(R.id.custom_video_seek_bar).getWidth() > 0);
        int[] fullscreen = new int[2];
        view.findViewById(R.id.fullscreen_button).getLocationOnScreen(fullscreen);
        int right = fullscreen[0] + view.findViewById(R.id.fullscreen_button).getWidth();
        // The fullscreen button's right edge must stay within the window width.
        assertTrue(right + " on screen", right <= host.activity.getWindow().getDecorView().getWidth());
        await("onVideoPlayerWillHideControls");
        // After the controls hide by themselves, their container is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ((View) view.findViewById(R.id.portrait_controller_layout).getParent()).getVisibility());
        // A tap on the ad controls container brings the controls back, as a second show event.
        player().getCustomAdControlsContainer().performClick();
        assertEquals(2, count("onVideoPlayerWillShowControls"));
        click(R.id.media_route_button);
        assertTrue(host.events.contains("onVideoPlayerPressChromeCast"));
    }

    @Test
    public void preRollAdPlaysBeforeTheContentAndTakesTaps() {
        mount("videoUrls", videoUrls("720p"), "adUrl", VIDEO);
        module.start();
        await("onVideoPlayerAdStarted");
        assertFalse(host.events.contains("onVideoPlayerStarted"));
        // During the ad, a tap on the ad container's first child counts as an ad tap and also
        // shows the controls.
        player().getCustomAdControlsContainer().getChildAt(0).performClick();
        assertTrue(host.events.contains("onVideoPlayerAdTapped"));
        assertTrue(host.events.contains("onVideoPlayerWillShowControls"));
        await("onVideoPlayerStarted");
        int adFinished = host.events.indexOf("onVideoPlayerAdFinished");
        // The ad must have finished before the content started.
        assertTrue(adFinished >= 0 && adFinished < host.events.indexOf("onVideoPlayerStarted"));
    }

    @Test
    public void adThatDoesNotLoadIsReportedAndTheContentPlays() {
        // An ad url to a file that does not exist; the content must still start after the error.
        mount("videoUrls", videoUrls("720p"), "adUrl", VIDEO.replace("tiny.mp4", "missing.mp4"));
        module.start();
        await("onVideoPlayerAdError");
        assertTrue(payload("onVideoPlayerAdError", "exception_message") != null);
        await("onVideoPlayerStarted");
    }

    @Test
    public void castSessionPlaysTheVideoOnTheDevice() {
        mount("vhxApiKey", VHXApiServer.API_KEY, "vhxVideoID", 101);
        module.loadVHXVideoInfo();
        await("onVideoPlayerStarted");
        SessionManager device = CastContext.getSharedInstance(host.activity).getSessionManager();
        // Starting a session through the shared cast context must report casting on and hand the
        // cast device the adaptive quality's url.
        device.startSession();
        await("onCastStateChanged");
        assertEquals(true, payload("onCastStateChanged", "is_casting"));
        String url = device.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId();
        assertTrue(url, url.contains("quality=adaptive"));

        module.pause();
        // Pausing through the module pauses the remote client.
        assertTrue(device.getCurrentCastSession().getRemoteMediaClient().isPaused());
        device.endCurrentSession(true);
        // After the session ends, the latest cast event must report casting off.
        host.runUntil(() -> false, 50);
        assertEquals(false, payload("onCastStateChanged", "is_casting"));
    }
}
