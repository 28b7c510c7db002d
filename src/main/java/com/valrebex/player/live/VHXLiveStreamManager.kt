/*
 * Drives playback of a live video from its live status. loadVHXVideo either starts the player,
 * reports a missing file, or starts a VHXLiveVideoStatusTask whose successful result is fed back
 * into loadVHXVideo. The player callbacks for finish and error restart that tracking, so control
 * loops between loadVHXVideo, startTrackingStatus and the listener methods. videoInfo holds the
 * latest info, and starting a task stops the previous one. Events are posted to the main looper
 * before eventListener sees them, and destroy unregisters the manager and stops the task.
 */
package com.valrebex.player.live

import android.os.Handler
import android.os.Looper
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.VimeoVideoPlayer
import com.valrebex.player.core.VimeoVideoPlayerListener
import com.valrebex.player.vhx.model.VHXVideoInfo

/**
 * Manager objects handle playback of Vimeo OTT live videos. Once instantiated, call [loadVHXVideo] to start video playback.
 * The [eventListener] callback will be invoked on live stream status changes.
 * The [getPlaybackInfo] factory is optional, it allows you to configure the playback info that is loaded into the player.
 */
class VHXLiveStreamManager(private val vimeoVideoPlayer: VimeoVideoPlayer,
                   private val eventListener: ((LiveEvent) -> Unit)? = null) : VimeoVideoPlayerListener {

    /**
     * Used on each playable load when set; when null, the info's own builder is used.
     */
    var getPlaybackInfo: ((VHXVideoInfo) -> PlaybackInfo)? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var videoInfo: VHXVideoInfo? = null
    /**
     * Holds the running status task so a new one, or destroy, can stop it.
     */
    private var currentTask: VHXLiveVideoStatusTask? = null

    /**
     * ENDED counts as playable here, so an ended stream that still has qualities loads normally.
     */
    private val readyStates = setOf(VHXVideoInfo.LiveStatus.STARTED, VHXVideoInfo.LiveStatus.DISCONNECTED,
            VHXVideoInfo.LiveStatus.ENDED)

    sealed class LiveEvent {
        class Ready: LiveEvent()
        class Ended: LiveEvent()
        class Disconnected: LiveEvent()
        class NotStarted: LiveEvent()
        class NoFileFound(val liveStatus: VHXVideoInfo.LiveStatus?, val error: Exception?): LiveEvent()
        class PlaybackError(val liveStatus: VHXVideoInfo.LiveStatus?, val error: Exception?): LiveEvent()
    }

    fun loadVHXVideo(videoInfo: VHXVideoInfo) {
        this.videoInfo = videoInfo
        if (readyStates.contains(videoInfo.liveStatus) &&
                videoInfo.allVideoQualities.isNotEmpty()) {
            dispatchEvent(LiveEvent.Ready())
            // If this runs on the main thread, the posted Ready reaches the listener only after
            // loadVideo and startPlayback have run.
            vimeoVideoPlayer.loadVideo(getPlaybackInfo?.invoke(videoInfo) ?: videoInfo.getPlaybackInfoBuilder().build())
            vimeoVideoPlayer.startPlayback()
        } else if (videoInfo.liveStatus == VHXVideoInfo.LiveStatus.ENDED) {
            dispatchEvent(LiveEvent.NoFileFound(videoInfo.liveStatus, VHXLiveStreamPlaybackFailedException()))
        } else {
            dispatchEvent(LiveEvent.NotStarted())
            startTrackingStatus()
        }
    }

    /**
     * With autoplayEndedLive false, a result whose status isn't STARTED yields Ended instead of a
     * reload. With true, every result goes back to loadVHXVideo, which may start tracking again.
     */
    private fun startTrackingStatus(autoplayEndedLive: Boolean = true) {
        // This does nothing until loadVHXVideo has set videoInfo.
        videoInfo?.let { video ->
            currentTask?.stop()
            currentTask = VHXLiveVideoStatusTask(video, observerCallback = { result ->
                when(result) {
                    is VHXLiveVideoStatusTask.Result.Success -> {
                        if (autoplayEndedLive || result.vhxVideoInfo.liveStatus == VHXVideoInfo.LiveStatus.STARTED) {
                            loadVHXVideo(result.vhxVideoInfo)
                        } else {
                            dispatchEvent(LiveEvent.Ended())
                        }
                    }
                    is VHXLiveVideoStatusTask.Result.Failure -> {
                        // The status reported is the one the task started with, since a failure
                        // carries no new info.
                        dispatchEvent(LiveEvent.NoFileFound(video.liveStatus, VHXLiveStreamPlaybackFailedException(throwable = result.throwable)))
                    }
                }
            }).also { it.start() }
        }
    }

    /**
     * Events already posted to the main handler still run after this.
     */
    fun destroy() {
        vimeoVideoPlayer.removeVideoPlayerListener(this)
        currentTask?.stop()
    }

    override fun onVideoPlayerResumed() {
        // A resumed live stream jumps to the player's default position instead of the paused
        // point.
        vimeoVideoPlayer.seekToDefaultPosition()
    }

    override fun onVideoPlayerFinished() {
        // A finish under ENDED is final. Otherwise the stream is treated as dropped and tracked
        // without autoplay.
        if (videoInfo?.liveStatus == VHXVideoInfo.LiveStatus.ENDED) {
            dispatchEvent(LiveEvent.Ended())
        } else {
            dispatchEvent(LiveEvent.Disconnected())
            startTrackingStatus(false)
        }
    }

    override fun onVideoPlayerError(exception: Exception?) {
        // Tracking restarts only for STARTED or DISCONNECTED, but PlaybackError is sent for any
        // status.
        if (setOf(VHXVideoInfo.LiveStatus.STARTED, VHXVideoInfo.LiveStatus.DISCONNECTED).contains(videoInfo?.liveStatus)) {
            startTrackingStatus()
        }
        dispatchEvent(LiveEvent.PlaybackError(videoInfo?.liveStatus, exception))
    }

    override fun onVideoPlayerStartedBuffering() {}
    override fun onVideoLoaded() {}
    override fun onLoadingVideo() {}
    override fun onVideoPlayerStarted() {}
    override fun onVideoPlayerFinishedBuffering() {}
    override fun onVideoPlayerPaused() {}
    override fun onVideoPlayerProgress(currentTimecode: Long) {}
    override fun onVideoPlayerSeeked(newTimecode: Long) {}
    override fun onFullscreenStateChanged(isFullscreen: Boolean) {}
    override fun onSubtitleTrackChanged(currentSubtitleTrackIndex: Int) {}
    override fun onTracksLoaded() {}
    override fun onCastStateChanged(isCasting: Boolean) {}

    /**
     * Callers ignore the result of Handler.post. A null eventListener still posts an empty
     * runnable.
     */
    private fun dispatchEvent(liveEvent: LiveEvent): Boolean {
        return mainHandler.post {
            eventListener?.invoke(liveEvent)
        }
    }
}

/**
 * Creates a [VHXLiveStreamManager] registered as a listener of this player and starts loading [videoInfo].
 */
fun VimeoVideoPlayer.loadVHXLiveVideo(videoInfo: VHXVideoInfo,
                                      getPlaybackInfo: ((VHXVideoInfo) -> PlaybackInfo)? = null,
                                      liveEventListener: ((VHXLiveStreamManager.LiveEvent) -> Unit)? = null): VHXLiveStreamManager {
    val manager = VHXLiveStreamManager(this, liveEventListener)
    manager.getPlaybackInfo = getPlaybackInfo
    // The manager is registered before the first load, so callbacks from that load reach it.
    addVideoPlayerListener(manager)
    manager.loadVHXVideo(videoInfo)
    return manager
}

/**
 * Interface based variant of [loadVHXLiveVideo] for callers that can't pass Kotlin function types.
 */
fun loadVHXLiveVideo(vimeoVideoPlayer: VimeoVideoPlayer, videoInfo: VHXVideoInfo,
                     playbackInfoFactory: PlaybackInfoFactory? = null,
                     liveEventListener: LiveEventListener? = null): VHXLiveStreamManager {
    return vimeoVideoPlayer.loadVHXLiveVideo(videoInfo,
            playbackInfoFactory?.let { factory -> { info: VHXVideoInfo -> factory.getPlaybackInfo(info) } },
            liveEventListener?.let { listener -> { liveEvent: VHXLiveStreamManager.LiveEvent -> listener.onNewLiveEvent(liveEvent) } })
}
