package web.browser.app.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import app.browser.web.core.vw.AlbumView;

/**
 * Storage settings of a tab, and the soft keyboard of edit fields.
 */
public final class AlbumStorage {

    private AlbumStorage() {
    }

    /**
     * Lets the tab's pages keep their own data: DOM storage, databases and the HTTP cache.
     */
    public static void load(Context context, AlbumView tab) {
        WebSettings settings = tab.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
