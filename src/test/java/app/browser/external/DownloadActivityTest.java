/*
 * Robolectric tests for the download screen. The first test uses the real download manager against
 * a local test server to produce one completed and one paused task. It then resets the manager's
 * singleton, opens the activity and checks the folder label, the free-space text, the finished and
 * queue lists, and that tapping a paused task starts the service to resume it. The second test
 * checks that a denied storage permission closes the screen. The manager is a static singleton, so
 * the setup clears it before each test to keep tasks from leaking between tests.
 */
package app.browser.external;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.DownloadManager;
import com.a.a.c.a.Task;
import com.idmbrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.browser.TestServer;
import i.L.s.a.e.FinishedListFragment;
import i.L.s.a.e.QueueFragment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /** A new process: no download manager yet. */
    @Before
    public void newProcess() throws Exception {
        // Reflection sets the private static instance field to null, so the next getInstance call
        // builds a new manager that must load its tasks from storage.
        java.lang.reflect.Field f = DownloadManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Matches the exact class, so subclasses are not found, and returns the fragment's root view
     * as a ListView; it throws AssertionError when no such fragment is attached.
     */
    private static ListView list(DownloadActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) return (ListView) fragment.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void showsFolderFreeSpaceAndTasksOfEarlierProcess() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the shadow's 4096-byte block size, 256 available blocks give 1,048,576 bytes, which
        // the screen later shows as 1.0 MB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 256, 256);
        try (TestServer server = new TestServer()) {
            // The completed file is 2048 bytes, shown later in the finished list as 2.0 KB.
            server.serve("/done.bin", 200, "application/octet-stream", new byte[2048]);
            DownloadManager manager = DownloadManager.getInstance();
            manager.init(RuntimeEnvironment.getApplication(), "SambaBrowser");
            // The last argument, 4096, is larger than the 2048 bytes sent; the loop below waits
            // for this task to end up paused.
            server.serve("/cut.bin", 200, "application/octet-stream", new byte[2048], 4096);
            manager.download(server.url("/done.bin"), "done.bin");
            manager.download(server.url("/cut.bin"), "cut.bin");
            // Polls every 10 ms, draining the main looper so callbacks posted there run, until at
            // least one task is completed and one is paused; the assertion fails the test after 10
            // seconds.
            for (long end = System.currentTimeMillis() + 10000; manager.taskManager.getTasks(Task.COMPLETED).isEmpty() || manager.taskManager.getTasks(Task.PAUSED).isEmpty(); Thread.sleep(10)) {
                assertTrue(System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // With the singleton reset again, the activity can only show tasks reloaded from storage,
        // not ones held in memory by the manager that ran them.
        newProcess();

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // After the pager moves to its second page, idling runs the pending work so both list
        // fragments are attached before list() searches for them.
        shadowOf(Looper.getMainLooper()).idle();

        File folder = new File(Environment.getExternalStorageDirectory(), "SambaBrowser");
        assertEquals(folder.getPath() + ":", ((TextView) activity.findViewById(R.id.download_folder_tv)).getText().toString());
        assertEquals("1.0 MB free", ((TextView) activity.findViewById(R.id.free_space_tv)).getText().toString());
        assertEquals("FINISHED", ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).getText());
        assertEquals("done.bin\n2.0 KB", list(activity, FinishedListFragment.class).getAdapter().getItem(0));
        ListView queue = list(activity, QueueFragment.class);
        assertEquals(1, queue.getCount());
        assertEquals("cut.bin\nPaused", queue.getAdapter().getItem(0));
        // Tapping the paused row must start the service with the resume action; the expected task
        // id 2 belongs to cut.bin, the second task queued.
        queue.performItemClick(null, 0, 0);
        Intent resume = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_start_download_id", resume.getAction());
        assertEquals(2, resume.getIntExtra("extra_task_id", -1));
    }

    @Test
    public void closesWhenPermissionDenied() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Setup requests the storage permission with request code 100, and answering that code
        // with a denial must finish the activity.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
