/*
 * Callbacks for player control events: controls about to hide or show, and presses of cast,
 * previous and next.
 */
package com.elvotro.player;

public interface PlayControlsListener {
    void onVideoPlayerWillHideControls();
    void onVideoPlayerWillShowControls();
    void onVideoPlayerPressChromeCast();
    void onVideoPlayerPressPrevious();
    void onVideoPlayerPressNext();
}
