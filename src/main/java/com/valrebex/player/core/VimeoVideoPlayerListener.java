package com.valrebex.player.core;

/**
 * Playback events of a {@link VimeoVideoPlayer}, called on the main thread.
 */
public interface VimeoVideoPlayerListener {
    void onLoadingVideo();

    void onTracksLoaded();

    /** The index in the playback info's subtitles, -1 for none. */
    void onSubtitleTrackChanged(int currentSubtitleTrackIndex);

    void onVideoLoaded();

    /**
     * Once per loaded video, at the first content play; ads do not count.
     */
    void onVideoPlayerStarted();

    void onVideoPlayerPaused();

    void onVideoPlayerResumed();

    void onVideoPlayerFinished();

    void onVideoPlayerError(Exception exception);

    /** Milliseconds, while playing. */
    void onVideoPlayerProgress(long currentTimecode);

    /**
     * Fired right after the seek is asked for, not when it completes.
     */
    void onVideoPlayerSeeked(long newTimecode);

    void onVideoPlayerStartedBuffering();

    void onVideoPlayerFinishedBuffering();

    void onFullscreenStateChanged(boolean isFullscreen);

    void onCastStateChanged(boolean isCasting);
}
