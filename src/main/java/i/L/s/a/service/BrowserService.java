/*
 * Runs a browser tab inside a started service so pages keep loading without a visible activity.
 * Each start builds a new AlbumView that uses this service as its BrowserController, loads the
 * start page into it and hands it to TabManager. The service then moves to the foreground with a
 * notification that counts the AlbumView tabs and opens BrowserActivity when tapped. The
 * controller callbacks it receives do nothing, except that the custom and fullscreen view requests
 * report success. Destroying the service can tear down the tabs and removes the notification.
 */
package i.L.s.a.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.idmbrowser.R;

import app.browser.external.BrowserActivity;
import web.browser.app.core.model.DownloadInfo;
import app.browser.web.core.client.BrowserController;
import app.browser.web.core.client.Tab;
import app.browser.web.core.client.TabManager;
import web.browser.app.core.util.AlbumStorage;
import web.browser.app.core.util.AppConstants;
import web.browser.app.core.util.AppState;
import web.browser.app.core.view.AlbumClient;
import app.browser.web.core.vw.AlbumView;

/**
 * Long-lived background browser.
 */

public class BrowserService extends Service implements BrowserController {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can't bind, so the service runs only through start
		// requests.
		return null;
	}

	@Override
	public void onDestroy() {

		// Tabs are destroyed only when AppState.isActive() is true; otherwise TabManager is left
		// as it is.
		if (AppState.isActive()) TabManager.destroyAllTabs();

		// Passing true also removes the foreground notification posted in onStartCommand.
		stopForeground(true);
		super.onDestroy();
	}

	/**
	 * Opens a background tab and keeps the service in the foreground with a notification
	 * that opens {@link BrowserActivity}.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// open a background tab
		AlbumView tab = new AlbumView(new AlbumClient(this));
		// Setting the controller before loading sends the tab's callbacks to the methods below.
		tab.setBrowserController(this);
		tab.setFlag(259);
		tab.setAlbumCover(null);
		tab.setAlbumTitle(getString(R.string.album_untitled));
		// Saved storage is loaded into the tab before the start page is requested. The intent is
		// never read, so every start, including a sticky restart with a null intent, appends
		// another tab.
		AlbumStorage.load(this, tab);
		tab.loadUrl(AppConstants.startPage.url);

		// configure webview
		tab.configure();

		// add tab to tab manager
		TabManager.appendTab(tab);

		// prepare notification
		Notification.Builder mNotificationBuilder = new Notification.Builder(this);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The priority preference is stored as a string: "0" gives default, "1" high, "2" low and
		// any other integer default. A stored value that isn't an integer makes Integer.valueOf
		// throw NumberFormatException.
		int priority = Integer.valueOf(sp.getString(getString(R.string.sp_notification_priority), "0"));

		if (priority == 0) mNotificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		else if (priority == 1) mNotificationBuilder.setPriority(Notification.PRIORITY_HIGH);
		else if (priority == 2) mNotificationBuilder.setPriority(Notification.PRIORITY_LOW);
		else mNotificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);

		int albumCount = 0;

		// Only AlbumView instances among TabManager's active tabs are counted; other Tab types are
		// skipped.
		for (Tab t : TabManager.getActiveTabs()) {
			if (t instanceof AlbumView) albumCount++;
		}

		mNotificationBuilder.setNumber(albumCount);
		mNotificationBuilder.setSmallIcon(R.drawable.ic_samba_notification);
		mNotificationBuilder.setContentTitle(getString(R.string.app_name));
		mNotificationBuilder.setContentText(getString(R.string.notification_content_holder));

		// content intent for clicking of notification
		Intent contentIntent = new Intent(this, BrowserActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, contentIntent, 0);

		mNotificationBuilder.setContentIntent(pi);
		// A fixed notification id means each later start replaces the same notification instead of
		// adding one. START_STICKY asks the system to recreate the service after it is killed.
		startForeground(415030, mNotificationBuilder.build());
		return Service.START_STICKY;
	}

	@Override
	public final void loadUrl(String url) {

	}

	@Override
	public final void openInNewTab(String url) {

	}

	@Override
	public final void addTab(Tab tab) {

	}

	@Override
	public final void removeTab(Tab tab) {

	}

	@Override
	public final void attachTab(Tab tab) {

	}

	@Override
	public final void openInNewWindow(Message msg) {

	}

	@Override
	public final void reload() {

	}

	@Override
	public final void goBack() {

	}

	/**
	 * Always reports a view hidden, and the custom and fullscreen view methods always report
	 * handled, though nothing is shown.
	 */
	@Override
	public final boolean hideCustomView() {
		return true;
	}

	@Override
	public final void hideProgress() {

	}

	@Override
	public final void setProgress(int newProgress) {

	}

	@Override
	public final void setTimestamp(long timestamp) {

	}

	@Override
	public final void addDownload(DownloadInfo info) {

	}

	@Override
	public final void recordHistory(String url) {

	}

	@Override
	public final boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		return true;
	}

	@Override
	public final boolean showFullscreenView(View view, WebChromeClient.CustomViewCallback callback) {
		return true;
	}

	@Override
	public final void openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {

	}

	@Override
	public final void dismissDialog() {

	}
}
