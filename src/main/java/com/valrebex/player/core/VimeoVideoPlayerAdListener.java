package com.valrebex.player.core;

/**
 * Events of the ad a {@link VimeoVideoPlayer} plays before the content.
 */
public interface VimeoVideoPlayerAdListener {
    void onVideoPlayerAdStarted();

    void onVideoPlayerAdFinished();

    void onVideoPlayerAdError(Exception exception);

    void onVideoPlayerAdSkipped();

    /**
     * Fired when the area over the video is tapped while an ad plays.
     */
    void onVideoPlayerAdTapped();
}
