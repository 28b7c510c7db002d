/*
 * Draws and drives a video player's on-screen controls for portrait or landscape, on top of
 * DefaultControlLayer. createControlView inflates both layouts, shows the one matching isPortrait
 * and binds listeners to its views only; the player's lifecycle callbacks then refresh the icons,
 * the seek bar and the quality and subtitle state. Chapter navigation uses videoTracks, whose
 * start times and durations are in seconds like the seek bar, while the player works in
 * milliseconds. setVideoTracks, setRewindDuration and setIsBackgroundPlayback must be called
 * before playback starts, because onVideoPlayerStarted reads their values. isShowController,
 * isShowPopupSetting and mRunnable are shared by the listeners that show and hide the controls and
 * the settings popup.
 */
package com.elvotro.player

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.mediarouter.app.MediaRouteButton
import com.elvotro.MainActivity
import com.elvotro.R
import com.valrebex.player.core.VimeoVideoPlayer
import com.valrebex.player.layer.DefaultControlLayer
import java.util.concurrent.TimeUnit

class CustomControlLayer(
        player: VimeoVideoPlayer,
        private val mainActivity: MainActivity,
        private var isPortrait: Boolean
) : DefaultControlLayer(player) {

    /**
     * Asset path of the font applied to the time labels, the skip buttons and the settings texts
     * in initViews.
     */
    private val customFont = "fonts/AvenirLTCom-Light.ttf"
    /**
     * Runs the delayed popup hides; its pending runnable is cancelled through mRunnable.
     */
    private val handlerDelayed = Handler()
    /**
     * Only the most recently scheduled popup hide is kept here, so removeCallbacks cancels that
     * one alone.
     */
    private var mRunnable: Runnable? = null
    private var playControllerListener: PlayControlsListener? = null

    private var portraitLayout: View? = null
    private var landscapeLayout: View? = null
    private var videoTracks: List<TrackVideo>? = null
    /**
     * Skip length in seconds for the forward and rewind buttons, which also show it as their
     * label.
     */
    private var rewindDuration: Int = 0
    /**
     * Last flags passed to setControlUIVisibility, kept so they can be applied once the views
     * exist.
     */
    private var hideFlags: Int = 0

    private var isShowPopupSetting: Boolean = false
    /**
     * True while the controls are shown; containerClicked reads it to decide between hiding and
     * showing.
     */
    private var isShowController: Boolean = false
    private var isBackgroundPlayback: Boolean = false

    private var changeBackgroundPlaybackListener: ChangeBackgroundPlaybackListener? = null

    private var playPauseButton: ImageView? = null
    private var currentTime: TextView? = null
    private var totalTime: TextView? = null
    private var seekBar: CustomSeekBar? = null
    private var fullscreenButton: ImageView? = null
    private var mediaRouteButton: MediaRouteButton? = null
    private var forwardButton: Button? = null
    private var rewindButton: Button? = null
    private var settingButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var prevButton: ImageView? = null
    private var subtitlesButton: ImageView? = null
    private var qualityButton: LinearLayout? = null
    private var groupQualityLayout: LinearLayout? = null
    private var playbackSwitch: SwitchCompat? = null
    private var settingLayout: LinearLayout? = null
    private var titleQuality: TextView? = null
    private var valueQuality: TextView? = null

    /**
     * Factor from seconds to milliseconds, used on track start times and the skip length.
     */
    private val MILLISECONDS = 1000
    /**
     * Window in seconds after a track's start within which "previous" goes to the previous track.
     */
    private val TIME_VIEW = 2

    /**
     * Saves the background playback choice in the activity, tells the listener and, when casting,
     * closes the popup one second later.
     */
    private val switchCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { _, isChecked ->
                Log.d("onCheckedChanged", "isChecked: $isChecked")
                mainActivity.setBackgroundPlayback(isChecked)
                changeBackgroundPlaybackListener?.onChange(isChecked)
                tickle(1000)
                player.castManager?.let {
                    if (it.isConnected) {
                        hidePopupSettingDelayed(1)
                    }
                }
            }

    /**
     * Opens a single-choice dialog of qualities sorted in descending string order and cancels any
     * pending popup hide while it is open.
     */
    private val qualityClickListener = View.OnClickListener {
        tickle(-1)
        if (mRunnable != null) {
            handlerDelayed.removeCallbacks(mRunnable!!)
        }

        val builder = AlertDialog.Builder(player.context)

        val selectedVideoQualityIndex = player.selectedVideoQualityIndex
        val itemsQuality: Array<String> = player.videoQualityOptions
        // The player's index of each row, reordered with the rows.
        val playerIndexes = itemsQuality.indices.toMutableList()
        // Selection sort in descending lexicographic order. With ["360p","1080p","720p"] and
        // indexes [0,1,2], the result is ["720p","360p","1080p"] with [2,0,1], so a selected
        // player index of 1 checks row 2.
        for (i in 0 until itemsQuality.size - 1) {
            // The rename runs on position i as it is visited, before the inner comparisons for
            // that position.
            itemsQuality[i] = if (itemsQuality[i] == "adaptive") "Auto" else itemsQuality[i]
            for (j in i + 1 until itemsQuality.size) {
                if (itemsQuality[j].compareTo(itemsQuality[i]) > 0) {
                    val temp = itemsQuality[i]
                    itemsQuality[i] = itemsQuality[j]
                    itemsQuality[j] = temp
                    java.util.Collections.swap(playerIndexes, i, j)
                }
            }
        }
        // The checked row and the index handed back are mapped between the sorted rows and the
        // player's order.
        builder.setSingleChoiceItems(itemsQuality, playerIndexes.indexOf(selectedVideoQualityIndex)) { dialog, which ->
            player.setSelectedVideoQuality(playerIndexes[which])
            // Label is taken from the sorted rows, so it matches the row the user tapped.
            valueQuality?.text = itemsQuality[which]
            val handler = Handler()
            // The 200 ms delay keeps the checked row visible briefly before the dialog closes.
            handler.postDelayed({
                run {
                    dialog.dismiss()
                }
            }, 200)
        }
        // Runs however the dialog closes, restarting the controls timer and, when casting, closing
        // the popup after one second.
        builder.setOnDismissListener {
            tickle(1000)
            player.castManager?.let {
                if (it.isConnected) {
                    hidePopupSettingDelayed(1)
                }
            }
        }
        // create and show the alert dialog
        builder.show()
    }

    private val playPauseListener = View.OnClickListener {
        tickle()
        if (player.isPlaying) {
            player.pause()
        } else {
            player.play()
        }
    }

    /**
     * Acts only when both a finished previous track and a current track are found for the
     * position; otherwise the tap does nothing.
     */
    private val prevListener = View.OnClickListener {
        val prevTrack = getPrevTrack()
        val currentTrack = getCurrentTrack()

        if (prevTrack != null && currentTrack != null) {
            val currentTime = TimeUnit.MILLISECONDS.toSeconds(player.currentTimecode).toInt()
            // Within the first two seconds of the current track, the control jumps to the previous
            // track. Otherwise it restarts the current one. With a track starting at 60s, a
            // position of 61s goes to the previous track's start and 65s goes to 60s.
            val nextTimeSecond = if (currentTime < currentTrack.startTime + TIME_VIEW) {
                prevTrack.startTime
            } else {
                currentTrack.startTime
            }
            // Start times are in seconds, so a start of 60 becomes a seek to 60,000 ms.
            val timePosition = (nextTimeSecond * MILLISECONDS).toLong()
            player.seekToTime(timePosition)
            // Qualified with this so it reaches the field; the local currentTime holds the
            // position in seconds.
            this.currentTime?.text = stringForTime(timePosition)
            seekBar?.progress = TimeUnit.MILLISECONDS.toSeconds(timePosition).toInt()
            handleDisableButton()
            playControllerListener?.onVideoPlayerPressPrevious()
        }
    }

    /**
     * Seeks to the first track in list order that starts after the current second and updates the
     * time label and seek bar at once.
     */
    private val nextListener = View.OnClickListener {
        val nextTrack = getNextTrack()
        if (nextTrack != null) {
            val timePosition = (nextTrack.startTime * MILLISECONDS).toLong()
            player.seekToTime(timePosition)
            this.currentTime?.text = stringForTime(timePosition)
            seekBar?.progress = TimeUnit.MILLISECONDS.toSeconds(timePosition).toInt()
            // The position is passed only so that the previous button is enabled from getPrevTrack
            // rather than unconditionally.
            handleDisableButton(timePosition)
            playControllerListener?.onVideoPlayerPressNext()
        }
    }

    private val chromeCastListener = View.OnClickListener {
        playControllerListener?.onVideoPlayerPressChromeCast()
    }

    /**
     * Adds the skip length to the position; with rewindDuration 10 and a position of 42,000 ms it
     * seeks to 52,000 ms.
     */
    private val forwardListener = View.OnClickListener {
        val timePosition = player.currentTimecode + rewindDuration * MILLISECONDS
        player.seekToTime(timePosition)
        currentTime?.text = stringForTime(timePosition)
        seekBar?.progress = TimeUnit.MILLISECONDS.toSeconds(timePosition).toInt()
        handleDisableButton()
    }

    private val rewindListener = View.OnClickListener {

        // Clamps at the start: with rewindDuration 10, a position of 4,000 ms seeks to 0 and
        // 25,000 ms seeks to 15,000 ms.
        val timePosition = if (player.currentTimecode < rewindDuration * MILLISECONDS) {
            0L
        } else {
            player.currentTimecode - rewindDuration * MILLISECONDS
        }
        player.seekToTime(timePosition)
        currentTime?.text = stringForTime(timePosition)
        seekBar?.progress = TimeUnit.MILLISECONDS.toSeconds(timePosition).toInt()
        handleDisableButton()
    }

    private val fullscreenListener = View.OnClickListener {
        player.toggleFullscreen()
        tickle()
    }

    /**
     * Toggles the settings popup; on open it cancels a pending hide and keeps the controls up,
     * and, when casting, schedules the popup to close after five seconds.
     */
    private val settingListener = View.OnClickListener {
        if (isShowPopupSetting) {
            hidePopupSetting()
            tickle()
        } else {
            showPopupSetting()
            tickle(5000)
            if (mRunnable != null) {
                handlerDelayed.removeCallbacks(mRunnable!!)
            }
            player.castManager?.let {
                if (it.isConnected) {
                    hidePopupSettingDelayed(5)
                }
            }
        }
    }

    private val subtitlesPressed = View.OnClickListener {
        tickle()
        // Without playback info or a subtitle list the tap only refreshes the controls timer.
        val playbackInfo = player.playbackInfo ?: return@OnClickListener
        val subtitles = playbackInfo.subtitles ?: return@OnClickListener

        val builder = AlertDialog.Builder(player.context)

        // Matches the selected track by name, so -1 when nothing is selected or no name matches.
        val index = subtitles.indexOfFirst { it.name == player.selectedTextTrack?.name }
        val array = mutableListOf<String>()
        array.add("None")
        array += subtitles.map { it.name }

        // Row 0 is "None", so every subtitle is shifted by one; a missing selection (-1) checks
        // row 0.
        builder.setSingleChoiceItems(array.toTypedArray(), index + 1) { dialog, which ->
            val lang = if (which == 0) null else subtitles[which - 1]?.id
            player.setSelectedTextTrackId(lang)
            val handler = Handler()
            handler.postDelayed({
                run {
                    // Runs after the delay, so the button state reflects the track the player
                    // reports at that moment.
                    subtitlesButton?.isSelected = player.selectedTextTrack != null
                    dialog.dismiss()
                }
            }, 200)
        }.show()
    }

    /**
     * Toggles the controls: hides them when shown, otherwise tickle is called, as the tap
     * listeners do to bring the controls up.
     */
    private val containerClicked = View.OnClickListener {
        if (isShowController) {
            hide()
        } else {
            tickle()
        }
    }

    /**
     * Seek bar progress is in whole seconds; only user drags seek, converting back to
     * milliseconds.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progressInSecs: Int, fromUser: Boolean) {
            if (fromUser) {
                val position = TimeUnit.SECONDS.toMillis(progressInSecs.toLong())
                player.seekToTime(position)
                seekBar.progress = progressInSecs
                currentTime?.text = stringForTime(position)
                handleDisableButton()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            tickle(-1)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            if (player.isPlaying) {
                tickle()
            }
        }
    }

    /**
     * Gives the player a full-size clickable container whose taps toggle the controls.
     */
    init {
        val inflater = LayoutInflater.from(player.context)
        player.customAdControlsContainer = createAdsControlView(inflater)
    }

    private fun createAdsControlView(inflater: LayoutInflater): FrameLayout {
        val view = FrameLayout(inflater.context)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        view.layoutParams = params
        view.isClickable = true
        view.isFocusable = true
        view.setOnClickListener(containerClicked)
        return view
    }

    /**
     * Both orientation layouts are inflated, and onOrientationChanged must run before initViews so
     * the visible layout is the one whose views get bound.
     */
    override fun createControlView(inflater: LayoutInflater, container: FrameLayout): View {
        val view = inflater.inflate(R.layout.custom_control_layer, container, false)
        portraitLayout = view.findViewById(R.id.portrait_controller_layout)
        landscapeLayout = view.findViewById(R.id.landscape_controller_layout)
        onOrientationChanged(isPortrait)
        initViews()
        return view
    }

    /**
     * Binds views from the layout for the current orientation only; views in the other layout get
     * no listeners.
     */
    private fun initViews() {
        val view = if (isPortrait) portraitLayout else landscapeLayout
        this.playPauseButton = view?.findViewById(R.id.video_action_button)
        this.prevButton = view?.findViewById(R.id.prev_action_button)
        this.nextButton = view?.findViewById(R.id.next_action_button)
        this.fullscreenButton = view?.findViewById(R.id.fullscreen_button)
        this.settingButton = view?.findViewById(R.id.setting_action_button)
        this.forwardButton = view?.findViewById(R.id.forward_action_button)
        this.rewindButton = view?.findViewById(R.id.rewind_action_button)
        this.currentTime = view?.findViewById(R.id.video_current_time)
        this.totalTime = view?.findViewById(R.id.video_total_time)
        this.titleQuality = view?.findViewById(R.id.setting_title_quality)
        this.valueQuality = view?.findViewById(R.id.setting_value_quality)
        this.seekBar = view?.findViewById(R.id.custom_video_seek_bar)
        this.mediaRouteButton = view?.findViewById(R.id.media_route_button)

        this.playbackSwitch = view?.findViewById(R.id.setting_playback_switch)
        this.qualityButton = view?.findViewById(R.id.quality_button)
        this.settingLayout = view?.findViewById(R.id.setting_popup_layout)
        this.groupQualityLayout = view?.findViewById(R.id.group_quality_layout)
        subtitlesButton = view?.findViewById(R.id.subtitles_button)
        subtitlesButton?.setOnClickListener(subtitlesPressed)

        qualityButton?.setOnClickListener(qualityClickListener)
        playbackSwitch?.setOnCheckedChangeListener(switchCheckedChangeListener)
        seekBar?.setOnSeekBarChangeListener(seekBarListener)

        playPauseButton?.setOnClickListener(playPauseListener)
        prevButton?.setOnClickListener(prevListener)
        nextButton?.setOnClickListener(nextListener)
        mediaRouteButton?.setOnClickListener(chromeCastListener)
        forwardButton?.setOnClickListener(forwardListener)
        rewindButton?.setOnClickListener(rewindListener)
        fullscreenButton?.setOnClickListener(fullscreenListener)
        settingButton?.setOnClickListener(settingListener)

        // Apply flags that may have been set before the views existed
        setControlUIVisibility(hideFlags)

        // Icons are set from the player's current state because the views can be created after
        // playback has started.
        val resId = if (player.isPlaying) R.drawable.ic_pause else R.drawable.ic_play
        playPauseButton?.setImageResource(resId)

        val resIdFullscreen = if (player.isFullscreen) R.drawable.ic_smallscreen else R.drawable.ic_fullscreen
        fullscreenButton?.setImageResource(resIdFullscreen)
        val typeface = Typeface.createFromAsset(player.context.applicationContext.assets, customFont)
        rewindButton?.typeface = typeface
        forwardButton?.typeface = typeface
        currentTime?.typeface = typeface
        totalTime?.typeface = typeface
        titleQuality?.typeface = typeface
        valueQuality?.typeface = typeface
        playbackSwitch?.typeface = typeface

        // Reflects the value given through setIsBackgroundPlayback; the switch listener is already
        // attached at this point.
        playbackSwitch?.isChecked = isBackgroundPlayback

        valueQuality?.background = null
        val castManager = player.castManager

        if (castManager != null) {
            // Without a cast manager the route button is hidden rather than left without setup.
            castManager.setUpMediaRouteButton(mediaRouteButton)
        } else {
            mediaRouteButton?.visibility = View.GONE
        }
    }

    /**
     * Keeps the controls invisible and shows buffering until playback starts; a null subtitle list
     * counts as not empty, so the button stays visible.
     */
    override fun onVideoLoaded() {
        controlView.visibility = View.INVISIBLE
        val isSubsDisabled: Boolean = player.playbackInfo?.subtitles?.isEmpty() ?: false

        if (isSubsDisabled) {
            subtitlesButton?.visibility = View.GONE
        } else {
            subtitlesButton?.isSelected = player.selectedTextTrack != null
        }
        showBufferingView()
    }

    /**
     * Shows the controls, labels the skip buttons and the quality, registers the player with the
     * activity and lays out the seek bar for the video's length.
     */
    override fun onVideoPlayerStarted() {
        hideBufferingView()
        controlView.visibility = View.VISIBLE
        playPauseButton?.setImageResource(R.drawable.ic_pause)
        playbackSwitch?.isChecked = isBackgroundPlayback
        rewindButton?.text = rewindDuration.toString()
        forwardButton?.text = rewindDuration.toString()
        val videoQualityOptions = player.videoQualityOptions
        // An empty list or "UNKNOWN" as first entry hides the whole quality group; otherwise the
        // first option is shown as the current quality.
        if (videoQualityOptions.isNotEmpty()
                && videoQualityOptions[0] != "UNKNOWN") {
            val quality = if (videoQualityOptions[0] == "adaptive") "Auto" else videoQualityOptions[0]
            valueQuality?.text = quality

            valueQuality?.let { it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        } else {
            groupQualityLayout?.visibility = View.GONE
        }

        mainActivity.setVimeoVideoPlayer(player)

        tickle()

        handleDisableButton()
        val timePosition = TimeUnit.MILLISECONDS.toSeconds(player.currentTimecode).toInt()

        // Check video duration
        val totalDurationSec = TimeUnit.MILLISECONDS.toSeconds(player.videoDuration).toInt()
        // The duration is truncated to whole seconds, so a video shorter than one second falls
        // into the no-duration branch.
        if (totalDurationSec > 0) {
            controlView.visibility = View.VISIBLE
            hideBufferingView()
            playPauseButton?.setImageResource(R.drawable.ic_pause)
            currentTime?.text = stringForTime(player.currentTimecode)
            totalTime?.text = stringForTime(player.videoDuration)
            seekBar?.visibility = View.VISIBLE
            seekBar?.max = totalDurationSec
            seekBar?.progress = timePosition
            // Track start times become dots on the seek bar; they share its seconds scale because
            // max is the duration in seconds.
            if (!videoTracks.isNullOrEmpty()) {
                val dots = getDotsTrack(videoTracks)
                seekBar?.setDots(dots)
            }
        } else {
            // No known duration: hide the seek bar and the times
            seekBar?.visibility = View.INVISIBLE
            totalTime?.text = ""
            currentTime?.text = ""
        }
    }

    override fun onVideoPlayerPaused() {
        playPauseButton?.setImageResource(R.drawable.ic_play)
    }

    override fun onVideoPlayerResumed() {
        playPauseButton?.setImageResource(R.drawable.ic_pause)
    }

    override fun onVideoPlayerFinished() {
        playPauseButton?.setImageResource(R.drawable.ic_play)
    }

    override fun onVideoPlayerError(exception: Exception) {
        playPauseButton?.setImageResource(R.drawable.ic_play)
    }

    /**
     * Posts to the seek bar's thread and reads the player's position when the post runs, not the
     * passed value.
     */
    override fun onVideoPlayerProgress(currentTimecode: Long) {
        seekBar?.post {
            seekBar?.progress = TimeUnit.MILLISECONDS.toSeconds(player.currentTimecode).toInt()
            currentTime?.text = stringForTime(player.currentTimecode)
        }
    }

    /**
     * An ad tap is handled exactly like a tap on the ad container.
     */
    override fun onVideoPlayerAdTapped() {
        containerClicked.onClick(player.customAdControlsContainer)
    }

    /**
     * State and the popup are only reset while the ad container is clickable; otherwise just the
     * base hide runs.
     */
    override fun hide() {
        super.hide()
        if (player.customAdControlsContainer.isClickable) {
            isShowController = false
            hidePopupSetting()
            playControllerListener?.onVideoPlayerWillHideControls()
        }
    }

    override fun show() {
        super.show()
        isShowController = true
        playControllerListener?.onVideoPlayerWillShowControls()
    }

    /**
     * Each bit hides one control: 1 play/pause, 2 current time, 4 total time, 8 the seek bar's
     * parent, 16 fullscreen; the seek bar uses INVISIBLE so its space stays reserved.
     */
    override fun setControlUIVisibility(flags: Int) {
        this.hideFlags = flags
        // Before createControlView the flags are only stored; initViews applies them later.
        if (controlView == null) return
        checkFlag(playPauseButton, 1, View.GONE)
        checkFlag(currentTime, 2, View.GONE)
        checkFlag(totalTime, 4, View.GONE)
        checkFlag(seekBar?.parent as View, 8, View.INVISIBLE)
        checkFlag(fullscreenButton, 16, View.GONE)
    }

    override fun onFullscreenStateChanged(isFullscreen: Boolean) {
        fullscreenButton?.setImageResource(if (isFullscreen) R.drawable.ic_smallscreen else R.drawable.ic_fullscreen)
    }

    /**
     * Public seek that keeps the time label, seek bar and button states in step with the player.
     */
    fun seekToTime(timePosition: Long) {
        player.seekToTime(timePosition)
        currentTime?.text = stringForTime(timePosition)
        seekBar?.progress = TimeUnit.MILLISECONDS.toSeconds(timePosition).toInt()
        handleDisableButton()
    }

    /**
     * Both values in seconds; with current 95, rewindDuration 10 and duration 100, 105 >= 100 so
     * forward is disabled.
     */
    private fun isLastForward(currentTime: Int, duration: Int): Boolean {
        val timeForward = currentTime + rewindDuration
        return timeForward >= duration
    }

    private fun isLastRewind(currentTime: Int): Boolean {
        val timeRewind = currentTime - rewindDuration

        return timeRewind <= 0
    }

    /**
     * Returns track start times in seconds in list order, or an empty array when tracks is null.
     */
    private fun getDotsTrack(tracks: List<TrackVideo>?): IntArray {
        val totalTracks = tracks?.size ?: 0
        val arrayDots = IntArray(totalTracks)

        for (i in 0 until totalTracks) {
            val startTime = tracks?.get(i)?.startTime ?: 0
            arrayDots[i] = startTime
        }
        return arrayDots
    }

    /**
     * Returns the first track in list order starting strictly after the current second; with
     * tracks in ascending start order this is the nearest following one.
     */
    private fun getNextTrack(): TrackVideo? {
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(player.currentTimecode).toInt()

        if (!videoTracks.isNullOrEmpty()) {
            for (i in 0 until (videoTracks?.size ?: 0)) {
                if (currentTime < videoTracks!![i].startTime) {

                    return videoTracks!![i]
                }
            }
        }
        return null
    }

    private fun getCurrentTrack(): TrackVideo? {
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(player.currentTimecode).toInt()
        if (!videoTracks.isNullOrEmpty()) {
            for (i in 0 until (videoTracks?.size ?: 0)) {
                // A track is current from its startTime up to, not including, its end.
                if (currentTime >= videoTracks!![i].startTime) {
                    if (currentTime < videoTracks!![i].startTime + videoTracks!![i].duration) {
                        return videoTracks!![i]
                    }
                }
            }
        }

        return null
    }

    /**
     * Scans from the end and returns the last listed track that ended at or before the current
     * second; a track ending exactly now counts as previous.
     */
    private fun getPrevTrack(): TrackVideo? {
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(player.currentTimecode).toInt()
        if (!videoTracks.isNullOrEmpty()) {
            for (i in (videoTracks?.size ?: 0) - 1 downTo 0) {
                if (currentTime >= videoTracks!![i].startTime + videoTracks!![i].duration) {
                    return videoTracks!![i]
                }
            }
        }
        return null
    }

    /**
     * Only whether nextTime is passed matters, never its value: without it the previous button is
     * always enabled, with it the button follows getPrevTrack.
     */
    private fun handleDisableButton(vararg nextTime: Long) {
        val time: Int = TimeUnit.MILLISECONDS.toSeconds(player.currentTimecode).toInt()

        val totalDurationSec = TimeUnit.MILLISECONDS.toSeconds(player.videoDuration).toInt()
        forwardButton?.isEnabled = !isLastForward(time, totalDurationSec)
        nextButton?.isEnabled = getNextTrack() != null
        if (nextTime.isEmpty()) {
            prevButton?.isEnabled = true
        } else {
            prevButton?.isEnabled = getPrevTrack() != null
        }
    }

    /**
     * Each call posts a new runnable and overwrites mRunnable, so an earlier pending hide is no
     * longer reachable for cancellation.
     */
    private fun hidePopupSettingDelayed(secondsDelay: Int) {
        val r = Runnable {
            run {
                hidePopupSetting()
            }
        }
        handlerDelayed.postDelayed(
                r,
                (secondsDelay * MILLISECONDS).toLong()
        )
        mRunnable = r
    }

    /**
     * Resets the popup flag and icon together so settingListener's toggle stays in step with what
     * is shown.
     */
    private fun hidePopupSetting() {
        settingLayout?.visibility = View.INVISIBLE
        isShowPopupSetting = false
        settingButton?.setImageResource(R.mipmap.setting)
    }

    private fun showPopupSetting() {
        settingLayout?.visibility = View.VISIBLE
        isShowPopupSetting = true
        settingButton?.setImageResource(R.mipmap.setting_active)
    }

    /**
     * Needed before onVideoPlayerStarted for the seek bar dots; the navigation listeners read it
     * on every tap.
     */
    fun setVideoTracks(tracks: List<TrackVideo>?) {
        videoTracks = tracks
    }

    /**
     * Value is in seconds and becomes the skip buttons' label in onVideoPlayerStarted.
     */
    fun setRewindDuration(rewindDuration: Int) {
        this.rewindDuration = rewindDuration
    }

    fun setIsBackgroundPlayback(isBackgroundPlayback: Boolean) {
        this.isBackgroundPlayback = isBackgroundPlayback
    }

    fun setChangeBackgroundPlaybackListener(changeBackgroundPlaybackListener: ChangeBackgroundPlaybackListener?) {
        this.changeBackgroundPlaybackListener = changeBackgroundPlaybackListener
    }

    fun setPlayControllerListener(playControllerListener: PlayControlsListener?) {
        this.playControllerListener = playControllerListener
    }

    /**
     * Shows exactly one of the two inflated layouts and stores the orientation that initViews uses
     * to pick its views.
     */
    private fun onOrientationChanged(isPortrait: Boolean) {
        this.isPortrait = isPortrait
        if (isPortrait) {
            portraitLayout?.visibility = View.VISIBLE
            landscapeLayout?.visibility = View.GONE
        } else {
            portraitLayout?.visibility = View.GONE
            landscapeLayout?.visibility = View.VISIBLE
        }
    }

    companion object {
        private val TAG = CustomControlLayer::class.java.name
    }
}
