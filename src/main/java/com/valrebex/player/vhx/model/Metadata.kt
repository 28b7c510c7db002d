/*
 * Holds a video's Gson-mapped naming fields and derives a parent name and content type from them.
 */
package com.valrebex.player.vhx.model

import com.google.gson.annotations.SerializedName

data class Metadata(
        @SerializedName("series_name")
        var seriesName: String? = null,
        @SerializedName("playlist_name")
        var playlistName: String? = null,
        @SerializedName("custom_ad_link")
        var customAdLink: String? = null,
        @SerializedName("movie_name")
        var movieName: String? = null) {


    /**
     * Playlist beats series beats movie; with none set the result is an empty string.
     */
    fun getParentName(): String {
        if (playlistName != null) {
            return playlistName!!
        }
        if (seriesName != null) {
            return seriesName!!
        }
        return movieName ?: ""
    }

    /**
     * Series is checked first, so with both names set this is "episode".
     */
    fun getContentType(): String {
        if (seriesName != null) {
            return "episode"
        }
        return if (movieName != null) "movie" else "video"
    }
}
