/*
 * The React Native host activity. It makes a cast manager when created and pauses a player it has
 * been given when it leaves the foreground, unless background playback was switched on. The player
 * and the flag come from outside through the two setters.
 */
package com.elvotro;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.valrebex.player.chromecast.CastManager;
import com.valrebex.player.chromecast.VimeoOttCastInterceptor;
import com.valrebex.player.core.VimeoVideoPlayer;

public class MainActivity extends ReactActivity {

    @Nullable
    private CastManager castManager;
    private boolean backgroundPlayback;
    @Nullable
    private VimeoVideoPlayer vimeoVideoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made only after super.onCreate, so getCastManager returns null until this activity has
        // been created.
        castManager = new CastManager(this, new VimeoOttCastInterceptor());
    }

    @Nullable
    public CastManager getCastManager() {
        return castManager;
    }

    public void setBackgroundPlayback(boolean backgroundPlayback) {
        this.backgroundPlayback = backgroundPlayback;
    }

    public void setVimeoVideoPlayer(VimeoVideoPlayer vimeoVideoPlayer) {
        this.vimeoVideoPlayer = vimeoVideoPlayer;
    }

    /**
     * Leaving the foreground pauses the player, unless background playback is on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!backgroundPlayback && vimeoVideoPlayer != null && vimeoVideoPlayer.isPlaying()) {
            vimeoVideoPlayer.pause();
        }
    }
}
