/*
 * Builds player input from video info; loadVHXLiveVideo wraps it as a lambda.
 */
package com.valrebex.player.live

import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.vhx.model.VHXVideoInfo

fun interface PlaybackInfoFactory {
    fun getPlaybackInfo(videoInfo: VHXVideoInfo): PlaybackInfo
}
