/*
 * Stand-in for Google Cast's MediaQueueItem (Play services are not served here): one entry of a
 * receiver's play queue.
 */
package com.google.android.gms.cast;

public class MediaQueueItem {

    private final MediaInfo media;
    private boolean autoplay;
    private double preloadTime;

    MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public static class Builder {

        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        /**
         * Seconds before the previous item ends at which this one starts loading.
         */
        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
