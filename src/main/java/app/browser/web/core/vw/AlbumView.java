package app.browser.web.core.vw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.browser.web.core.client.AdBlocker;
import app.browser.web.core.client.AlbumBundle;
import app.browser.web.core.client.BrowserChromeClient;
import app.browser.web.core.client.BrowserController;
import app.browser.web.core.client.BrowserDownloadListener;
import app.browser.web.core.client.BrowserWebViewClient;
import app.browser.web.core.client.LongPressGestureListener;
import app.browser.web.core.client.Tab;
import app.browser.web.core.client.TabManager;
import app.browser.web.core.client.UrlLoadHandler;
import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;
import web.browser.app.core.util.FileUtils;

/**
 * One browser tab: a WebView with the browser's clients, its ad blocker and its AlbumBundle.
 */
public class AlbumView extends WebView implements Tab {

    /**
     * Receives the href of a long-pressed link and hands it to the controller.
     */
    public UrlLoadHandler urlLoadHandler;
    public BrowserController browserController;
    public String currentUrl;
    /**
     * The tab lives on the UI thread, so it redraws and records history directly.
     */
    public boolean useUiThread = true;
    public int pageType;

    private final AlbumBundle albumBundle = new AlbumBundle();
    private final AdBlocker adBlock;
    private int flag;
    private int progress;

    public AlbumView(Context context) {
        super(context);
        urlLoadHandler = new UrlLoadHandler(this);
        adBlock = new AdBlocker(context);
    }

    /**
     * Turns on what pages need and attaches the browser's clients and the long press detector.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void configure() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebViewClient(new BrowserWebViewClient(this));
        setWebChromeClient(new BrowserChromeClient(this));
        setDownloadListener(new BrowserDownloadListener(this));

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new LongPressGestureListener(this));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    public BrowserController getBrowserController() {
        return browserController;
    }

    public void setBrowserController(BrowserController controller) {
        browserController = controller;
    }

    public AdBlocker getAdBlock() {
        return adBlock;
    }

    public void setProgress(int newProgress) {
        progress = newProgress;
    }

    /**
     * Hands the stored progress to the controller, which hides its bar once the page is done.
     */
    public void updateProgress() {
        browserController.setProgress(progress);
        if (progress >= 100) {
            browserController.hideProgress();
        }
    }

    public void updateTitleAndUrl(String title, String url) {
        albumBundle.title = title;
        albumBundle.url = url;
    }

    /**
     * Called for every request the ad blocker lets through, on a WebView thread. A request for a
     * video or audio file is listed in the MEDIA table, where the media screen shows it.
     */
    public void notifyRequest(String url) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileType(url));
        if (mimeType == null || !(mimeType.startsWith("video/") || mimeType.startsWith("audio/"))) {
            return;
        }
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.mimeType = mimeType;
        info.name = URLUtil.guessFileName(url, null, mimeType);
        info.title = albumBundle.title;
        info.pageUrl = currentUrl;
        info.source = FileUtils.getDomain(currentUrl == null ? url : currentUrl);
        info.isYoutube = info.pageUrl != null && info.pageUrl.contains("youtube.com");
        info.timestamp = System.currentTimeMillis();

        DatabaseHelper db = new DatabaseHelper(getContext());
        db.open(true);
        db.addMedia(info);
        db.openHelper.close();
    }

    public void setAlbumTitle(String title) {
        albumBundle.title = title;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        albumBundle.cover = bitmap;
    }

    @Override
    public AlbumBundle getAlbumBundle() {
        return albumBundle;
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }

    /**
     * The tab shown on the browser screen is the active one.
     */
    @Override
    public boolean isActive() {
        return TabManager.getCurrentTab() == this;
    }
}
