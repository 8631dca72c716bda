/*
 * Shows the tasks from tasks() as one text row each and maps a tap back to its task id. onResume
 * sets the manager up if needed, registers the listener and reloads. onPause unregisters, so while
 * the page is hidden no events reach it. Subclasses such as FinishedListFragment change what is
 * listed, how each row is described and what a tap does by overriding tasks(), describe() and
 * open().
 */
package i.L.s.a.e;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.a.a.DownloadManager;
import com.a.a.c.a.Task;
import com.a.a.d.a.TaskListener;

import i.L.s.a.service.DownloadService;
import web.browser.app.core.util.NotificationText;

import java.util.ArrayList;
import java.util.List;

/**
 * The QUEUE page of the downloads screen: the tasks not finished, each with its state. A tap
 * resumes the task through DownloadService.
 */
public class QueueFragment extends Fragment {

    private ArrayAdapter<String> adapter;
    /**
     * Task ids in row order: entry i belongs to adapter row i, because reload fills both in the
     * same loop.
     */
    private final List<Integer> ids = new ArrayList<>();

    /**
     * Reloads the list whenever a task is added or changes state.
     */
    private final TaskListener listener = new TaskListener() {
        // Only state changes reload the list; progress events are ignored, so rows show states and
        // not percentages. The manager posts events on the main thread, so reload may touch the
        // adapter directly.
        @Override public void onTasksChanged() { reload(); }
        @Override public void onStarted(long taskId, String name) { }
        @Override public void onProgress(long taskId, String name, double progress, long downloaded, double speed, long timeRemaining) { }
        @Override public void onIdle() { }
        @Override public void onPaused(long taskId, String name) { }
        @Override public void onFailed(long taskId, String name) { }
        @Override public void onCompleted(long taskId, String name) { }
        @Override public void onConnectionLost(long taskId, String name) { }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(ids.get(position));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadManager manager = DownloadManager.getInstance();
        // Must run before reload, because tasks() reads taskManager, which stays null until init.
        if (!manager.initialized) manager.init(getContext().getApplicationContext(), NotificationText.FOLDER_NAME);
        manager.addListener(listener);
        reload();
    }

    @Override
    public void onPause() {
        DownloadManager.getInstance().removeListener(listener);
        super.onPause();
    }

    private void reload() {
        // Both are cleared together so that ids stay aligned with the rows.
        adapter.clear();
        ids.clear();
        for (Task task : tasks()) {
            ids.add(task.id);
            adapter.add(task.name + "\n" + describe(task));
        }
    }

    /**
     * The tasks listed: those waiting, downloading, paused or failed.
     */
    List<Task> tasks() {
        List<Task> tasks = new ArrayList<>();
        // States 1 to 4 cover waiting, downloading, paused and failed but not COMPLETED (5). Rows
        // are grouped by state, oldest first within each state.
        for (int state = Task.WAITING; state <= Task.FAILED; state++) {
            tasks.addAll(DownloadManager.getInstance().taskManager.getTasks(state));
        }
        return tasks;
    }

    String describe(Task task) {
        return NotificationText.getText(task.state);
    }

    /**
     * Resumes the task through DownloadService.
     */
    void open(int taskId) {
        // The tapped task's id goes to DownloadService under extra_task_id, with the action
        // action_start_download_id.
        getContext().startService(new Intent(getContext(), DownloadService.class)
                .setAction("action_start_download_id")
                .putExtra("extra_task_id", taskId));
    }
}
