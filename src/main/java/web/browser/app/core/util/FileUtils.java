/*
 * Clears stored browsing data (bookmark and history rows, the WebView cache, cookies, form data
 * and HTTP auth logins) and offers small link helpers for the clipboard, host and file extension.
 * Each clear call stands alone and needs no earlier setup.
 */
package web.browser.app.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import web.browser.app.core.database.DatabaseHelper;

/**
 * Clearing of browsing data, and small helpers on links.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static void clearBookmarks(Context context) {
        clearTable(context, "BOOKMARKS");
    }

    public static void clearHistory(Context context) {
        clearTable(context, "HISTORY");
    }

    /**
     * Opens its own helper, deletes every row because the where clause is null, and then closes
     * the helper.
     */
    private static void clearTable(Context context, String table) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open(true);
        db.database.delete(table, null, null);
        db.openHelper.close();
    }

    public static void clearCache(Context context) {
        // A throwaway WebView is enough because the WebView cache belongs to the whole app;
        // clearCache(true) also removes disk files, and destroy releases the view.
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // With a null callback the removal result is not reported; flush then writes the emptied
        // store to disk.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public static void clearPasswords(Context context) {
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    public static void copyLink(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("URL", url));
    }

    /**
     * The host of the URL, or null when it has none.
     */
    public static String getDomain(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * The extension of the URL's file, or an empty string.
     */
    public static String getFileType(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
