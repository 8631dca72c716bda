/*
 * Robolectric tests for the download service. Each test serves a file from a local test server and
 * starts the service with an intent for one action. It registers a listener on the download
 * manager that records events as strings, and run() polls with the main looper idled until the
 * expected event appears. The cases are a full download with progress and a completed
 * notification, a short reply that leaves the task paused, a 404 that fails without leaving a
 * file, and a stored media row downloaded by its timestamp id. The manager singleton is reset
 * before each test and the server is closed after it.
 */
package i.L.s.a.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import app.browser.TestServer;
import com.a.a.DownloadManager;
import com.a.a.c.a.Task;
import com.a.a.d.a.TaskListener;
import web.browser.app.core.database.DatabaseHelper;
import web.browser.app.core.model.DownloadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server, which tearDown
     * closes.
     */
    private final TestServer server;
    /**
     * 300 × 1024 = 307,200 bytes, filled by Random seeded with 7, so the file comparison checks
     * real content.
     */
    private final byte[] body = new byte[300 * 1024];
    /** What the listener saw, after DownloadService's own listener. */
    private final List<String> events = new ArrayList<>();
    private ShadowNotificationManager notifications;
    private DownloadService service;

    public DownloadServiceTest() throws Exception {
        server = new TestServer();
        new Random(7).nextBytes(body);
    }

    /** A new process: no download manager yet. */
    @Before
    public void setUp() throws Exception {
        // Reflection clears the manager singleton, so tasks from an earlier test are not reused.
        java.lang.reflect.Field f = DownloadManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // The shadow notification manager lets tests read posted notifications by id.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Starts the service on the intent and runs it until the listener sees the event. */
    private void run(Intent intent, String until) throws Exception {
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent).create();
        service = controller.get();
        // The listener is added before startCommand, so no event of this download is missed.
        DownloadManager.getInstance().addListener(new TaskListener() {
            public void onTasksChanged() { }
            public void onStarted(long id, String name) {
                // Records whether the service already holds a foreground notification when the
                // task starts.
                events.add("started, foreground " + (shadowOf(service).getLastForegroundNotification() != null));
            }
            public void onProgress(long id, String name, double p, long bytes, double speed, long left) {
                // Reads the progress extra of the notification whose id is the task id + 100, e.g.
                // 101 for task 1, the one taskNotification() returns.
                events.add("progress " + notifications.getNotification((int) id + 100).extras.getInt(Notification.EXTRA_PROGRESS));
            }
            public void onIdle() { }
            public void onPaused(long id, String name) { }
            public void onFailed(long id, String name) { events.add("failed"); }
            public void onCompleted(long id, String name) { events.add("completed"); }
            public void onConnectionLost(long id, String name) { events.add("lost"); }
        });
        controller.startCommand(0, 1);
        // Polls every 10 ms, idling the main looper so callbacks posted there reach the listener,
        // and after 10 seconds fails with the events seen so far as the message.
        for (long end = System.currentTimeMillis() + 10000; !events.contains(until); Thread.sleep(10)) {
            assertTrue(events.toString(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Notification taskNotification() {
        return notifications.getNotification(101);
    }

    @Test
    public void downloadsFileWithNotificationsThenLeavesForeground() throws Exception {
        server.serve("/a.bin", 200, "application/octet-stream", body);
        run(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).setAction("action_start_download")
                .putExtra("extra_url", server.url("/a.bin")).putExtra("extra_name", "a.bin"), "completed");

        File file = new File(Environment.getExternalStorageDirectory(), "SambaBrowser/a.bin");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The event before the final completed one must be progress at 100.
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals("Completed", taskNotification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("a.bin", taskNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(events.contains("started, foreground true"));
        // After completion the service must have left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void earlyCloseGivesConnectionLost() throws Exception {
        // Only 100 KiB is sent while the last argument passes body.length (300 KiB), so the
        // transfer ends early.
        server.serve("/cut.bin", 200, "application/octet-stream", new byte[100 * 1024], body.length);
        run(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).setAction("action_start_download")
                .putExtra("extra_url", server.url("/cut.bin")).putExtra("extra_name", "cut.bin"), "lost");

        assertEquals("Connection lost", taskNotification().extras.getString(Notification.EXTRA_TEXT));
        // A lost connection leaves the task paused, not failed.
        assertEquals(1, DownloadManager.getInstance().taskManager.getTasks(Task.PAUSED).size());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void notFoundFailsAndLeavesNoFile() throws Exception {
        server.serve("/gone.mp4", 404, "text/plain", new byte[0]);
        run(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).setAction("action_start_download")
                .putExtra("extra_url", server.url("/gone.mp4")).putExtra("extra_name", "gone.mp4"), "failed");

        // No partial file may remain after the 404.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SambaBrowser/gone.mp4").exists());
        assertEquals(1, DownloadManager.getInstance().taskManager.getTasks(Task.FAILED).size());
    }

    @Test
    public void downloadsMediaRow() throws Exception {
        server.serve("/clip.mp4", 200, "application/octet-stream", body);
        DownloadInfo info = new DownloadInfo();
        info.url = server.url("/clip.mp4");
        info.name = "clip.mp4";
        info.title = "Clip";
        info.mimeType = "video/mp4";
        // The timestamp 1234 is the id the media action passes in extra_media_id to find this row.
        info.timestamp = 1234;
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(true);
        db.insert(info);
        db.openHelper.close();

        run(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setAction("action_start_download_media").putExtra("extra_media_id", 1234L), "completed");

        File file = new File(Environment.getExternalStorageDirectory(), "SambaBrowser/clip.mp4");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals("Completed", taskNotification().extras.getString(Notification.EXTRA_TEXT));
        // The completed notification's content intent carries the row's MIME type, video/mp4, even
        // though the server sends application/octet-stream.
        assertEquals("video/mp4", shadowOf(taskNotification().contentIntent).getSavedIntent().getType());
    }
}
