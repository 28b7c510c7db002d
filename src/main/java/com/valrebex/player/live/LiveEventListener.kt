/*
 * Receives live events; loadVHXLiveVideo wraps it as a function-type listener.
 */
package com.valrebex.player.live

interface LiveEventListener {
    fun onNewLiveEvent(liveEvent: VHXLiveStreamManager.LiveEvent)
}
