/*
 * Polls the VHX client for a video's live status until the stream has started or ended, then
 * reports once through observerCallback. start runs the first request on taskThread; each
 * unfinished or failed result sleeps CHECK_INTERVAL on a new thread and polls again, so polling is
 * a chain of short-lived threads. isCanceled, set by stop or a final result, is checked before
 * each request and ends the chain.
 */
package com.valrebex.player.live

import com.valrebex.player.vhx.FetchListener
import com.valrebex.player.vhx.VHXClient
import com.valrebex.player.vhx.model.VHXVideoInfo
import kotlin.concurrent.thread

private const val MAX_RETRIES: Int = 3

private const val CHECK_INTERVAL = 5000L

internal class VHXLiveVideoStatusTask(private val videoInfo: VHXVideoInfo, val observerCallback: (VHXLiveVideoStatusTask.Result) ->  Unit) {
    private var numberOfRetries = 0

    // Polls the video info until the live stream has started or ended, retrying failed requests.
    private fun request() {
        synchronized(isCanceled) {
            if (!isCanceled) {
                VHXClient.getInstance().loadVHXVideoInfo(videoInfo.vhxId, object : FetchListener<VHXVideoInfo> {
                    override fun onSuccess(videoInfo: VHXVideoInfo) {
                        when (videoInfo.liveStatus) {
                            VHXVideoInfo.LiveStatus.STARTED, VHXVideoInfo.LiveStatus.ENDED -> {
                                isCanceled = true
                                observerCallback(VHXLiveVideoStatusTask.Result.Success(videoInfo))
                            }
                            else -> {
                                // Waits five seconds between polls on a thread of its own, so
                                // the thread that delivers the callback is not held.
                                thread { Thread.sleep(CHECK_INTERVAL); request() }
                            }
                        }
                    }

                    override fun onFailure(throwable: Throwable) {
                        // start sets the counter to 1, so with MAX_RETRIES at 3 the first two
                        // failures schedule another poll (counter 2, then 3) and the third reports
                        // Failure.
                        if (numberOfRetries == MAX_RETRIES) {
                            isCanceled = true
                            observerCallback(VHXLiveVideoStatusTask.Result.Failure(throwable))
                        } else {
                            numberOfRetries++
                            thread { Thread.sleep(CHECK_INTERVAL); request() }
                        }
                    }
                })
            }
        }
    }

    /**
     * Only halts polls not yet sent; a request already in flight still reports, since onSuccess
     * and onFailure do not check isCanceled.
     */
    fun stop() {
        synchronized(isCanceled) {
            isCanceled = true
        }
    }

    private val taskThread = Thread(::request)

    @Volatile
    var isCanceled = false
        private set


    /**
     * Call at most once, because a Thread can be started only once.
     */
    fun start() {
        this.numberOfRetries = 1
        taskThread.start()
    }

    sealed class Result {
        class Success(val vhxVideoInfo: VHXVideoInfo) : Result()
        class Failure(val throwable: Throwable) : Result()
    }
}
