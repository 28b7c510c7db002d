/*
 * Wraps one ExoPlayer bound to a surface view added to the given container. loadVideo resets the
 * per-video state and hands the selected quality to prepare. prepare fetches the url on a single
 * background thread, then on the main thread queues any pre-roll ads before the content item and
 * prepares ExoPlayer. The inner ExoPlayer listener turns player callbacks into listener and
 * control-layer events, using the playingAd, adStarted, started and buffering flags to tell ads
 * from content. After removeVideoPlayer, ExoPlayer is released and the fetcher shut down, so the
 * instance cannot play again.
 */
package com.valrebex.player.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.valrebex.player.chromecast.CastManager;
import com.valrebex.player.layer.DefaultControlLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A video player on ExoPlayer. It lays the video surface, the ad controls container and the
 * control layer's view into the given container, plays the selected quality of a
 * {@link PlaybackInfo} with its subtitles, after the pre-roll ad of its ad tag, and tells its
 * listeners and control layer what happens.
 * Call it on the main thread.
 */
public class VimeoVideoPlayer {

    private static final long PROGRESS_INTERVAL_MS = 1000;
    /**
     * Label given in getVideoQualityOptions to a quality whose label is null.
     */
    private static final String UNKNOWN_QUALITY = "UNKNOWN";
    /**
     * Key looked up in the user ad params when the playback info has no ads url.
     */
    private static final String AD_TAG_URL_PARAM = "url";

    private final Context context;
    private final FrameLayout container;
    private final ExoPlayer exoPlayer;
    private final SurfaceView surfaceView;
    private final AdsLoader adsLoader = new AdsLoader();
    private final View adView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so fetches run in submission order; shutdownNow in removeVideoPlayer also
     * makes already posted results drop out through the isShutdown check.
     */
    private final ExecutorService urlFetcher = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write lists let a listener add or remove listeners while dispatch is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<VimeoVideoPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VimeoVideoPlayerAdListener> adListeners = new CopyOnWriteArrayList<>();
    /**
     * Reposts itself every second until removed. onIsPlayingChanged removes it first and reposts
     * only while playing, so at most one tick is pending. During an ad the position is the ad's,
     * so it is read but not dispatched.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long timecode = getCurrentTimecode();
            if (!playingAd) {
                dispatch(listener -> listener.onVideoPlayerProgress(timecode));
            }
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private FrameLayout customAdControlsContainer;
    private DefaultControlLayer controlLayer;
    /**
     * Anonymous subclass of the abstract base, which only keeps the flag. setFullscreenBehavior
     * replaces it without carrying its state over.
     */
    private FullscreenBehavior fullscreenBehavior = new FullscreenBehavior() {};
    private CastManager castManager;
    /**
     * Assigned only in setCasting, which CastManager calls when a session starts and ends.
     */
    private boolean casting;
    private Map<String, Object> extraAnalyticsParameters;
    private PlaybackInfo playbackInfo;
    private VideoQuality selectedVideoQuality;
    /**
     * Null for none; cleared on each loadVideo, so getSelectedTextTrack returns null for a new
     * video until a subtitle is chosen.
     */
    private String selectedTextTrackId;
    /**
     * Set once the content, not an ad, first plays. It limits onVideoPlayerStarted to one call per
     * load and lets pause and resume events through only after it.
     */
    private boolean started;
    private boolean buffering;
    /**
     * True from queueing pre-roll ads until endAd runs: on the first automatic item transition, an
     * ad error or the next prepare. adStarted limits onVideoPlayerAdStarted to once per ad run.
     */
    private boolean playingAd;
    private boolean adStarted;

    public VimeoVideoPlayer(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        exoPlayer = new ExoPlayer.Builder(context).build();
        exoPlayer.addListener(new ExoPlayerListener());
        surfaceView = new SurfaceView(context);
        container.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        exoPlayer.setVideoSurfaceView(surfaceView);
        // Must follow adding the surface, because the ad controls container is inserted right
        // above the surface's index.
        setCustomAdControlsContainer(new FrameLayout(context));
        // The ad's area, over the video while an ad plays.
        adView = new View(context);
        adView.setOnClickListener(view -> dispatchAd(VimeoVideoPlayerAdListener::onVideoPlayerAdTapped));
    }

    public Context getContext() {
        return context;
    }

    public void addVideoPlayerListener(VimeoVideoPlayerListener listener) {
        listeners.add(listener);
    }

    public void removeVideoPlayerListener(VimeoVideoPlayerListener listener) {
        listeners.remove(listener);
    }

    public void addVideoPlayerAdListener(VimeoVideoPlayerAdListener listener) {
        adListeners.add(listener);
    }

    /**
     * Lays the layer's control view over the video; the layer gets every event from now on.
     */
    public void setControlLayer(DefaultControlLayer controlLayer) {
        // The old layer's view is taken out first, so two control layers never sit in the
        // container together.
        if (this.controlLayer != null) {
            this.controlLayer.detach(container);
        }
        this.controlLayer = controlLayer;
        controlLayer.attach(container);
    }

    public void setFullscreenBehavior(FullscreenBehavior fullscreenBehavior) {
        this.fullscreenBehavior = fullscreenBehavior;
    }

    public void setCastManager(CastManager castManager) {
        this.castManager = castManager;
        // Links both ways, so the cast manager can read this player's playback info and call
        // setCasting.
        castManager.setVimeoVideoPlayer(this);
    }

    public CastManager getCastManager() {
        return castManager;
    }

    public boolean isCasting() {
        return casting;
    }

    /**
     * Called by the cast manager when a cast device starts or stops playing this video; local
     * playback pauses while casting.
     */
    public void setCasting(boolean casting) {
        this.casting = casting;
        // Stopping casting does not resume local playback; only the event is sent.
        if (casting) {
            exoPlayer.pause();
        }
        dispatch(listener -> listener.onCastStateChanged(casting));
    }

    /**
     * Kept for the analytics service, which is not part of this player.
     */
    public void setExtraAnalyticsParameters(Map<String, Object> extraAnalyticsParameters) {
        this.extraAnalyticsParameters = extraAnalyticsParameters;
    }

    public FrameLayout getCustomAdControlsContainer() {
        return customAdControlsContainer;
    }

    /**
     * Lays the container between the video and the controls, in place of the previous one.
     */
    public void setCustomAdControlsContainer(FrameLayout customAdControlsContainer) {
        container.removeView(this.customAdControlsContainer);
        this.customAdControlsContainer = customAdControlsContainer;
        // Inserting right after the surface, for example at index 1 when the surface is at 0,
        // keeps the container below any views that follow the surface.
        container.addView(customAdControlsContainer, container.indexOfChild(surfaceView) + 1);
    }

    public PlaybackInfo getPlaybackInfo() {
        return playbackInfo;
    }

    /**
     * Loads the selected quality of the playback info; its url is fetched off the main thread.
     * Called from another thread (as with VHX results), it runs on the main thread.
     */
    public void loadVideo(PlaybackInfo playbackInfo) {
        // Posting reruns this on the main thread, where ExoPlayer and the views are touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> loadVideo(playbackInfo));
            return;
        }
        this.playbackInfo = playbackInfo;
        // Reset so the new video's first content playing fires onVideoPlayerStarted again.
        started = false;
        selectedTextTrackId = null;
        selectedVideoQuality = playbackInfo.getSelectedVideoQuality();
        dispatch(VimeoVideoPlayerListener::onLoadingVideo);
        // Position 0 with newVideo true, so ads are requested and onVideoLoaded fires once the url
        // arrives.
        prepare(selectedVideoQuality, 0, true);
    }

    private void prepare(VideoQuality quality, long positionMs, boolean newVideo) {
        // Only the fetch runs on the background thread; everything touching ExoPlayer or views is
        // posted back to the main thread.
        urlFetcher.execute(() -> {
            try {
                String url = quality.fetchUrl();
                mainHandler.post(() -> {
                    // Drops a stale result after removeVideoPlayer, or when another quality was
                    // chosen meanwhile. For example, picking index 2 and then index 1 discards
                    // index 2's url if it arrives late, since qualities are compared by reference.
                    if (urlFetcher.isShutdown() || quality != selectedVideoQuality) {
                        return;
                    }
                    // Takes down the ad view left from an earlier prepare before the items are
                    // rebuilt.
                    endAd();
                    // Quality switches, with newVideo false, skip ads and go straight to the
                    // content at positionMs.
                    List<MediaItem> items = newVideo ? preRollAds() : new ArrayList<>();
                    if (!items.isEmpty()) {
                        playingAd = true;
                        adStarted = false;
                        customAdControlsContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                    items.add(mediaItem(url));
                    // Starts at item 0, the first ad if any. positionMs is 0 whenever ads are
                    // queued, since only new videos get ads.
                    exoPlayer.setMediaItems(items, 0, positionMs);
                    if (newVideo) {
                        dispatch(VimeoVideoPlayerListener::onVideoLoaded);
                    }
                    exoPlayer.prepare();
                });
            } catch (FetchVideoQualityFailedException e) {
                // A failed fetch reaches listeners as onVideoPlayerError on the main thread, and
                // ExoPlayer keeps its previous media.
                mainHandler.post(() -> dispatch(listener -> listener.onVideoPlayerError(e)));
            }
        });
    }

    /**
     * The pre-roll ads of the ad tag: the playback info's ads url, else its "url" user ad param.
     */
    private List<MediaItem> preRollAds() {
        Map<String, String> userAdParams = playbackInfo.getUserAdParams();
        // The ads url wins. For example, a null ads url with params {"url": X} gives X, and both
        // missing give no ads.
        String adTagUrl = playbackInfo.getAdsUrl() != null ? playbackInfo.getAdsUrl()
                : userAdParams != null ? userAdParams.get(AD_TAG_URL_PARAM) : null;
        List<MediaItem> ads = new ArrayList<>();
        if (adTagUrl != null) {
            for (AdsLoader.Ad ad : adsLoader.requestAds(adTagUrl)) {
                ads.add(MediaItem.fromUri(ad.getMediaUrl()));
            }
        }
        return ads;
    }

    private MediaItem mediaItem(String url) {
        List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
        for (Subtitle subtitle : playbackInfo.getSubtitles()) {
            Format format = subtitle.getFormat();
            // VTT is preferred over SRT. The subtitle's Format supplies the id, MIME type,
            // language and label of each configuration.
            String subtitleUrl = subtitle.getVttUrl() != null ? subtitle.getVttUrl() : subtitle.getSrtUrl();
            subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl))
                    .setId(format.id)
                    .setMimeType(format.sampleMimeType)
                    .setLanguage(format.language)
                    .setLabel(format.label)
                    .build());
        }
        return new MediaItem.Builder().setUri(url).setSubtitleConfigurations(subtitles).build();
    }

    public void startPlayback() {
        // Unlike play, this hops to the main thread when called from elsewhere.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::startPlayback);
            return;
        }
        exoPlayer.play();
    }

    public void play() {
        exoPlayer.play();
    }

    public void pause() {
        exoPlayer.pause();
    }

    public void stop() {
        exoPlayer.stop();
    }

    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    /**
     * Releases ExoPlayer and takes the player's views out of the container.
     */
    public void removeVideoPlayer() {
        // Shutting the fetcher first makes results still queued on the handler return early
        // through isShutdown.
        urlFetcher.shutdownNow();
        mainHandler.removeCallbacks(progressRunnable);
        exoPlayer.release();
        if (controlLayer != null) {
            controlLayer.detach(container);
        }
        container.removeView(customAdControlsContainer);
        container.removeView(surfaceView);
    }

    /** Milliseconds. */
    public long getCurrentTimecode() {
        return exoPlayer.getCurrentPosition();
    }

    /** Milliseconds, 0 while unknown. */
    public long getVideoDuration() {
        long duration = exoPlayer.getDuration();
        // ExoPlayer reports C.TIME_UNSET until the duration is known; that maps to 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public void seekToTime(long timecode) {
        exoPlayer.seekTo(timecode);
        // The event fires at once with the requested time, before ExoPlayer has finished seeking.
        dispatch(listener -> listener.onVideoPlayerSeeked(timecode));
    }

    /**
     * Seeks to the default position, the live edge of a live stream.
     */
    public void seekToDefaultPosition() {
        exoPlayer.seekToDefaultPosition();
    }

    public boolean isFullscreen() {
        return fullscreenBehavior.isFullscreen();
    }

    public void enterFullscreen() {
        fullscreenBehavior.enterFullscreen();
        dispatch(listener -> listener.onFullscreenStateChanged(true));
    }

    public void exitFullscreen() {
        fullscreenBehavior.exitFullscreen();
        dispatch(listener -> listener.onFullscreenStateChanged(false));
    }

    public void toggleFullscreen() {
        if (isFullscreen()) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    /**
     * The labels of the qualities, in the playback info's order.
     */
    public String[] getVideoQualityOptions() {
        // No playback info gives an empty array; labels ["1080p", null] give ["1080p", "UNKNOWN"].
        List<VideoQuality> qualities = playbackInfo != null ? playbackInfo.getVideoQualities() : new ArrayList<>();
        String[] options = new String[qualities.size()];
        for (int i = 0; i < options.length; i++) {
            String label = qualities.get(i).getLabel();
            options[i] = label != null ? label : UNKNOWN_QUALITY;
        }
        return options;
    }

    public int getSelectedVideoQualityIndex() {
        // indexOf uses equals, which VideoQuality does not override, so it compares references. It
        // returns -1 with no playback info or when the selected quality is not in the list.
        return playbackInfo != null ? playbackInfo.getVideoQualities().indexOf(selectedVideoQuality) : -1;
    }

    /**
     * Switches to the quality at the index of the options, keeping the position.
     */
    public void setSelectedVideoQuality(int index) {
        // Needs a loaded playback info and an index within its qualities.
        selectedVideoQuality = playbackInfo.getVideoQualities().get(index);
        // Keeps the current position; the old media plays on until the new url arrives.
        prepare(selectedVideoQuality, exoPlayer.getCurrentPosition(), false);
    }

    /**
     * The subtitle shown, or null.
     */
    public Subtitle getSelectedTextTrack() {
        int index = selectedSubtitleIndex();
        return index >= 0 ? playbackInfo.getSubtitles().get(index) : null;
    }

    private int selectedSubtitleIndex() {
        List<Subtitle> subtitles = playbackInfo != null ? playbackInfo.getSubtitles() : new ArrayList<>();
        for (int i = 0; i < subtitles.size(); i++) {
            // A null selected id matches no subtitle, giving -1, and with duplicate ids the first
            // match wins.
            if (subtitles.get(i).getId().equals(selectedTextTrackId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the subtitle with the id, or none for null.
     */
    public void setSelectedTextTrackId(String id) {
        selectedTextTrackId = id;
        Subtitle subtitle = getSelectedTextTrack();
        // Text tracks are disabled whenever no subtitle matches, so an unknown id turns subtitles
        // off just as null does.
        TrackSelectionParameters.Builder parameters = exoPlayer.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, subtitle == null);
        if (subtitle != null) {
            // ExoPlayer picks the text track by the subtitle's language.
            parameters.setPreferredTextLanguage(subtitle.getFormat().language);
        }
        exoPlayer.setTrackSelectionParameters(parameters.build());
        int index = selectedSubtitleIndex();
        dispatch(listener -> listener.onSubtitleTrackChanged(index));
    }

    private void endAd() {
        playingAd = false;
        // adView has a parent only while ads are queued, so otherwise this only clears the flag.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    /**
     * Tells of the content's first start.
     */
    private void checkStarted() {
        // Needs the content to be playing. It is also called when an ad hands over to content,
        // because isPlaying may not change at that moment.
        if (!started && !playingAd && exoPlayer.isPlaying()) {
            started = true;
            dispatch(VimeoVideoPlayerListener::onVideoPlayerStarted);
        }
    }

    /**
     * The control layer receives every ad event after the registered ad listeners.
     */
    private void dispatchAd(Consumer<VimeoVideoPlayerAdListener> event) {
        for (VimeoVideoPlayerAdListener listener : adListeners) {
            event.accept(listener);
        }
        if (controlLayer != null) {
            event.accept(controlLayer);
        }
    }

    /**
     * The control layer receives every event after the registered listeners.
     */
    private void dispatch(Consumer<VimeoVideoPlayerListener> event) {
        for (VimeoVideoPlayerListener listener : listeners) {
            event.accept(listener);
        }
        if (controlLayer != null) {
            event.accept(controlLayer);
        }
    }

    private class ExoPlayerListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            // The end of buffering is reported on the first other state after buffering. BUFFERING
            // then READY gives started and then finished; IDLE or ENDED also end it.
            if (state == Player.STATE_BUFFERING) {
                buffering = true;
                dispatch(VimeoVideoPlayerListener::onVideoPlayerStartedBuffering);
            } else if (buffering) {
                buffering = false;
                dispatch(VimeoVideoPlayerListener::onVideoPlayerFinishedBuffering);
            }
            if (state == Player.STATE_ENDED) {
                dispatch(VimeoVideoPlayerListener::onVideoPlayerFinished);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Removing first keeps at most one progress tick pending.
            mainHandler.removeCallbacks(progressRunnable);
            if (isPlaying) {
                if (playingAd && !adStarted) {
                    adStarted = true;
                    dispatchAd(VimeoVideoPlayerAdListener::onVideoPlayerAdStarted);
                }
                checkStarted();
                mainHandler.post(progressRunnable);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Only user-requested changes after the content started count; a pause at the end of
            // the media is not reported.
            if (started && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) {
                dispatch(playWhenReady ? VimeoVideoPlayerListener::onVideoPlayerResumed : VimeoVideoPlayerListener::onVideoPlayerPaused);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            if (playingAd) {
                // The ad is dropped and the content plays.
                endAd();
                dispatchAd(listener -> listener.onVideoPlayerAdError(error));
                // Removing the first item and preparing again moves playback on to what follows it
                // in the list.
                exoPlayer.removeMediaItem(0);
                exoPlayer.prepare();
            } else {
                dispatch(listener -> listener.onVideoPlayerError(error));
            }
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            // Only automatic transitions end the ad, as when an ad plays to its end; seeks do not.
            if (playingAd && reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                endAd();
                dispatchAd(VimeoVideoPlayerAdListener::onVideoPlayerAdFinished);
                checkStarted();
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // Fires on every track change, not only the first load.
            dispatch(VimeoVideoPlayerListener::onTracksLoaded);
        }
    }
}
