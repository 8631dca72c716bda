package i.L.s.a.e;

import com.a.a.DownloadManager;
import com.a.a.c.a.Task;

import web.browser.app.core.util.NotificationText;

import java.util.List;

/**
 * The FINISHED page of the downloads screen: the completed tasks, each with its size. A tap does
 * nothing.
 */
public class FinishedListFragment extends QueueFragment {

    @Override
    List<Task> tasks() {
        return DownloadManager.getInstance().taskManager.getTasks(Task.COMPLETED);
    }

    @Override
    String describe(Task task) {
        return NotificationText.formatSize(task.size);
    }

    @Override
    void open(int taskId) {
    }
}
