package com.valrebex.player.vhx.model;

import com.google.gson.annotations.SerializedName;
import com.valrebex.player.core.FetchVideoQualityFailedException;
import com.valrebex.player.core.VideoQuality;
import com.valrebex.player.vhx.VHXClient;

import java.io.IOException;
import java.util.Objects;

/**
 * A file of a VHX video ({@code GET /videos/{id}/files}). Its source url expires, so
 * {@link #fetchUrl()} asks the server for a fresh one.
 */
public class VHXVideoQuality extends VideoQuality {

    @SerializedName("video_id")
    private long vhxId;
    @SerializedName("quality")
    private String quality;
    @SerializedName("format")
    private String format;
    @SerializedName("source_url")
    private String sourceUrl;

    /**
     * For Gson, which fills the fields by reflection; label and url come from the overridden
     * getters, so the super values stay null.
     */
    private VHXVideoQuality() {
        super(null, null);
    }

    public long getVhxId() {
        return vhxId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public String getLabel() {
        return quality;
    }

    @Override
    public String getUrl() {
        return sourceUrl;
    }

    /**
     * Refreshes the source url through {@link VHXClient#refreshUrl}; blocks, so call it off the
     * main thread.
     */
    @Override
    public String fetchUrl() throws FetchVideoQualityFailedException {
        try {
            // Overwrites the stored url, so getUrl returns the fresh one afterwards.
            sourceUrl = VHXClient.getInstance().refreshUrl(this).getUrl();
            return sourceUrl;
        } catch (IOException | RuntimeException e) {
            throw new FetchVideoQualityFailedException(e);
        }
    }

    /**
     * The same file: the same quality in the same format.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VHXVideoQuality)) {
            return false;
        }
        VHXVideoQuality other = (VHXVideoQuality) o;
        // Ignores the id and the url: a file whose url was refreshed still equals its old self.
        // hashCode uses the same two fields.
        return Objects.equals(quality, other.quality) && Objects.equals(format, other.format);
    }

    @Override
    public int hashCode() {
        return Objects.hash(quality, format);
    }
}
