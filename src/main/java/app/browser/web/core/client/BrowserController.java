/*
 * Operations that the WebView clients, the download listener and the URL handler call on the
 * browser screen hosting the tabs: tab list changes, navigation, progress, downloads and custom
 * views.
 */
package app.browser.web.core.client;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import web.browser.app.core.model.DownloadInfo;

public interface BrowserController {
    void addDownload(DownloadInfo downloadInfo);

    void addTab(Tab tab);

    void attachTab(Tab tab);

    void dismissDialog();

    void goBack();

    void hideProgress();

    boolean hideCustomView();

    void loadUrl(String url);

    void openInNewTab(String url);

    void openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Receives the message from onCreateWindow, only for windows opened by a user gesture.
     */
    void openInNewWindow(Message resultMsg);

    /**
     * BrowserWebViewClient passes the URL of the page that started.
     */
    void recordHistory(String url);

    void reload();

    void removeTab(Tab tab);

    void setProgress(int progress);

    void setTimestamp(long timestamp);

    /**
     * BrowserChromeClient calls this from the custom view overload that carries an orientation.
     */
    boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    boolean showFullscreenView(View view, WebChromeClient.CustomViewCallback callback);
}
