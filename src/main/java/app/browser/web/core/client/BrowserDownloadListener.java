/*
 * Turns each download the WebView offers into a DownloadInfo describing the file and the page it
 * came from, and hands it to the tab's controller.
 */
package app.browser.web.core.client;

import android.app.Activity;
import android.content.Context;
import android.webkit.DownloadListener;

import web.browser.app.core.util.AppState;
import web.browser.app.core.util.FileUtils;
import web.browser.app.core.model.DownloadInfo;
import app.browser.web.core.vw.AlbumView;

public final class BrowserDownloadListener implements DownloadListener {

    private AlbumView tab;
    private Context context;

    public BrowserDownloadListener(AlbumView owner) {
        tab = owner;
        context = owner.getContext();
    }

    @Override
    public final void onDownloadStart(String url, String ua, String contentDisposition, String contentType, long contentLength) {
        Context activityContext = AppState.getCurrentContext();
        // Without a current Activity the download is dropped and nothing is recorded.
        if (activityContext != null && (activityContext instanceof Activity)) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.url = url;
            downloadInfo.cookies = "";
            downloadInfo.contentLength = contentLength;
            downloadInfo.mimeType = contentType;
            downloadInfo.pageUrl = tab.getUrl();
            downloadInfo.title = tab.getTitle();
            // isYoutube comes from a substring test on the page URL, not the file URL. No cookies
            // are passed along.
            downloadInfo.isYoutube = downloadInfo.pageUrl.contains("youtube.com");
            downloadInfo.timestamp = System.currentTimeMillis();
            // The file type comes from the download URL.
            downloadInfo.fileType = FileUtils.getFileType(url);
            tab.browserController.addDownload(downloadInfo);
        }
    }
}
