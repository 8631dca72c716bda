package web.browser.app.core.util;

import i.L.s.a.d.Bookmark;

/**
 * Values handed between screens and services of one process.
 */
public final class AppConstants {

    /**
     * The link BrowserService opens in its next background tab.
     */
    public static Bookmark startPage;

    private AppConstants() {
    }

    public static void setPendingRecord(Bookmark record) {
        startPage = record;
    }
}
