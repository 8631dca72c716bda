package i.L.s.a.e;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.a.a.c.a.b_2;

import web.browser.app.core.util.NotificationText;

/**
 * The FINISHED page of the downloads screen: the completed tasks, each with its size.
 */
public class FinishedListFragment extends Fragment {

    private ArrayAdapter<String> adapter;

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
        for (b_2 task : com.a.a.a_2.a().a.b(b_2.COMPLETED)) {
            adapter.add(task.name + "\n" + NotificationText.formatSize(task.size));
        }
    }
}
