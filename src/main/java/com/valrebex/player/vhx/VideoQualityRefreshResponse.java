package com.valrebex.player.vhx;

/**
 * A freshly fetched source url, and whether the server enables ads for it.
 */
public class VideoQualityRefreshResponse {
    /**
     * Both fields are set once in the constructor and never change.
     */
    private final String url;
    private final boolean adsEnabled;

    public VideoQualityRefreshResponse(String url, boolean adsEnabled) {
        this.url = url;
        this.adsEnabled = adsEnabled;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }
}
