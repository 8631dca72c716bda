/*
 * Wipes the browser data chosen in the default shared preferences, then ends the whole process.
 * One start reads six flags, runs the matching FileUtils clear calls and stops itself, and the
 * resulting onDestroy calls System.exit.
 */
package i.L.s.a.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.idmbrowser.R;

import web.browser.app.core.util.FileUtils;

public class ClearDataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {

		System.exit(0); // Close the application after cleaning.

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// The defaults apply when a key was never saved: cache and history are cleared, while
		// bookmarks, cookies, form data and passwords are kept.
		boolean clearBookmark = sp.getBoolean(getString(R.string.sp_clear_bookmarks), false);
		boolean clearCache = sp.getBoolean(getString(R.string.sp_clear_cache), true);
		boolean clearCookie = sp.getBoolean(getString(R.string.sp_clear_cookie), false);
		boolean clearFormData = sp.getBoolean(getString(R.string.sp_clear_form_data), false);
		boolean clearHistory = sp.getBoolean(getString(R.string.sp_clear_history), true);
		boolean clearPasswords = sp.getBoolean(getString(R.string.sp_clear_passwords), false);

		if (clearBookmark) FileUtils.clearBookmarks(this);
		if (clearCache) FileUtils.clearCache(this);
		if (clearCookie) FileUtils.clearCookies(this);
		if (clearFormData) FileUtils.clearFormData(this);
		if (clearHistory) FileUtils.clearHistory(this);
		if (clearPasswords) FileUtils.clearPasswords(this);

		// stopSelf leads to onDestroy, which exits the process, so every clear call above has to
		// finish first.
		stopSelf();
		return Service.START_STICKY;
	}
}
