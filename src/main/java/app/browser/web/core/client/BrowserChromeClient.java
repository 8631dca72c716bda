/*
 * Forwards a tab's WebChromeClient callbacks to the AlbumView that owns it and to that tab's
 * BrowserController. Progress and titles go to the tab, while new windows, custom or fullscreen
 * views and file choosers go to the controller.
 */
package app.browser.web.core.client;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.browser.web.core.vw.AlbumView;

public class BrowserChromeClient extends WebChromeClient {

    private AlbumView tab;

    public BrowserChromeClient(AlbumView owner) {
        tab = owner;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    /**
     * The result message goes to the controller. Windows opened without a user gesture are not
     * opened, and returning the gesture flag reports them as not created.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (isUserGesture) tab.getBrowserController().openInNewWindow(resultMsg);

        return isUserGesture;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        tab.getBrowserController().hideCustomView();

        super.onHideCustomView();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The value is stored first, so updateProgress runs after the tab holds the new progress.
        tab.setProgress(newProgress);
        tab.updateProgress();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // The URL comes from the view, since this callback supplies only the title.
        tab.updateTitleAndUrl(title, view.getUrl());
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The overload with an orientation goes to showCustomView and the other to
        // showFullscreenView. Both still call the superclass afterwards.
        tab.getBrowserController().showCustomView(view, callback);

        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        tab.getBrowserController().showFullscreenView(view, callback);
        super.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that the controller has taken the callback and will
        // deliver the chosen files, so no default chooser is shown.
        tab.getBrowserController().openFileChooser(filePathCallback, fileChooserParams);
        return true;
    }
}
