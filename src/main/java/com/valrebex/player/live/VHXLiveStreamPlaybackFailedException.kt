package com.valrebex.player.live

/**
 * An exception reported to the plugin consumer when there is an error loading a live stream.
 */
class VHXLiveStreamPlaybackFailedException(val wrappedPlayerException: Exception? = null, val throwable: Throwable? = null): Exception("Unable to play this live stream.")
