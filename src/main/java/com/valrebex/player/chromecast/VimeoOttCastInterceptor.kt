/*
 * Looks up the cast video through VHXClient and passes a rebuilt PlaybackInfo down the chain, or
 * null when the lookup fails. The chain's own playback info supplies both the video id for the
 * lookup and the base for the rebuilt info.
 */
package com.valrebex.player.chromecast

import com.valrebex.player.core.FetchVideoQualityFailedException
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.vhx.FetchListener
import com.valrebex.player.vhx.VHXClient
import com.valrebex.player.vhx.model.VHXVideoInfo

class VimeoOttCastInterceptor: CastInterceptor {

    override fun intercept(chain: CastInterceptor.Chain) {
        VHXClient.getInstance().loadVHXVideoInfo(chain.playbackInfo().videoId, object : FetchListener<VHXVideoInfo> {
            override fun onSuccess(videoInfo: VHXVideoInfo) {
                // With an adaptive quality, the new builder gets it as the single listed quality
                // and as the selected one; without one, the builder starts only from the chain's
                // info.
                val playbackInfo = (videoInfo.adaptiveQuality?.let {
                    PlaybackInfo.Builder(chain.playbackInfo(), listOf(it), it)
                } ?: PlaybackInfo.Builder(chain.playbackInfo())).build()
                try {
                    // Fetches the URL before sending; if that fetch throws, null is sent down the
                    // chain, as for a failed lookup.
                    playbackInfo.selectedVideoQuality?.fetchUrl()
                    chain.send(playbackInfo)
                } catch (exception: FetchVideoQualityFailedException) {
                    exception.printStackTrace()
                    chain.send(null)
                }
            }

            override fun onFailure(throwable: Throwable) {
                chain.send(null)
            }
        })
    }

}
