/*
 * Holds one subtitle track's name, language code and SRT or VTT address, and builds the ExoPlayer
 * Format that describes it to the player. getId and getFormat derive their values from the other
 * fields, preferring VTT over SRT. The Format is built on the first getFormat call and cached, so
 * fields set after that call do not change it.
 */
package com.valrebex.player.core;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

public class Subtitle {
    private String id;
    private String name;
    private String srtUrl;
    private String vttUrl;
    private String languageCode;
    private Format format;

    public Subtitle() {
    }

    public Subtitle(final String name) {
        this.name = name;
    }

    public Subtitle(final String name, final String srtUrl, final String vttUrl) {
        this.name = name;
        this.srtUrl = srtUrl;
        this.vttUrl = vttUrl;
    }

    public String getId() {
        // An explicit id wins, then the VTT URL, then the SRT URL; with id unset, vttUrl "a.vtt"
        // and srtUrl "b.srt" the id is "a.vtt", and with all three null it is null.
        return id != null ? id : vttUrl != null ? vttUrl : srtUrl;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getSrtUrl() {
        return srtUrl;
    }

    public void setSrtUrl(final String srtUrl) {
        this.srtUrl = srtUrl;
    }

    public String getVttUrl() {
        return vttUrl;
    }

    public void setVttUrl(final String vttUrl) {
        this.vttUrl = vttUrl;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(final String languageCode) {
        this.languageCode = languageCode;
    }

    public Format getFormat() {

        // Built once and cached; setters called after this point are not reflected in the returned
        // Format.
        if (format == null) {
            // VTT is chosen whenever a VTT URL is set, even if an SRT URL is too; only an SRT URL,
            // or neither, yields SubRip.
            String mimeType = getVttUrl() != null ? MimeTypes.TEXT_VTT : MimeTypes.APPLICATION_SUBRIP;

            // With no name, the language code doubles as the label shown for the track.
            format = new Format.Builder()
                    .setId(getId())
                    .setSampleMimeType(mimeType)
                    .setLabel(getName() != null ? getName() : getLanguageCode())
                    .setLanguage(getLanguageCode())
                    .build();
        }

        return format;
    }
}
