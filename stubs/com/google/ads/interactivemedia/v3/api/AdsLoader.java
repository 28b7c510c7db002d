/* Stand-in for the IMA ad SDK (not served here), with only what the player calls: for an ad tag
 * it hands back one pre-roll ad whose media is at the ad tag URL. No ad is skippable. */
package com.google.ads.interactivemedia.v3.api;

import java.util.Collections;
import java.util.List;

public class AdsLoader {

    /**
     * The IMA SDK's requestAds returns nothing and delivers ads through listeners.
     */
    public List<Ad> requestAds(String adTagUrl) {
        return Collections.singletonList(new Ad(adTagUrl));
    }

    public static class Ad {
        private final String mediaUrl;

        Ad(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }
    }
}
