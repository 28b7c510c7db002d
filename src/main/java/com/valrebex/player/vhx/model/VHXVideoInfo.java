package com.valrebex.player.vhx.model;

import com.google.gson.annotations.SerializedName;
import com.valrebex.player.core.PlaybackInfo;
import com.valrebex.player.core.Subtitle;
import com.valrebex.player.core.VideoQuality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A video as the VHX API describes it ({@code GET /videos/{id}}).
 */
public class VHXVideoInfo {

    /**
     * Compared exactly and case-sensitively against each file's label.
     */
    private static final String ADAPTIVE = "adaptive";

    /**
     * Gson maps the lower-case API strings; a string not listed here leaves the field null.
     */
    public enum LiveStatus {
        @SerializedName("scheduled") SCHEDULED,
        @SerializedName("started") STARTED,
        @SerializedName("disconnected") DISCONNECTED,
        @SerializedName("ended") ENDED
    }

    @SerializedName("id")
    private long vhxId;
    @SerializedName("title")
    private String title;
    /** In seconds, as the API gives it. */
    @SerializedName("duration")
    private long duration;
    /** Null for a video that is not live. */
    @SerializedName("live_status")
    private LiveStatus liveStatus;
    @SerializedName("metadata")
    private Metadata metadata;
    @SerializedName("files")
    private List<VHXVideoQuality> files;
    @SerializedName("subtitles")
    private List<Subtitle> subtitles;

    public long getVhxId() {
        return vhxId;
    }

    /**
     * The duration in milliseconds, like the player's times.
     */
    public long getDuration() {
        // 90 seconds from the API gives 90000.
        return duration * 1000;
    }

    public LiveStatus getLiveStatus() {
        return liveStatus;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public List<VHXVideoQuality> getAllVideoQualities() {
        // A response without "files" leaves the field null; an empty list lets callers iterate
        // without a check.
        return files != null ? files : Collections.emptyList();
    }

    /**
     * The adaptive (HLS) file, or null when the video has none.
     */
    public VHXVideoQuality getAdaptiveQuality() {
        // If several files are labelled adaptive, the first in list order wins.
        for (VHXVideoQuality quality : getAllVideoQualities()) {
            if (ADAPTIVE.equals(quality.getLabel())) {
                return quality;
            }
        }
        return null;
    }

    /**
     * Playback info over all the files, with the adaptive one selected (else the first), and the
     * subtitles.
     */
    public PlaybackInfo.Builder getPlaybackInfoBuilder() {
        // A copy, so the builder's list is apart from the parsed one; the selected file is the
        // same instance that sits in it.
        List<VideoQuality> qualities = new ArrayList<>(getAllVideoQualities());
        VideoQuality selected = getAdaptiveQuality();
        if (selected == null && !qualities.isEmpty()) {
            selected = qualities.get(0);
        }
        // With no files at all, selected is null.
        return new PlaybackInfo.Builder(qualities, selected).setVideoId(vhxId).setVideoTitle(title)
                .setSubtitles(subtitles != null ? subtitles : Collections.emptyList());
    }
}
