package com.valrebex.player.core

import com.google.android.exoplayer2.Format
import java.util.Locale

object TextTrackFactory {

    private const val CC_SUFFIX = "CC"

    /**
     * Parses the [subtitles] [formats][Format] and returns a list of [TextTrack] objects.
     * The display name is the language itself when it is longer than three characters,
     * otherwise the language's display name in US English.
     */
    fun parseSubtitles(subtitles: List<Format>): List<TextTrack> {
        return subtitles.map {
            // Languages longer than three characters are taken as already readable and shown as
            // they are.
            var displayName = if (it.language?.length ?: 0 > 3) {
                it.language
            } else {
                null
            }

            if (displayName == null) {
                // A missing language falls back to Locale.US's language, so the track is then
                // labelled "English".
                val language = it.language ?: Locale.US.language
                displayName = Locale(language).getDisplayLanguage(Locale.US)
            }

            TextTrack(fullLanguageCode = it.id, displayName = displayName, textTrack = it)
        }
    }

    /**
     * Parses the [closedCaptions] [formats][Format] and returns a list of [TextTrack] objects.
     * When there is more than one track and the language isn't specified, the display name comes in the following format:
     * CC <current_number_of_the_caption_track>
     */
    fun parseCloseCaptions(closedCaptions: List<Format>): List<TextTrack> {
        return closedCaptions.mapIndexed { index, textTrack ->
            val cleanIndex = index + 1
            // Numbering is only needed to tell tracks apart, so a single track is labelled just
            // "CC".
            val displayName = if (closedCaptions.size > 1) {
                // cleanIndex is one-based: the first untagged track of three becomes "CC 1".
                if (textTrack.language == null) "$CC_SUFFIX $cleanIndex" else "${textTrack.language} [$CC_SUFFIX]"
            } else {
                CC_SUFFIX
            }

            TextTrack(fullLanguageCode = textTrack.id, displayName = displayName, textTrack = textTrack)
        }
    }
}
