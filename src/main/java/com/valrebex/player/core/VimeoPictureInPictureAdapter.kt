/*
 * Declares a picture-in-picture contract for API 26 and up; implementers supply only the params,
 * while the other members default to no actions, always entering, and no-op callbacks.
 */
package com.valrebex.player.core

import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.res.Configuration
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
public interface VimeoPictureInPictureAdapter {
    /**
     * The caller's lambda runs on the builder to customize it; the default changes nothing.
     */
    public fun getPictureInPictureParams(builderAction: PictureInPictureParams.Builder.() -> Unit = {}): PictureInPictureParams

    public fun getRemoteActionsList(): List<RemoteAction> = emptyList()

    public fun shouldEnterPictureInPictureMode(): Boolean = true

    public fun onEnteredPictureInPictureMode(newConfig: Configuration) {}

    public fun onExitPictureInPictureMode(newConfig: Configuration) {}
}
