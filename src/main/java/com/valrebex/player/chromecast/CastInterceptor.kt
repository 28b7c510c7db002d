package com.valrebex.player.chromecast

import com.valrebex.player.core.PlaybackInfo

/**
 * Turns the player's playback info into what a cast device plays; [Chain.send] hands the result
 * on, null when there is nothing to cast.
 */
interface CastInterceptor {
    /**
     * If chain.send is never called, the cast device loads nothing.
     */
    fun intercept(chain: Chain)

    interface Chain {
        fun playbackInfo(): PlaybackInfo

        fun send(playbackInfo: PlaybackInfo?)
    }
}
