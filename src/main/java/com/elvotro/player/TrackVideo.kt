package com.elvotro.player

/**
 * A track (chapter) of the video, in seconds.
 */
data class TrackVideo(val startTime: Int, val duration: Int)
