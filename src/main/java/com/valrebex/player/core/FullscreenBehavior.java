package com.valrebex.player.core;

import android.app.Activity;

/**
 * What entering and leaving fullscreen does to the screen. This default only keeps the state;
 * apps give the player their own through {@link VimeoVideoPlayer#setFullscreenBehavior}.
 */
public abstract class FullscreenBehavior {
    /**
     * Kept for subclasses; this class never reads it.
     */
    private Activity ownerActivity;
    private boolean fullscreen;

    public void setOwnerActivity(Activity ownerActivity) {
        this.ownerActivity = ownerActivity;
    }

    public Activity getOwnerActivity() {
        return ownerActivity;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Only the flag changes; the player tells its listeners afterwards.
     */
    public void enterFullscreen() {
        fullscreen = true;
    }

    public void exitFullscreen() {
        fullscreen = false;
    }
}
