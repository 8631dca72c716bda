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

import com.a.a.c.a.b_2;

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
    private final List<Integer> ids = new ArrayList<>();

    /**
     * Reloads the list whenever a task is added or changes state.
     */
    private final com.a.a.d.a.a_2 listener = new com.a.a.d.a.a_2() {
        @Override public void a() { reload(); }
        @Override public void a(long taskId, String name) { }
        @Override public void a(long taskId, String name, double progress, long downloaded, double speed, long timeRemaining) { }
        @Override public void b() { }
        @Override public void b(long taskId, String name) { }
        @Override public void c(long taskId, String name) { }
        @Override public void d(long taskId, String name) { }
        @Override public void e(long taskId, String name) { }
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
        com.a.a.a_2 manager = com.a.a.a_2.a();
        if (!manager.b) manager.a(getContext().getApplicationContext(), NotificationText.FOLDER_NAME);
        manager.a(listener);
        reload();
    }

    @Override
    public void onPause() {
        com.a.a.a_2.a().b(listener);
        super.onPause();
    }

    private void reload() {
        adapter.clear();
        ids.clear();
        for (b_2 task : tasks()) {
            ids.add(task.a);
            adapter.add(task.name + "\n" + describe(task));
        }
    }

    /**
     * The tasks listed: those waiting, downloading, paused or failed.
     */
    List<b_2> tasks() {
        List<b_2> tasks = new ArrayList<>();
        for (int state = b_2.WAITING; state <= b_2.FAILED; state++) {
            tasks.addAll(com.a.a.a_2.a().a.b(state));
        }
        return tasks;
    }

    String describe(b_2 task) {
        return NotificationText.getText(task.state);
    }

    /**
     * Resumes the task through DownloadService.
     */
    void open(int taskId) {
        getContext().startService(new Intent(getContext(), DownloadService.class)
                .setAction("action_start_download_id")
                .putExtra("extra_task_id", taskId));
    }
}
