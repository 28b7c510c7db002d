package com.valrebex.player.core;

/**
 * One playable rendition of a video: a label shown to the user and the url it plays from.
 */
public class VideoQuality {
    private final String label;
    private final String url;

    public VideoQuality(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the url to play. A plain quality already has it; subclasses that must ask a server
     * fetch it here, off the main thread.
     */
    public String fetchUrl() throws FetchVideoQualityFailedException {
        // May block: the player calls this only on its single url-fetch thread.
        return getUrl();
    }
}
