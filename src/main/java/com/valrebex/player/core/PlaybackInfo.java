/*
 * Holds what the player loads in final fields and is made only through its nested Builder. The
 * copying builder constructors take every field of an existing instance, optionally swapping in
 * other qualities and a selected one. Callers can then change single fields through the chained
 * setters before build.
 */
package com.valrebex.player.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the player loads: the video's qualities with the one to play, its subtitles, its VHX id
 * and the ad parameters. Made with {@link Builder}.
 */
public class PlaybackInfo {
    private final List<VideoQuality> videoQualities;
    private final VideoQuality selectedVideoQuality;
    private final long videoId;
    private final String videoTitle;
    private final String adsUrl;
    private final String videoThumbnail;
    private final Map<String, String> userAdParams;
    private final List<Subtitle> subtitles;

    /**
     * Assigns the builder's references as they are, so a list or map changed after build shows
     * through the getters.
     */
    private PlaybackInfo(Builder builder) {
        videoQualities = builder.videoQualities;
        selectedVideoQuality = builder.selectedVideoQuality;
        videoId = builder.videoId;
        videoTitle = builder.videoTitle;
        adsUrl = builder.adsUrl;
        videoThumbnail = builder.videoThumbnail;
        userAdParams = builder.userAdParams;
        subtitles = builder.subtitles;
    }

    public List<VideoQuality> getVideoQualities() {
        return videoQualities;
    }

    public VideoQuality getSelectedVideoQuality() {
        return selectedVideoQuality;
    }

    /**
     * The VHX id of the video, 0 for a video that does not come from VHX.
     */
    public long getVideoId() {
        return videoId;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    public Map<String, String> getUserAdParams() {
        return userAdParams;
    }

    public static class Builder {
        private List<VideoQuality> videoQualities;
        private VideoQuality selectedVideoQuality;
        /**
         * Stays 0 unless set or copied, which getVideoId treats as a video not from VHX.
         */
        private long videoId;
        private String videoTitle;
        private String adsUrl;
        private String videoThumbnail;
        private Map<String, String> userAdParams;
        /**
         * Defaults to an empty list, so the player's mediaItem can loop over subtitles when
         * setSubtitles is never called; setSubtitles(null) still stores null.
         */
        private List<Subtitle> subtitles = Collections.emptyList();

        public Builder(List<VideoQuality> videoQualities, VideoQuality selectedVideoQuality) {
            this.videoQualities = videoQualities;
            this.selectedVideoQuality = selectedVideoQuality;
        }

        /**
         * A copy of the given playback info.
         */
        public Builder(PlaybackInfo playbackInfo) {
            // Delegates to the three-argument constructor with the source's own qualities and
            // selection, so the result matches the source field for field.
            this(playbackInfo, playbackInfo.videoQualities, playbackInfo.selectedVideoQuality);
        }

        /**
         * A copy of the given playback info with other qualities.
         */
        public Builder(PlaybackInfo playbackInfo, List<VideoQuality> videoQualities, VideoQuality selectedVideoQuality) {
            // The qualities come from the arguments and every other field, subtitles included,
            // from the source. The selected quality is not checked against the list, in which case
            // the player's getSelectedVideoQualityIndex returns -1.
            this(videoQualities, selectedVideoQuality);
            videoId = playbackInfo.videoId;
            videoTitle = playbackInfo.videoTitle;
            adsUrl = playbackInfo.adsUrl;
            videoThumbnail = playbackInfo.videoThumbnail;
            userAdParams = playbackInfo.userAdParams;
            subtitles = playbackInfo.subtitles;
        }

        public Builder setVideoId(long videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder setVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        public Builder setAdsUrl(String adsUrl) {
            this.adsUrl = adsUrl;
            return this;
        }

        public Builder setVideoThumbnail(String videoThumbnail) {
            this.videoThumbnail = videoThumbnail;
            return this;
        }

        public Builder setUserAdParams(Map<String, String> userAdParams) {
            this.userAdParams = userAdParams;
            return this;
        }

        public Builder setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current fields, so one builder can
         * yield several differing infos.
         */
        public PlaybackInfo build() {
            return new PlaybackInfo(this);
        }
    }
}
