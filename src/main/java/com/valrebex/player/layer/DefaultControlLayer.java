package com.valrebex.player.layer;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valrebex.player.core.VimeoVideoPlayer;
import com.valrebex.player.core.VimeoVideoPlayerAdListener;
import com.valrebex.player.core.VimeoVideoPlayerListener;

import java.util.Locale;

/**
 * The controls drawn over a {@link VimeoVideoPlayer}. Subclasses make the control view and react
 * to the player's events, which the player hands every control layer it is given.
 */
public abstract class DefaultControlLayer implements VimeoVideoPlayerListener, VimeoVideoPlayerAdListener {

    /**
     * Hide delay tickle() uses when no timeout is given.
     */
    private static final int DEFAULT_TIMEOUT_MS = 3000;

    protected final VimeoVideoPlayer player;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whichever thread called
     * tickle.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance kept, so removeCallbacks can match and cancel the hide already posted; a fresh
     * lambda each time would never match.
     */
    private final Runnable hideRunnable = this::hide;
    private View controlView;
    private ProgressBar bufferingView;
    private int controlUIFlags;

    public DefaultControlLayer(VimeoVideoPlayer player) {
        this.player = player;
    }

    public abstract View createControlView(LayoutInflater inflater, FrameLayout container);

    /**
     * Makes the control view and the buffering indicator and lays them into the container; the
     * player calls it when the layer is set.
     */
    public void attach(FrameLayout container) {
        // The control view is added first, so the buffering indicator added after it draws on top
        // in the FrameLayout.
        controlView = createControlView(LayoutInflater.from(container.getContext()), container);
        container.addView(controlView);
        bufferingView = new ProgressBar(container.getContext());
        bufferingView.setVisibility(View.GONE);
        container.addView(bufferingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Takes the views out of the container again.
     */
    public void detach(FrameLayout container) {
        // Drop a pending hide first, so it does not fire on a view that has already left the
        // container.
        handler.removeCallbacks(hideRunnable);
        container.removeView(controlView);
        container.removeView(bufferingView);
    }

    public View getControlView() {
        return controlView;
    }

    public void show() {
        if (controlView != null) controlView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE rather than GONE, so the controls keep their place in the layout while hidden.
        if (controlView != null) controlView.setVisibility(View.INVISIBLE);
    }

    public void tickle() {
        tickle(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Shows the controls, then hides them after the given milliseconds; a negative time keeps them
     * shown.
     */
    public void tickle(int timeoutMs) {
        show();
        // Cancels the earlier hide, so each call restarts the count: tickles at 0 and 2000 ms with
        // the default hide at 5000 ms, not 3000.
        handler.removeCallbacks(hideRunnable);
        if (timeoutMs >= 0) {
            handler.postDelayed(hideRunnable, timeoutMs);
        }
    }

    public void showBufferingView() {
        if (bufferingView != null) bufferingView.setVisibility(View.VISIBLE);
    }

    public void hideBufferingView() {
        if (bufferingView != null) bufferingView.setVisibility(View.GONE);
    }

    /**
     * Flags of controls to hide; {@link #checkFlag} applies them.
     */
    public void setControlUIVisibility(int flags) {
        controlUIFlags = flags;
    }

    /**
     * Gives the view the visibility when the flag is set, else shows it.
     */
    protected void checkFlag(View view, int flag, int visibility) {
        if (view != null) {
            // With flags 0b10, flag 0b10 gets the given visibility and flag 0b01 is shown.
            view.setVisibility((controlUIFlags & flag) != 0 ? visibility : View.VISIBLE);
        }
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour on.
     */
    protected String stringForTime(long timeMs) {
        // 3 725 000 ms gives 3725 s, shown as "1:02:05"; 65 000 ms gives "1:05". Locale.US keeps
        // ASCII digits.
        long totalSeconds = timeMs / 1000;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Empty defaults, so a subclass overrides only the events it uses.
     */
    @Override public void onLoadingVideo() {}
    @Override public void onTracksLoaded() {}
    @Override public void onSubtitleTrackChanged(int currentSubtitleTrackIndex) {}
    @Override public void onVideoLoaded() {}
    @Override public void onVideoPlayerStarted() {}
    @Override public void onVideoPlayerPaused() {}
    @Override public void onVideoPlayerResumed() {}
    @Override public void onVideoPlayerFinished() {}
    @Override public void onVideoPlayerError(Exception exception) {}
    @Override public void onVideoPlayerProgress(long currentTimecode) {}
    @Override public void onVideoPlayerSeeked(long newTimecode) {}
    @Override public void onVideoPlayerStartedBuffering() {}
    @Override public void onVideoPlayerFinishedBuffering() {}
    @Override public void onFullscreenStateChanged(boolean isFullscreen) {}
    @Override public void onCastStateChanged(boolean isCasting) {}
    @Override public void onVideoPlayerAdStarted() {}
    @Override public void onVideoPlayerAdFinished() {}
    @Override public void onVideoPlayerAdError(Exception exception) {}
    @Override public void onVideoPlayerAdSkipped() {}
    @Override public void onVideoPlayerAdTapped() {}
}
