/*
 * Bridges a native video player view into React Native: it creates the view, passes JavaScript
 * props to the view's setters, and turns the player's callbacks into JavaScript events.
 * createViewInstance builds a second manager object for each view and plugs that object's
 * listeners into the view. Every callback therefore ends in sendEvent on the manager that owns
 * that view, tagged with that view's id. Event names are registered as bubbling events, so
 * JavaScript handlers with the same names receive them. Playback state also drives the activity
 * window's keep-screen-on flag, and host destruction clears the view's player. The public playback
 * methods act on the view this manager created most recently, so createViewInstance must run
 * before them.
 */
package com.elvotro.player;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.valrebex.player.core.VideoQuality;
import com.valrebex.player.core.VimeoVideoPlayerAdListener;
import com.valrebex.player.core.VimeoVideoPlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Implements LifecycleEventListener, but only the per-view managers built in createViewInstance
 * are registered with the context. The manager React Native instantiates is never registered
 * itself.
 */
public class VimeoVideoPlayerViewBridgeManager extends SimpleViewManager<VimeoVideoPlayerView> implements LifecycleEventListener {

    private static final String TAG = VimeoVideoPlayerViewBridgeManager.class.getSimpleName();

    /**
     * Returned by getName. JavaScript looks up this native component under this exact string, so
     * renaming it breaks the JavaScript side.
     */
    public static final String REACT_CLASS = "VimeoVideoPlayerView";
    /**
     * Set in createViewInstance and copied directly into each per-view manager. sendEvent uses it
     * to reach the event emitter, and the keep-awake and fullscreen methods use it to get the
     * current activity.
     */
    private ThemedReactContext reactContext;
    /**
     * In a per-view manager this is the single view whose listeners belong to this object, so
     * sendEvent tags events with its id. In the creating manager it is overwritten on each
     * createViewInstance call and holds the latest view.
     */
    private VimeoVideoPlayerView videoPlayerView;

    /**
     * The id that getCommandsMap exports under "play_button_click" and that receiveCommand
     * switches on. Both places must keep the same value.
     */
    public static final int COMMAND_PLAY_BUTTON_CLICK = 1;
    /**
     * Each event name is used twice: sendEvent passes it to receiveEvent, and
     * getExportedCustomBubblingEventTypeConstants registers it. A new event needs both a constant
     * here and an entry in that map.
     */
    public static final String EVENT_ON_FULLSCREEN_STATE_CHANGED = "onFullscreenStateChanged";
    public static final String EVENT_ON_VIDEO_PLAYER_PAUSED = "onVideoPlayerPaused";
    public static final String EVENT_ON_VIDEO_PLAYER_RESUMED = "onVideoPlayerResumed";
    public static final String EVENT_ON_VIDEO_PLAYER_FINISHED = "onVideoPlayerFinished";
    public static final String EVENT_ON_VIDEO_PLAYER_ERROR = "onVideoPlayerError";
    public static final String EVENT_ON_VIDEO_PLAYER_PROGRESS = "onVideoPlayerProgress"; // Current time code
    public static final String EVENT_ON_VIDEO_PLAYER_SEEKED = "onVideoPlayerSeeked"; // New time code
    public static final String EVENT_ON_VIDEO_PLAYER_STARTED_BUFFERING = "onVideoPlayerStartedBuffering";
    public static final String EVENT_ON_VIDEO_PLAYER_FINISHED_BUFFERING = "onVideoPlayerFinishedBuffering";
    public static final String EVENT_ON_VIDEO_LOADED = "onVideoLoaded";
    public static final String EVENT_ON_VIDEO_PLAYER_STARTED = "onVideoPlayerStarted";
    public static final String EVENT_ON_VIDEO_PLAYER_AD_STARTED = "onVideoPlayerAdStarted";
    public static final String EVENT_ON_VIDEO_PLAYER_AD_FINISHED = "onVideoPlayerAdFinished";
    public static final String EVENT_ON_VIDEO_PLAYER_AD_ERROR = "onVideoPlayerAdError";
    public static final String EVENT_ON_VIDEO_PLAYER_AD_SKIPPED = "onVideoPlayerAdSkipped";
    public static final String EVENT_ON_VIDEO_PLAYER_AD_TAPPED = "onVideoPlayerAdTapped";
    public static final String EVENT_ON_VHX_VIDEO_SUCCESS = "onVhxSuccess";
    public static final String EVENT_ON_VHX_VIDEO_FAILURE = "onVhxFailure";
    public static final String EVENT_ON_VIDEO_PLAYER_WILL_HIDE_CONTROLS = "onVideoPlayerWillHideControls";
    public static final String EVENT_ON_CAST_STATE_CHANGED = "onCastStateChanged";
    public static final String EVENT_ON_VIDEO_PLAYER_WILL_SHOW_CONTROLS = "onVideoPlayerWillShowControls";
    public static final String EVENT_ON_CHANGE_BACKGROUND_PLAYBACK = "onChangeBackgroundPlayback";
    public static final String EVENT_ON_VIDEO_PLAYER_PRESS_NEXT = "onVideoPlayerPressNext";
    public static final String EVENT_ON_VIDEO_PLAYER_PRESS_PREVIOUS = "onVideoPlayerPressPrevious";
    public static final String EVENT_ON_VIDEO_PLAYER_PRESS_CHROME_CAST = "onVideoPlayerPressChromeCast";

    /**
     * Turns control visibility changes and the next, previous and cast button presses into events
     * with no payload.
     */
    private PlayControlsListener playControllerListener = new PlayControlsListener() {
        @Override
        public void onVideoPlayerWillHideControls() {
            // Uses a fixed log tag rather than TAG, so these lines are filtered separately from
            // the rest of this class's logs.
            Log.d("-----", "onControllerHide");
            sendEvent(EVENT_ON_VIDEO_PLAYER_WILL_HIDE_CONTROLS);
        }

        @Override
        public void onVideoPlayerWillShowControls() {
            Log.d("-----", "onControllerShowed");
            sendEvent(EVENT_ON_VIDEO_PLAYER_WILL_SHOW_CONTROLS);
        }

        @Override
        public void onVideoPlayerPressNext() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_PRESS_NEXT);
        }

        @Override
        public void onVideoPlayerPressPrevious() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_PRESS_PREVIOUS);
        }

        @Override
        public void onVideoPlayerPressChromeCast() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_PRESS_CHROME_CAST);
        }
    };
    /**
     * Reports each change to background playback as an event whose payload is {status: boolean}.
     */
    private ChangeBackgroundPlaybackListener changeBackgroundPlaybackListener = new ChangeBackgroundPlaybackListener() {
        @Override
        public void onChange(boolean status) {
            WritableMap event = Arguments.createMap();
            event.putBoolean("status", status);
            sendEvent(EVENT_ON_CHANGE_BACKGROUND_PLAYBACK, event);
        }
    };

    /**
     * Turns player lifecycle callbacks into events. The loading, tracks-loaded and subtitle
     * callbacks have empty bodies, so nothing reaches JavaScript for them.
     */
    private VimeoVideoPlayerListener vimeoVideoPlayerListener = new VimeoVideoPlayerListener() {
        @Override
        public void onLoadingVideo() {

        }

        @Override
        public void onTracksLoaded() {

        }

        @Override
        public void onSubtitleTrackChanged(int subtitleTrack) {

        }

        @Override
        public void onVideoLoaded() {
            sendEvent(EVENT_ON_VIDEO_LOADED);
        }

        @Override
        public void onVideoPlayerStarted() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_STARTED);
            // Start and resume set the keep-screen-on flag, and pause, finish and error clear it.
            // The screen is therefore held on only between a start or resume and the next
            // stop-like callback.
            activateKeepAwake();
        }

        @Override
        public void onVideoPlayerPaused() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_PAUSED);
            deactivateKeepAwake();
        }

        @Override
        public void onVideoPlayerResumed() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_RESUMED);
            activateKeepAwake();
        }

        @Override
        public void onVideoPlayerFinished() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_FINISHED);
            deactivateKeepAwake();
        }

        @Override
        public void onVideoPlayerError(Exception e) {
            // The exception is dereferenced for its message, so the player must pass a non-null
            // exception. JavaScript reads the text under "exception_message".
            WritableMap event = Arguments.createMap();
            event.putString("exception_message", e.getMessage());
            sendEvent(EVENT_ON_VIDEO_PLAYER_ERROR, event);
            deactivateKeepAwake();
        }

        @Override
        public void onVideoPlayerProgress(long currentTimeCode) {
            WritableMap event = Arguments.createMap();
            // The long time code is narrowed to int, so any value above 2147483647 wraps to a
            // negative number. The payload key is "current_time_code".
            event.putInt("current_time_code", (int) currentTimeCode);
            sendEvent(EVENT_ON_VIDEO_PLAYER_PROGRESS, event);
        }

        @Override
        public void onVideoPlayerSeeked(long newTimeCode) {
            WritableMap event = Arguments.createMap();
            // Narrowed to int in the same way as progress. The payload key is "new_time_code".
            event.putInt("new_time_code", (int) newTimeCode);
            sendEvent(EVENT_ON_VIDEO_PLAYER_SEEKED, event);
        }

        @Override
        public void onVideoPlayerStartedBuffering() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_STARTED_BUFFERING);
        }

        @Override
        public void onVideoPlayerFinishedBuffering() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_FINISHED_BUFFERING);
        }

        @Override
        public void onFullscreenStateChanged(boolean fullscreen) {
            // The fullscreen flag is not forwarded, so this event arrives with a null payload. The
            // same event name is also sent with isFullScreen and currentOrientation by
            // fullScreenBehaviorListener, so a JavaScript handler can receive either shape.
            sendEvent(EVENT_ON_FULLSCREEN_STATE_CHANGED);
        }

        @Override
        public void onCastStateChanged(boolean casting) {
            // Payload {is_casting: boolean}, passed through unchanged from the player's callback.
            WritableMap event = Arguments.createMap();
            event.putBoolean("is_casting", casting);
            sendEvent(EVENT_ON_CAST_STATE_CHANGED, event);
        }
    };

    /**
     * Ad callbacks only emit events and never touch the keep-screen-on flag. Only ad errors carry
     * a payload, the exception message. Unlike the other listeners, this field is package-private
     * rather than private.
     */
    final VimeoVideoPlayerAdListener vimeoVideoPlayerAdListener = new VimeoVideoPlayerAdListener() {
        @Override
        public void onVideoPlayerAdStarted() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_AD_STARTED);
        }

        @Override
        public void onVideoPlayerAdFinished() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_AD_FINISHED);
        }

        @Override
        public void onVideoPlayerAdError(Exception e) {
            WritableMap event = Arguments.createMap();
            event.putString("exception_message", e.getMessage());
            sendEvent(EVENT_ON_VIDEO_PLAYER_AD_ERROR, event);
        }

        @Override
        public void onVideoPlayerAdSkipped() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_AD_SKIPPED);
        }

        @Override
        public void onVideoPlayerAdTapped() {
            sendEvent(EVENT_ON_VIDEO_PLAYER_AD_TAPPED);
        }
    };

    /**
     * Handed to the view's constructor rather than to a setter, so fullscreen changes are reported
     * from the moment the view exists. Both callbacks send the same event name, and isFullScreen
     * is what tells them apart.
     */
    private CustomFullscreenBehavior.FullScreenBehaviorListener fullScreenBehaviorListener = new CustomFullscreenBehavior.FullScreenBehaviorListener() {
        @Override
        public void onEnteredFullscreen(int currentOrientation) {
            Log.d(TAG, "onEnteredFullscreen: " + currentOrientation);
            WritableMap event = Arguments.createMap();
            event.putBoolean("isFullScreen", true);
            // The orientation is forwarded as the raw int the view reports, with no mapping.
            event.putInt("currentOrientation", currentOrientation);
            sendEvent(EVENT_ON_FULLSCREEN_STATE_CHANGED, event);
        }

        @Override
        public void onExitedFullScreen(int currentOrientation) {
            Log.d(TAG, "onExitedFullScreen: " + currentOrientation);
            WritableMap event = Arguments.createMap();
            event.putBoolean("isFullScreen", false);
            event.putInt("currentOrientation", currentOrientation);
            sendEvent(EVENT_ON_FULLSCREEN_STATE_CHANGED, event);
        }
    };

    /**
     * Reports the outcome of a VHX video request. On success, playbackTime is narrowed to int and
     * sent under the key "duration". On failure, the throwable's message is sent under
     * "exception_message".
     */
    private VimeoVideoPlayerView.VhxVideoPlayListener vhxVideoPlayListener = new VimeoVideoPlayerView.VhxVideoPlayListener() {
        @Override
        public void onSuccess(long playbackTime) {
            WritableMap event = Arguments.createMap();
            event.putInt("duration", (int) playbackTime);
            sendEvent(EVENT_ON_VHX_VIDEO_SUCCESS, event);
        }

        @Override
        public void onFailure(Throwable e) {
            WritableMap event = Arguments.createMap();
            event.putString("exception_message", e.getMessage());
            sendEvent(EVENT_ON_VHX_VIDEO_FAILURE, event);
        }
    };

    /**
     * React Native uses this name to match the JavaScript component to this manager.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Constructor method for the view
     **/
    @Override
    protected VimeoVideoPlayerView createViewInstance(ThemedReactContext reactContext) {
        // Kept on the creating manager as well, because exitFullScreen and enterFullScreen called
        // on it read the current activity from this field.
        this.reactContext = reactContext;

        // All listeners are attached before the view is returned, so no player callback can fire
        // while a listener is still unset. They come from a manager of the view's own, whose
        // videoPlayerView is this view, so each view's events carry its own id.
        VimeoVideoPlayerViewBridgeManager viewEvents = new VimeoVideoPlayerViewBridgeManager();
        // Assigned directly because createViewInstance never runs on this new object. Without it,
        // its sendEvent and keep-awake calls would have no context.
        viewEvents.reactContext = reactContext;
        // Registering it is what lets onHostDestroy release this view's player when the host
        // activity is destroyed.
        this.reactContext.addLifecycleEventListener(viewEvents);
        // The chained assignment gives both managers the same view. The per-view manager needs it
        // to tag events with the view's id, and the creating manager needs it for play, pause,
        // seek and the other public controls.
        videoPlayerView = viewEvents.videoPlayerView = new VimeoVideoPlayerView(reactContext, viewEvents.fullScreenBehaviorListener);
        videoPlayerView.setVimeoVideoPlayerAdListener(viewEvents.vimeoVideoPlayerAdListener);
        videoPlayerView.setVimeoVideoPlayerListener(viewEvents.vimeoVideoPlayerListener);
        videoPlayerView.setVhxVideoPlayListener(viewEvents.vhxVideoPlayListener);
        videoPlayerView.setPlayControllerListener(viewEvents.playControllerListener);
        videoPlayerView.setChangeBackgroundPlaybackListener(viewEvents.changeBackgroundPlaybackListener);

        return videoPlayerView;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript dispatches commands by the name "play_button_click". React Native translates
        // that name to id 1 before calling receiveCommand.
        return MapBuilder.of("play_button_click", COMMAND_PLAY_BUTTON_CLICK);
    }

    @Override
    public void receiveCommand(VimeoVideoPlayerView root, int commandId, @Nullable ReadableArray args) {
        // Only the play-button command is known here. It is accepted and deliberately does
        // nothing.
        switch (commandId) {
            case COMMAND_PLAY_BUTTON_CLICK: {
                // Handled without any action
                break;
            }
            default: {
                // Unknown command ids are passed to the base view manager instead of being dropped
                // silently.
                super.receiveCommand(root, commandId, args);
            }
        }
    }

    /**
     * A native prop setter that needs to be defined in order for the prop to notify the manager once it has been populated
     */
    @ReactProp(name = "tracks")
    public void setVideoTracks(VimeoVideoPlayerView view, ReadableArray tracks){
        // Builds a fresh list on every prop update, so the view's tracks always match the latest
        // array sent from JavaScript.
        List<TrackVideo> trackVideos = new ArrayList<>();
        if (tracks != null && tracks.size() > 0) {
            for (int i = 0; i < tracks.size(); i++) {
                ReadableMap map = tracks.getMap(i);
                // Each entry must be a map with int startTime and duration fields. Order is
                // preserved, so entry 0 becomes the first track.
                trackVideos.add(new TrackVideo(map.getInt("startTime"), map.getInt("duration")));
            }
        }
        // Runs even when the prop is null or empty, which hands the view an empty list; for
        // example, setting tracks to [] clears them. This is unlike videoUrls, where an empty
        // array leaves the view unchanged.
        view.setVideoTracks(trackVideos);
    }

    @ReactProp(name = "rewindDuration")
    public void setRewindDuration(VimeoVideoPlayerView view, int duration){
        view.setRewindDuration(duration);
    }

    @ReactProp(name = "isBackgroundPlayback")
    public void setIsBackgroundPlayback(VimeoVideoPlayerView view, boolean isBackgroundPlayback){
        view.setIsBackgroundPlayback(isBackgroundPlayback);
    }

    @ReactProp(name = "isOpenVideoLocal")
    public void setIsOpenVideoLocal(VimeoVideoPlayerView view, boolean isLocal){
        view.setIsOpenVideoLocal(isLocal);
    }

    @ReactProp(name = "videoUrls")
    public void setVideoUrls(VimeoVideoPlayerView view, ReadableArray videoUrls) {
        // A null or empty array skips the setter entirely, so the view keeps whatever qualities it
        // had before.
        if (videoUrls != null && videoUrls.size() > 0) {
            List<VideoQuality> videoQualities = new ArrayList<>();
            for (int i = 0; i < videoUrls.size(); i++) {
                ReadableMap map = videoUrls.getMap(i);

                // Each entry supplies a label and a url string, for example {label: "720p", url:
                // ...}. Entries become qualities in array order.
                VideoQuality videoQuality = new VideoQuality(map.getString("label"), map.getString("url"));
                videoQualities.add(videoQuality);
                Log.d(TAG, "Video urls " + videoQuality.getUrl());
            }
            // Called once with the whole list after the loop, not once per entry.
            view.setVideoQualities(videoQualities);
        }
    }


    @ReactProp(name = "adUrl")
    public void setAdUrl(VimeoVideoPlayerView view, String adUrl) {
        view.setAdUrl(adUrl);
    }

    @ReactProp(name = "thumbUrl")
    public void setThumbUrl(VimeoVideoPlayerView view, String thumbUrl) {
        view.setThumbUrl(thumbUrl);
    }

    @ReactProp(name = "vhxVideoID")
    public void setVhxVideoId(VimeoVideoPlayerView view, Integer videoId) {
        // Takes a boxed Integer, so a null from JavaScript reaches the view as null rather than
        // being converted to 0.
        view.setVhxVideoId(videoId);
    }

    @ReactProp(name = "vhxCustomerID")
    public void setVhxCustomerId(VimeoVideoPlayerView view, String customerId) {
        view.setVhxCustomerId(customerId);
    }

    @ReactProp(name = "vhxClientIP")
    public void setVhxClientIp(VimeoVideoPlayerView view, String clientIp) {
        Log.d(TAG, "vhxClientIp: " + clientIp);
        view.setVhxClientIp(clientIp);
    }

    @ReactProp(name = "vhxApiKey")
    public void setVhxApiKey(VimeoVideoPlayerView view, String apiKey) {
        // Logs only that the value was set, not the key itself. The access token setter below
        // follows the same pattern.
        Log.d(TAG, "vhxApiKey set");
        view.setVhxApikey(apiKey);
    }

    @ReactProp(name = "vhxAccessToken")
    public void setVhxAccessToken(VimeoVideoPlayerView view, String accessToken) {
        Log.d(TAG, "vhxAccessToken set");
        view.setVhxAccessToken(accessToken);
    }

    /**
     * The playback controls below call the view directly on the caller's thread. Unlike the
     * fullscreen methods, they are not posted to the UI thread. They use the creating manager's
     * videoPlayerView, which must already be set.
     */
    public void startPlayVideo() {
        Log.d(TAG, "startPlayVideo");
        videoPlayerView.startPlay();
    }

    public void play(){
        videoPlayerView.play();
    }

    public void pause() {
        videoPlayerView.pause();
    }

    public void stop() {
        videoPlayerView.stop();
    }

    public void seekToTime(long timeCode) {
        videoPlayerView.seekToTime(timeCode);
    }

    /**
     * The only control method that checks for a missing view. Before any view is created, it does
     * nothing.
     */
    public void loadVHXVideoInfo() {
        if (videoPlayerView != null) {
            videoPlayerView.loadVhxVideoInfo();
        }
    }

    public void startVhxVideo() {
        videoPlayerView.startVhxVideo();
    }

    public void exitFullScreen(){
        Log.d("===", "exitFullScreen");
        // getCurrentActivity can return null when no activity is attached. In that case the
        // request is dropped with no error.
        final Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            // The lambda reads videoPlayerView when it runs on the UI thread, not when it is
            // posted. A view created between the two calls would be the one affected.
            activity.runOnUiThread(() -> videoPlayerView.exitFullScreen());
        }
    }

    public void enterFullScreen(){
        Log.d("===", "enterFullScreen");
        final Activity activity = reactContext.getCurrentActivity();
        if(activity != null){
            // Posted to the UI thread for the same reason as exitFullScreen, since the view change
            // touches the activity's views.
            activity.runOnUiThread(() -> videoPlayerView.enterFullScreen());
        }

    }

    public void removeVideoPlayer() {
        // Releases only the player of the latest view this manager created. Views made earlier
        // rely on their own per-view manager's onHostDestroy.
        if (videoPlayerView != null) {
            Log.d("===", "removeVideoPlayer");
            videoPlayerView.clearPlayer();
        }
    }

    // -----------------------------------------------------------------------------------------------------------
    // <Events>

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        // Sends the event through RCTEventEmitter with the owning view's id as the target. React
        // Native then calls the handler registered under eventName on that component. A null
        // params value reaches JavaScript as an event with no payload.
        Log.d(TAG, "send event " + eventName);
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(videoPlayerView.getId(), eventName, params);
    }

    /**
     * The convenience form for events that carry no data, such as paused, resumed and the control
     * button presses.
     */
    private void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps each event name to phasedRegistrationNames.bubbled with the same string, so each
        // JavaScript prop is named exactly like its event, for example onVideoLoaded. An event
        // sent by sendEvent but missing here has no registered handler name.
        return MapBuilder.<String, Object>builder()
                .put(EVENT_ON_VIDEO_LOADED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_LOADED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_STARTED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_STARTED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_PAUSED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_PAUSED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_RESUMED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_RESUMED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_FINISHED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_FINISHED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_ERROR,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_ERROR)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_PROGRESS,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_PROGRESS)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_SEEKED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_SEEKED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_STARTED_BUFFERING,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_STARTED_BUFFERING)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_FINISHED_BUFFERING,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_FINISHED_BUFFERING)
                        )
                )

                .put(EVENT_ON_FULLSCREEN_STATE_CHANGED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_FULLSCREEN_STATE_CHANGED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_AD_STARTED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_AD_STARTED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_AD_FINISHED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_AD_FINISHED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_AD_ERROR,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_AD_ERROR)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_AD_SKIPPED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_AD_SKIPPED)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_AD_TAPPED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_AD_TAPPED)
                        )
                )

                .put(EVENT_ON_VHX_VIDEO_SUCCESS,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VHX_VIDEO_SUCCESS)
                        )
                )

                .put(EVENT_ON_VHX_VIDEO_FAILURE,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VHX_VIDEO_FAILURE)
                        )
                )

                .put(EVENT_ON_VIDEO_PLAYER_WILL_HIDE_CONTROLS,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_WILL_HIDE_CONTROLS)
                        )
                )
                .put(EVENT_ON_CAST_STATE_CHANGED,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_CAST_STATE_CHANGED)
                        )
                )
                .put(EVENT_ON_VIDEO_PLAYER_WILL_SHOW_CONTROLS,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_WILL_SHOW_CONTROLS)
                        )
                )
                .put(EVENT_ON_CHANGE_BACKGROUND_PLAYBACK,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_CHANGE_BACKGROUND_PLAYBACK)
                        )
                )
                .put(EVENT_ON_VIDEO_PLAYER_PRESS_NEXT,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_PRESS_NEXT)
                        )
                )
                .put(EVENT_ON_VIDEO_PLAYER_PRESS_PREVIOUS,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_PRESS_PREVIOUS)
                        )
                )
                .put(EVENT_ON_VIDEO_PLAYER_PRESS_CHROME_CAST,
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", EVENT_ON_VIDEO_PLAYER_PRESS_CHROME_CAST)
                        )
                )
                .build();
    }

    // </Events>
    // -----------------------------------------------------------------------------------------------------------

    @Override
    public void onHostResume() {
        // Resume and pause only log. Playback is not paused or resumed with the host, and the
        // keep-screen-on flag is unchanged.
        Log.d(TAG, "onHostResume");
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "onHostPause");
    }

    @Override
    public void onHostDestroy() {
        // Called only on per-view managers, since those are the only ones registered. Each one
        // clears the player of its own view when the host activity is destroyed.
        Log.d(TAG, "onHostDestroy");
        if (videoPlayerView != null) {
            videoPlayerView.clearPlayer();
        }
    }

    /**
     * Keeps the screen on while the video plays.
     */
    private void activateKeepAwake() {
        // Sets FLAG_KEEP_SCREEN_ON on the current activity's window. The change is posted to the
        // UI thread because the player callbacks that call this are not guaranteed to run there.
        // With no current activity, nothing happens.
        final Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * Clears the flag set by activateKeepAwake, lets the screen time out again, and uses the same
     * UI-thread posting and null-activity skip. Clearing a flag that is not set has no effect, so
     * repeated pause or finish callbacks are harmless.
     */
    private void deactivateKeepAwake() {
        final Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }
}
