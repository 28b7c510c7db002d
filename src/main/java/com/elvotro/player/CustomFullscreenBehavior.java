/*
 * Switches the owner activity between its normal look and an immersive landscape fullscreen. The
 * constructor records the window's current system UI flags as the default and derives the
 * fullscreen flags from them; enterFullscreen and exitFullscreen set isFullscreen, apply
 * orientation and flags through updateSystemUi, then tell the listener the requested orientation.
 * Each step returns early when there is no owner activity.
 */
package com.elvotro.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.valrebex.player.core.FullscreenBehavior;

import java.util.Objects;

public class CustomFullscreenBehavior extends FullscreenBehavior {

    private FullScreenBehaviorListener listener;
    private boolean isFullscreen;
    private int  fullscreenFlags;
    private int defaultFlags;
    private int defaultOrientation;

    public CustomFullscreenBehavior(Activity activity, FullScreenBehaviorListener listener){
        this.setOwnerActivity(activity);
        // Must run after setOwnerActivity, since initSystemUiFlags reads the owner activity; with
        // no activity the flags and orientation keep their zero defaults.
        initSystemUiFlags();
        this.listener = listener;
    }

    @Override
    public boolean isFullscreen() {
        return isFullscreen;
    }

    @Override
    public void enterFullscreen() {
        Activity activity = getOwnerActivity();
        if(Objects.isNull(activity))
                return;
        isFullscreen = true;
        updateSystemUi();
        if(!Objects.isNull(listener)){
            // The orientation is read after updateSystemUi, so the listener receives the landscape
            // value just requested.
            listener.onEnteredFullscreen(activity.getRequestedOrientation());
        }
    }

    @Override
    public void exitFullscreen() {
        Activity activity = getOwnerActivity();
        if(Objects.isNull(activity))
            return;
        isFullscreen = false;
        updateSystemUi();
        if(!Objects.isNull(listener)){
            listener.onExitedFullScreen(activity.getRequestedOrientation());
        }
    }

    private void initSystemUiFlags(){
        Activity activity = this.getOwnerActivity();
        if(Objects.isNull(activity)){
            return;
        }
        defaultFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The fullscreen flags are added to the default ones, so flags already present on the
        // window stay set in fullscreen.
        fullscreenFlags = defaultFlags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        activity.getWindow().getDecorView().setSystemUiVisibility(defaultFlags);
        // Leaving fullscreen always requests sensor portrait, whatever orientation the activity
        // had before.
        defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    private void updateSystemUi() {
        Activity activity = getOwnerActivity();
        if(Objects.isNull(activity)){return;}
        if (isFullscreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.getWindow().getDecorView().setSystemUiVisibility(fullscreenFlags);
        } else {
            activity.setRequestedOrientation(defaultOrientation);
            activity.getWindow().getDecorView().setSystemUiVisibility(defaultFlags);
        }
    }

    /**
     * Receives the requested orientation after each switch into or out of fullscreen.
     */
    public interface FullScreenBehaviorListener{
        void onEnteredFullscreen(int orientation);
        void onExitedFullScreen(int orientation);
    }
}
