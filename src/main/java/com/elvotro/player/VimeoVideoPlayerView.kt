/*
 * Hosts a VimeoVideoPlayer inside a React Native view and plays either a video described on the
 * device (a quality list plus optional ad and thumbnail URLs) or a video fetched by id through the
 * shared VHXClient. Configuration arrives through setters that mostly store values in fields, and
 * initPlayer reads those fields when the view is first attached. For VHX playback, the access
 * token or API key setters initialise VHXClient, loadVhxVideoInfo requests the video info, and
 * vhxFetchListener turns the result into a PlaybackInfo, loads it and starts playback. The player
 * part of play, pause, stop and seek is posted to the current MainActivity's UI thread and is
 * skipped when there is no activity.
 */
package com.elvotro.player

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.elvotro.MainActivity
import com.valrebex.player.chromecast.CastManager
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.VideoQuality
import com.valrebex.player.core.VimeoVideoPlayer
import com.valrebex.player.core.VimeoVideoPlayerAdListener
import com.valrebex.player.core.VimeoVideoPlayerListener
import com.valrebex.player.vhx.FetchListener
import com.valrebex.player.vhx.VHXClient
import com.valrebex.player.vhx.model.VHXVideoInfo
import java.net.InetAddress
import java.util.HashMap

/**
 * Also acts as the VHXClient token refresher; fullScreenBehaviorListener is passed on to
 * CustomFullscreenBehavior when the player is built.
 */
class VimeoVideoPlayerView(context: ThemedReactContext, private val fullScreenBehaviorListener: CustomFullscreenBehavior.FullScreenBehaviorListener) : FrameLayout(context), VHXClient.TokenRefresher {
    /**
     * Created in initPlayer only when a MainActivity is available, so the setters that forward to
     * it check for null and keep their value in a field for initPlayer to apply later.
     */
    private var controlLayer: CustomControlLayer? = null
    /**
     * Non-null from the first attachment until clearPlayer; every use checks for null first.
     */
    private var videoPlayer: VimeoVideoPlayer? = null

    /**
     * Video player events listener
     */
    private var vimeoVideoPlayerListener: VimeoVideoPlayerListener? = null

    /**
     * Video show play ads listener
     */
    private var vimeoVideoPlayerAdListener: VimeoVideoPlayerAdListener? = null

    /**
     * Vhx video load result listener
     */
    private var vhxVideoPlayListener: VhxVideoPlayListener? = null

    /**
     * Listener for play controls
     */
    private var playControllerListener: PlayControlsListener? = null

    /**
     * Listener for background playback
     */
    private var changeBackgroundPlaybackListener: ChangeBackgroundPlaybackListener? = null

    /**
     * Ad tag url
     */
    private var adUrl: String? = null
    private var thumbUrl: String? = null
    /**
     * The first entry is used as the starting quality both in startPlay and in the local branch of
     * onSuccess.
     */
    private var videoQualities: List<VideoQuality>? = null
    /**
     * Read once during construction from MainActivity; stays null if no MainActivity was current
     * at that moment.
     */
    private val castManager: CastManager?
    private var vhxCustomerId: String? = null
    private var vhxApikey: String? = null
    private var vhxAccessToken: String? = null
    /**
     * Stays 0 until setVhxVideoId is called; loadVhxVideoInfo sends whatever value is stored.
     */
    private var vhxVideoId: Long = 0
    private var isBackgroundPlayback = false
    /**
     * When true, onSuccess ignores the fetched VHX info and plays videoQualities instead.
     */
    private var isOpenVideoLocal = false
    private var rewindDuration = 0
    private var videoTracks: List<TrackVideo>? = null

    /**
     * Vhx video info listener
     */
    private val vhxFetchListener: FetchListener<VHXVideoInfo> = object : FetchListener<VHXVideoInfo> {
        // Sets the analytics parameters, picks a PlaybackInfo source based on isOpenVideoLocal,
        // loads it and then starts playback.
        override fun onSuccess(vhxVideoInfo: VHXVideoInfo) {
            val extraParameters = HashMap<String, Any>()
            // A fixed platform_id of 0 is sent with the analytics parameters before any video is
            // loaded.
            extraParameters["platform_id"] = 0
            // set extra analytics parameters
            if (videoPlayer != null) {
                videoPlayer!!.setExtraAnalyticsParameters(extraParameters)
            }
            // The ad url goes into this builder as a user ad param; the local branch builds its
            // own PlaybackInfo and sets the ad url again through setAdsUrl.
            val playbackInfoBuilder = vhxVideoInfo.playbackInfoBuilder
            if (adUrl != null) {
                val userAdParameters = HashMap<String, String>()
                userAdParameters["url"] = adUrl!!
                playbackInfoBuilder.setUserAdParams(userAdParameters)
            }
            // For example, with the flag set and two qualities, the player loads the first
            // quality, and vhxVideoPlayListener is not told about the fetched duration; with no
            // qualities stored nothing is loaded, but startPlayback still runs.
            if (isOpenVideoLocal) {
                val vq = videoQualities
                if (vq != null) {
                    val playInfoBuilder = PlaybackInfo.Builder(vq, vq[0]).setVideoTitle("Sample Video")
                    if (adUrl != null) {
                        playInfoBuilder.setAdsUrl(adUrl)
                    }
                    if (thumbUrl != null) {
                        playInfoBuilder.setVideoThumbnail(thumbUrl)
                    }
                    if (videoPlayer != null) {
                        videoPlayer!!.loadVideo(playInfoBuilder.build())
                    }
                }
            } else {
                if (videoPlayer != null) {
                    videoPlayer!!.loadVideo(playbackInfoBuilder.build())
                }
                if (vhxVideoPlayListener != null) {
                    // Reports the duration from the fetched info, after the video has been handed
                    // to the player.
                    vhxVideoPlayListener!!.onSuccess(vhxVideoInfo.getDuration())
                }
            }
            if (videoPlayer != null) {
                videoPlayer!!.startPlayback()
            }
        }

        // Only logs the error and forwards it; the player is left as it was.
        override fun onFailure(throwable: Throwable) {
            Log.d(TAG, "onFailure: " + throwable.message)
            if (vhxVideoPlayListener != null) {
                vhxVideoPlayListener!!.onFailure(throwable)
            }
        }
    }

    /**
     * Computed again on each read from the React context's current activity, so it can become null
     * once the activity is gone.
     */
    private val mainActivity: MainActivity?
        get() {
            val ctx = context as ThemedReactContext
            return ctx.currentActivity as MainActivity?
        }

    init {
        castManager = mainActivity?.castManager
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The player is built only once the view is attached, and kept when the view is attached
        // again. Listeners, control settings and the cast manager must therefore be set before
        // attachment. Listeners set later are never registered with the player.
        if (videoPlayer == null) {
            initPlayer(context)
        }
    }

    /**
     * Registers the listeners and cast manager that were stored before attachment, then builds the
     * control layer and fullscreen behaviour.
     */
    private fun initPlayer(context: Context) {
        videoPlayer = VimeoVideoPlayer(context, this)
        if (castManager != null) {
            Log.d(TAG, "Set cast manager")
            videoPlayer!!.setCastManager(castManager)
        }
        // listen for ad events
        if (vimeoVideoPlayerAdListener != null) {
            videoPlayer!!.addVideoPlayerAdListener(vimeoVideoPlayerAdListener!!)
        }

        // listen for playback events
        if (vimeoVideoPlayerListener != null) {
            videoPlayer!!.addVideoPlayerListener(vimeoVideoPlayerListener!!)
        }
        // Without a MainActivity the player gets no control layer and no fullscreen behaviour, and
        // seekToTime then has nothing to act on.
        if (mainActivity != null) {
            controlLayer = CustomControlLayer(videoPlayer!!, mainActivity!!, true)
            controlLayer!!.setPlayControllerListener(playControllerListener)
            videoPlayer!!.setControlLayer(controlLayer)
            // Pushes the values stored by setters that ran before attachment into the new layer.
            controlLayer!!.setRewindDuration(rewindDuration)
            controlLayer!!.setVideoTracks(videoTracks)
            controlLayer!!.setIsBackgroundPlayback(isBackgroundPlayback)
            controlLayer!!.setChangeBackgroundPlaybackListener(changeBackgroundPlaybackListener)
            val ctx = context as ThemedReactContext
            val currentActivity = ctx.currentActivity
            if (currentActivity != null) {
                videoPlayer!!.setFullscreenBehavior(CustomFullscreenBehavior(currentActivity, fullScreenBehaviorListener))
            }
        } else {
            controlLayer = null
        }
    }

    /**
     * Returns the token last given to setVhxAccessToken; nothing new is fetched here.
     */
    override fun refreshToken(): String? {
        return vhxAccessToken
    }

    fun setPlayControllerListener(playControllerListener: PlayControlsListener?) {
        this.playControllerListener = playControllerListener
    }

    fun setChangeBackgroundPlaybackListener(changeBackgroundPlaybackListener: ChangeBackgroundPlaybackListener?) {
        this.changeBackgroundPlaybackListener = changeBackgroundPlaybackListener
    }

    fun setVideoQualities(videoQualities: List<VideoQuality>?) {
        this.videoQualities = videoQualities
    }

    fun setAdUrl(adUrl: String?) {
        this.adUrl = adUrl
    }

    fun setThumbUrl(thumbUrl: String?) {
        this.thumbUrl = thumbUrl
    }

    /**
     * If VHXClient already exists, a non-empty id is passed to it; otherwise a stored access token
     * is used to initialise the client, and the id is only kept in the field.
     */
    fun setVhxCustomerId(vhxCustomerId: String?) {
        this.vhxCustomerId = vhxCustomerId
        val vhxClient = VHXClient.getInstance()
        if (vhxClient != null) {
            if (vhxCustomerId != null && !TextUtils.isEmpty(vhxCustomerId)) {
                vhxClient.setVhxCustomerId(this.vhxCustomerId)
            }
        } else if (vhxAccessToken != null) {
            VHXClient.initWithAccessToken(vhxAccessToken, true, this)
        }
    }

    /**
     * Same pattern as setVhxCustomerId, but the address is not stored, so it only reaches a client
     * that already exists.
     */
    fun setVhxClientIp(vhxClientIp: String?) {
        val vhxClient = VHXClient.getInstance()
        if (vhxClient != null) {
            if (vhxClientIp != null && !TextUtils.isEmpty(vhxClientIp)) {
                vhxClient.setVhxClientIp(vhxClientIp)
            }
        } else if (vhxAccessToken != null) {
            VHXClient.initWithAccessToken(vhxAccessToken, true, this)
        }
    }

    /**
     * Each non-empty key initialises VHXClient again with that key.
     */
    fun setVhxApikey(vhxApikey: String?) {
        this.vhxApikey = vhxApikey
        if (vhxApikey != null && !TextUtils.isEmpty(vhxApikey)) {
            VHXClient.initWithApiKey(vhxApikey, true)
        }
    }

    fun setVhxAccessToken(vhxAccessToken: String?) {
        // Stored before the client is initialised, so refreshToken can already return this token
        // to it.
        this.vhxAccessToken = vhxAccessToken
        if (vhxAccessToken != null && !TextUtils.isEmpty(vhxAccessToken)) {
            VHXClient.initWithAccessToken(vhxAccessToken, true, this)
        }
    }

    fun setVhxVideoId(vhxVideoId: Long) {
        this.vhxVideoId = vhxVideoId
    }

    /**
     * Forwarded straight away to the activity and to any existing control layer, and also stored
     * for initPlayer.
     */
    fun setIsBackgroundPlayback(backgroundPlayback: Boolean) {
        isBackgroundPlayback = backgroundPlayback
        if (mainActivity != null) {
            mainActivity!!.setBackgroundPlayback(backgroundPlayback)
        }
        if (controlLayer != null) {
            controlLayer!!.setIsBackgroundPlayback(backgroundPlayback)
        }
    }

    fun setIsOpenVideoLocal(openVideoLocal: Boolean) {
        isOpenVideoLocal = openVideoLocal
    }

    private val isInternetAvailable: Boolean
        get() {
            try {
                val ipAddress = InetAddress.getByName("google.com")
                return ipAddress.isReachable(1000)
            } catch (ignored: Exception) {
            }
            return false
        }

    /**
     * Builds a PlaybackInfo from the stored qualities, ad url and thumbnail, loads it into the
     * player and starts playback.
     */
    fun startPlay() {
        val vimeoVideoQualities = videoQualities
        val playInfoBuilder: PlaybackInfo.Builder? = if (vimeoVideoQualities != null) {
            PlaybackInfo.Builder(vimeoVideoQualities, vimeoVideoQualities[0])
                    .setVideoTitle("Sample Video")
        } else {
            null
        }
        if (adUrl != null && playInfoBuilder != null) {
            playInfoBuilder.setAdsUrl(adUrl)
        }
        if (thumbUrl != null && playInfoBuilder != null) {
            playInfoBuilder.setVideoThumbnail(thumbUrl)
        }
        // Nothing is loaded when no qualities are stored or build returns null.
        playInfoBuilder?.let {
            val playbackInfo = it.build()
            playbackInfo?.let {
                if (videoPlayer != null) {
                    videoPlayer!!.loadVideo(playbackInfo)
                }
            }
        }
        // Runs even when no new video was loaded, so playback resumes whatever the player already
        // holds.
        if (videoPlayer != null) {
            videoPlayer!!.startPlayback()
        }
    }

    /**
     * Only starts playback; the VHX video is loaded earlier, when vhxFetchListener receives the
     * fetched info.
     */
    fun startVhxVideo() {
        if (videoPlayer != null) {
            videoPlayer!!.startPlayback()
        }
    }

    /**
     * Does nothing while VHXClient has not been initialised; the result arrives later in
     * vhxFetchListener.
     */
    fun loadVhxVideoInfo() {
        val vhxClient = VHXClient.getInstance()
        vhxClient?.loadVHXVideoInfo(vhxVideoId, vhxFetchListener)
    }

    fun setVhxVideoPlayListener(vhxVideoPlayListener: VhxVideoPlayListener?) {
        this.vhxVideoPlayListener = vhxVideoPlayListener
    }

    fun setVimeoVideoPlayerListener(vimeoVideoPlayerListener: VimeoVideoPlayerListener?) {
        this.vimeoVideoPlayerListener = vimeoVideoPlayerListener
    }

    fun setVimeoVideoPlayerAdListener(vimeoVideoPlayerAdListener: VimeoVideoPlayerAdListener?) {
        this.vimeoVideoPlayerAdListener = vimeoVideoPlayerAdListener
    }

    /**
     * The next attachment builds a new player through onAttachedToWindow, using the listeners
     * stored at that time.
     */
    fun clearPlayer() {
        if (videoPlayer != null) {
            videoPlayer!!.removeVideoPlayer()
        }
        videoPlayer = null
    }

    /**
     * Captures the player at call time and checks its state later on the UI thread; the cast
     * manager is paused right away on the calling thread, even without an activity.
     */
    fun pause() {
        val player = videoPlayer
        if (player != null) {
            val activity: MainActivity? = mainActivity
            activity?.runOnUiThread(Runnable {
                // A casting player is left alone here; the cast session is paused through
                // castManager below.
                if (player.isPlaying() && !player.isCasting) {
                    player.pause()
                }
            })
        }
        if (castManager != null) {
            castManager.pause()
        }
    }

    fun play() {
        val activity: MainActivity? = mainActivity
        // Reads videoPlayer when the UI thread runs the task, unlike pause and stop, which capture
        // it at call time.
        activity?.runOnUiThread(Runnable { if (videoPlayer != null) videoPlayer!!.play() })
    }

    fun stop() {
        val player = videoPlayer
        if (player != null) {
            val activity: MainActivity? = mainActivity
            activity?.runOnUiThread(Runnable {
                // Stop is only requested while the player reports that it is playing.
                if (player.isPlaying()) {
                    player.stop()
                }
            })
        }
    }

    fun seekToTime(timePosition: Long) {
        // Seeking goes through the control layer, so it only works when a MainActivity was
        // available in initPlayer.
        val layer = controlLayer
        if (layer != null) {
            val activity: MainActivity? = mainActivity
            activity?.runOnUiThread(Runnable { layer.seekToTime(timePosition) })
        }
    }

    fun exitFullScreen() {
        // The fullscreen state is checked first, so calling this when not in fullscreen does
        // nothing.
        if (videoPlayer != null && videoPlayer!!.isFullscreen()) {
            videoPlayer!!.exitFullscreen()
        }
    }

    fun enterFullScreen() {
        // Enters fullscreen only when the player is not already in it.
        if (videoPlayer != null && !videoPlayer!!.isFullscreen()) {
            videoPlayer!!.enterFullscreen()
        }
    }

    /**
     * Stored for initPlayer and forwarded to any existing control layer.
     */
    fun setVideoTracks(videoTracks: List<TrackVideo>?) {
        this.videoTracks = videoTracks
        if (controlLayer != null) {
            controlLayer!!.setVideoTracks(videoTracks)
        }
    }

    /**
     * Stored for initPlayer and forwarded to any existing control layer.
     */
    fun setRewindDuration(rewindDuration: Int) {
        this.rewindDuration = rewindDuration
        if (controlLayer != null) {
            controlLayer!!.setRewindDuration(rewindDuration)
        }
    }

    /**
     * Receives the outcome of a VHX video info fetch; onSuccess gets the fetched duration but is
     * not called in local mode.
     */
    interface VhxVideoPlayListener {
        fun onSuccess(duration: Long)
        fun onFailure(throwable: Throwable)
    }

    companion object {
        /**
         * Log tag shared by this view's debug messages.
         */
        val TAG = "VimeoVideoPlayerView"
    }
}
