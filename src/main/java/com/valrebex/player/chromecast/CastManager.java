/*
 * Listens on the cast framework's shared session manager from construction on. When a session
 * starts, it reads the playback info of the player set here and runs it through the interceptor.
 * It then loads the selected quality's url of what the chain sends on into the remote client, and
 * marks the player as casting on the main thread. When a session ends, it clears that flag. With
 * no player set, or a player without playback info, a starting session loads nothing.
 */
package com.valrebex.player.chromecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.valrebex.player.core.PlaybackInfo;
import com.valrebex.player.core.VimeoVideoPlayer;

/**
 * Casts the player's video: when a cast session starts, the interceptor turns the player's
 * playback info into what the device loads, and the player is told that it is casting.
 */
public class CastManager {

    private final SessionManager sessionManager;
    private final CastInterceptor castInterceptor;
    /**
     * Used so setCasting runs on the main thread even if the interceptor calls send from another
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VimeoVideoPlayer vimeoVideoPlayer;

    public CastManager(Context context, CastInterceptor castInterceptor) {
        this.castInterceptor = castInterceptor;
        sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        sessionManager.addSessionManagerListener(new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                castVideo(session);
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                if (vimeoVideoPlayer != null) {
                    vimeoVideoPlayer.setCasting(false);
                }
            }
        }, CastSession.class);
    }

    /**
     * The player whose video is cast; the player sets itself here.
     */
    public void setVimeoVideoPlayer(VimeoVideoPlayer vimeoVideoPlayer) {
        this.vimeoVideoPlayer = vimeoVideoPlayer;
    }

    public boolean isConnected() {
        CastSession session = sessionManager.getCurrentCastSession();
        // False both with no current session and with one that is not connected, which pause
        // relies on before reaching the remote client.
        return session != null && session.isConnected();
    }

    /**
     * Pauses the cast device, when there is one.
     */
    public void pause() {
        if (isConnected()) {
            sessionManager.getCurrentCastSession().getRemoteMediaClient().pause();
        }
    }

    public void setUpMediaRouteButton(MediaRouteButton mediaRouteButton) {
        if (mediaRouteButton != null) {
            mediaRouteButton.setVisibility(View.VISIBLE);
        }
    }

    private void castVideo(CastSession session) {
        // Read once into a local, so send marks the same player that supplied the playback info
        // even if another player is set meanwhile.
        VimeoVideoPlayer player = vimeoVideoPlayer;
        PlaybackInfo playbackInfo = player != null ? player.getPlaybackInfo() : null;
        if (playbackInfo == null) {
            return;
        }
        castInterceptor.intercept(new CastInterceptor.Chain() {
            @Override
            public PlaybackInfo playbackInfo() {
                return playbackInfo;
            }

            @Override
            public void send(PlaybackInfo castPlaybackInfo) {
                // The session may have disconnected before the interceptor sends; a null result
                // means there is nothing to cast.
                if (castPlaybackInfo == null || !session.isConnected()) {
                    return;
                }
                session.getRemoteMediaClient().load(new MediaInfo.Builder(castPlaybackInfo.getSelectedVideoQuality().getUrl()).build());
                mainHandler.post(() -> player.setCasting(true));
            }
        });
    }
}
