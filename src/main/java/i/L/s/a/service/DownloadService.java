/*
 * Keeps downloads running from a started service and reports them through notifications.
 * onStartCommand reads the intent's action and initialises the DownloadManager on first need. It
 * then starts a download by URL, by a saved media row or by an existing task id. An accepted
 * request puts the service in the foreground with a wake lock. The DownloadListener registered in
 * onCreate posts progress, status and completion notifications, and drops the foreground state and
 * the lock once no task is downloading. isForeground and wakeLock are shared between
 * onStartCommand and the listener.
 */
package i.L.s.a.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.a.a.DownloadManager;
import com.a.a.b.TaskManager;
import com.a.a.c.a.Task;
import com.a.a.d.TaskInfo;
import com.a.a.d.a.TaskListener;
import com.idmbrowser.R;

import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;
import web.browser.app.core.util.NotificationHelper;
import web.browser.app.core.util.NotificationText;

import java.io.IOException;

/**
 * Download manager, download manager service.
 */

public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();

	private DownloadManager downloadManager;
	private NotificationManager notificationManager;
	/**
	 * One listener instance lives as long as the service, so the object added in onCreate is the
	 * same one removed in onDestroy.
	 */
	private TaskListener listener = new DownloadListener();

	PowerManager.WakeLock wakeLock;
	private boolean isForeground = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so the service is driven only by start intents.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// find service
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Only the instance is fetched here; init runs later in onStartCommand whenever
		// initialized is false.
		downloadManager = DownloadManager.getInstance();

		// listen for task event
		downloadManager.addListener(listener);
	}

	@Override
	public void onDestroy() {

		// unbind listener
		downloadManager.removeListener(listener);

		// release wake lock
		if (wakeLock != null) {
			wakeLock.release();
			// Nulling the field matches the listener's wakeLock != null checks, so a lock released
			// in one path is not released again in another.
			wakeLock = null;
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart with a null intent, or an intent with no action or an unknown action,
		// falls through to START_NOT_STICKY and does nothing.
		if (intent != null) {
			String action = intent.getAction();

			if (!TextUtils.isEmpty(action)) {

				if ("action_request_foreground".equals(action)) {
					if (!isForeground) startForegroundDownload(); // start download

				} else if ("action_start_download".equals(action)) {
					String url = intent.getStringExtra("extra_url");
					String filename = intent.getStringExtra("extra_name");
					if (!downloadManager.initialized) { // if manager isn't init.
						downloadManager.init(getApplicationContext(), NotificationText.FOLDER_NAME);
					}

					int taskID = downloadManager.download(url, filename);

					// A returned id of -1 keeps the service in the background; any other id enters
					// the foreground unless it is already there.
					if (taskID != -1 && !isForeground) startForegroundDownload();

				} else if ("action_start_download_media".equals(action)) {
					// A missing extra gives -1 and nothing happens. The value is matched against
					// the TIME column, not against a row id.
					long id = intent.getLongExtra("extra_media_id", -1);
					if (id != -1) {
						if (!downloadManager.initialized) downloadManager.init(getApplicationContext(), NotificationText.FOLDER_NAME);
						DatabaseHelper databaseHelper = new DatabaseHelper(this);
						databaseHelper.open(false);
						// look up the media row by its time
						DownloadInfo info = null;
						// Only non-negative ids are queried, so other negative values leave info
						// null: the database is opened and closed and nothing is downloaded.
						if (id >= 0) {
							Cursor cursor = databaseHelper.database.query("MEDIA",
									new String[]{"TITLE", "ARTIST", "URL", "FILENAME", "MIMETYPE", "SIZE", "PAGEURL",
									"TIME", "DOMAIN"}, "TIME=?", new String[]{String.valueOf(id)}, null, null, null);
							if (cursor != null) {
								if (cursor.moveToFirst()) info = DatabaseHelper.getMedia(cursor);
								cursor.close();
							}
						}
						// The helper is closed before the download call, and it is also closed
						// when no row matched.
						databaseHelper.openHelper.close();
						if (info != null) {
							int taskID = downloadManager.download(info, null);
							// On this path both -1 and -2 keep the service in the background.
							if (taskID != -1 && taskID != -2 && !isForeground) startForegroundDownload();
						}
					}
				} else if ("action_start_download_id".equals(action)) {
					int id = intent.getIntExtra("extra_task_id", -1);
					if (id != -1) {
						if (!downloadManager.initialized) downloadManager.init(getApplicationContext(), NotificationText.FOLDER_NAME);
						// If taskManager is still null after init, no start is attempted, but the
						// service still enters the foreground below.
						if (downloadManager.taskManager != null) {
							try {
								downloadManager.taskManager.start(id);
							} catch (IOException e) {
								// No task to run, so no foreground state or wake lock.
								return START_NOT_STICKY;
							}
						}
						if (!isForeground) startForegroundDownload();
					}
				}
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Request a foreground service level to the system.
	 */
	private void startForegroundDownload() {

		final String contentText = getString(R.string.notification_tap_for_more_details);
		final String contentTitle = getString(R.string.notification_amaze_download_running);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_samba_notification)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(NotificationHelper.getContentIntent(this));

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// This is the same string-to-priority mapping as in BrowserService: "0" default, "1" high,
		// "2" low, other integers default.
		int priority = Integer.valueOf(sp.getString(getString(R.string.sp_notification_priority), "0"));

		if (priority == 0) builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		else if (priority == 1) builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		else if (priority == 2) builder.setPriority(NotificationCompat.PRIORITY_LOW);
		else builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		Notification notification = builder.build(); // build notification

		startForeground(100, notification); // request foreground state

		// Create a wake lock
		PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Each call creates a new partial wake lock, so callers check isForeground first;
		// otherwise the earlier lock reference would be overwritten while it is still held.
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");

		// acquire wake lock
		wakeLock.acquire();

		// The flag is set last, so it is true only once both the notification and the lock are in
		// place.
		isForeground = true;
	}

	final class DownloadListener implements TaskListener {

		@Override
		public final void onTasksChanged() {
		}

		@Override
		public final void onStarted(long taskId, String name) {
			// Posting to a main-looper Handler lets the toast show whatever thread the listener is
			// called on.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new ToastRunnable(DownloadService.this, "Download started"));
		}

		@Override
		public final void onProgress(long taskId, String name, double progress, long downloaded, double speed, long timeRemaining) {
			// Speeds at or above 1048576 are divided by 1048576 and the rest by 1024. For example,
			// 2097152 gives "2.00 Mbs" and 512000 gives "500.00 Kbs".
			String speedStr = (speed >= 1048576) ? String.format("%.2f", (speed / 1048576)) + " Mbs" : String.format("%.2f", (speed / 1024)) + " Kbs";

			// timeRemaining is split into hours, minutes and seconds with integer division: 3725
			// gives h=1, m=2, s=5.
			long h = timeRemaining / 3600;
			long m = (timeRemaining - (h * 3600)) / 60;
			long s = timeRemaining - (h * 3600) - (m * 60);

			String timeRemainingStr = "";
			// Zero hours or minutes are left out, but seconds always appear. So 3725 reads "1h 2m
			// 5s left", 3605 reads "1h 5s left" and 45 reads "45s left".
			if (h > 0) timeRemainingStr = h + "h ";
			if (m > 0) timeRemainingStr += m + "m ";
			timeRemainingStr += s + "s left";

			String text = speedStr + " | " + timeRemainingStr;

			Notification notification = new NotificationCompat.Builder(DownloadService.this)
					.setContentTitle(name)
					.setContentText(text)
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentIntent(NotificationHelper.getContentIntent(DownloadService.this))
					.setProgress(100, (int) progress, false)
					.build();

			// Every call for the same task uses the id taskId + 100, so task 3 posts as 103. The
			// progress value is cast to int for a bar with a maximum of 100.
			NotificationHelper.show(DownloadService.this, notification, (int) taskId + 100);
		}

		@Override
		public final void onIdle() {

		}

		@Override
		public final void onPaused(long taskId, String name) {
			NotificationHelper.showStatus(DownloadService.this, taskId, name, Task.PAUSED);

			// if there's no pending task, then stop the service
			int pendingTask = downloadManager.taskManager != null && downloadManager.initialized ? downloadManager.taskManager.getTasks(Task.DOWNLOADING).size() : -1;
			if (pendingTask <= 0) {
				stopForeground(true);
				isForeground = false;
				if (wakeLock != null && wakeLock.isHeld()) {
					// A release that throws is ignored, and wakeLock then keeps its reference.
					try {
						wakeLock.release();
						wakeLock = null;
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		public final void onFailed(long taskId, String name) {
			// A failure only posts a status notification; the foreground state and the wake lock
			// are kept.
			NotificationHelper.showStatus(DownloadService.this, taskId, name, Task.FAILED);
		}

		@Override
		public final void onCompleted(long taskId, String name) {
			// retrieve TaskInfo
			TaskInfo info;
			if (downloadManager.taskManager == null) {
				info = null;
			} else {
				TaskManager manager = downloadManager.taskManager;
				info = new TaskInfo();
				// The task is looked up by taskId cast to int, and its chunks are looked up by the
				// task's own id.
				Task task = manager.tasks.get((int) taskId);
				info.set(task, manager.chunks.list(task.id));
			}

			// notify with an intent that opens the file
			if (info != null) {
				Context context = DownloadService.this;
				int id = info.id;
				String title = info.title;
				String filePath = info.path;
				String mime = info.mime;

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentTitle(title)
						.setContentText(NotificationText.getText(Task.COMPLETED))
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setSmallIcon(android.R.drawable.stat_sys_download_done);

				Intent installIntent = new Intent();
				installIntent.setAction(android.content.Intent.ACTION_VIEW);
				installIntent.setDataAndType(Uri.parse("file://" + filePath), mime);

				PendingIntent intent = PendingIntent.getActivity(context, 2, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder.setContentIntent(intent);
				Notification notification = mBuilder.build();

				// The completion notice uses info.id + 100, the same offset the progress
				// notifications use.
				NotificationHelper.show(context, notification, id + 100);
			}

			// if there's no pending task, then stop the service
			int pendingTask = downloadManager.taskManager != null && downloadManager.initialized ? downloadManager.taskManager.getTasks(Task.DOWNLOADING).size() : -1;
			if (pendingTask <= 0) {
				stopForeground(true);
				isForeground = false;
				if (wakeLock != null && wakeLock.isHeld()) {
					try {
						wakeLock.release();
						wakeLock = null;
					} catch (Exception e) {
					}
				}
			}

			// The toast is posted after the foreground check, whether or not other downloads are
			// still running.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new ToastRunnable(DownloadService.this, "Download completed"));

		}

		@Override
		public final void onConnectionLost(long taskId, String name) {

			Context context = DownloadService.this;

			Notification notification = new NotificationCompat.Builder(context)
					.setContentTitle(name)
					.setContentText(context.getString(R.string.connection_lost))
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentIntent(NotificationHelper.getContentIntent(context))
					.build();

			// This is posted under taskId + 100, the same id as that task's progress notification.
			NotificationHelper.show(context, notification, (int) taskId + 100);

			// if there's no pending task, then stop the service
			int pendingTask = downloadManager.taskManager != null && downloadManager.initialized ? downloadManager.taskManager.getTasks(Task.DOWNLOADING).size() : -1;
			// This is the same pending check as in onPaused and onCompleted: the service leaves
			// the foreground once no task is downloading.
			if (pendingTask <= 0) {
				stopForeground(true);
				isForeground = false;
				if (wakeLock != null && wakeLock.isHeld()) {
					try {
						wakeLock.release();
						wakeLock = null;
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
