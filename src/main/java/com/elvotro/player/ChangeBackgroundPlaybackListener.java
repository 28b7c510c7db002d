/*
 * Callback interface that reports a change to background playback, passing the new setting.
 */
package com.elvotro.player;

public interface ChangeBackgroundPlaybackListener {
    void onChange(boolean backgroundPlayback);
}
