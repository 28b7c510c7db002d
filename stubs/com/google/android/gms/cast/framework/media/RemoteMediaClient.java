/* Stand-in for the Google Cast SDK and a cast device (neither can be had here), with only what the
 * cast manager calls: the device's player, which keeps what it was
 * given to play and whether it is paused. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private MediaInfo mediaInfo;
    private boolean paused;

    /**
     * Takes effect at once; the Cast SDK's load is asynchronous and returns a PendingResult.
     */
    public void load(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPaused() {
        return paused;
    }
}
