/* Stand-in for the Google Cast SDK and a cast device (neither can be had here), with only what the
 * cast manager calls: the media a device plays. */
package com.google.android.gms.cast;

public class MediaInfo {
    private final String contentId;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public static class Builder {
        private final String contentId;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId);
        }
    }
}
