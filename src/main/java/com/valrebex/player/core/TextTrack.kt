package com.valrebex.player.core

import com.google.android.exoplayer2.Format

/**
 * A text track as offered to the user: its language code, the name shown and the player format.
 */
data class TextTrack(val fullLanguageCode: String?, val displayName: String, val textTrack: Format)
