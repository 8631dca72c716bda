package web.browser.app.core.model;

/**
 * Size bounds for media streams worth listing.
 */
public final class DownloadLimits {

    /**
     * Streams below 100 KB are previews or thumbnails rather than videos.
     */
    public static final long MIN_SIZE = 100 * 1024;

    private DownloadLimits() {
    }

    public static boolean shouldIgnore(long contentLength) {
        return contentLength < MIN_SIZE;
    }
}
