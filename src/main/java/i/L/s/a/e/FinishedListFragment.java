package i.L.s.a.e;

import com.a.a.c.a.b_2;

import web.browser.app.core.util.NotificationText;

import java.util.List;

/**
 * The FINISHED page of the downloads screen: the completed tasks, each with its size. A tap does
 * nothing.
 */
public class FinishedListFragment extends QueueFragment {

    @Override
    List<b_2> tasks() {
        return com.a.a.a_2.a().a.b(b_2.COMPLETED);
    }

    @Override
    String describe(b_2 task) {
        return NotificationText.formatSize(task.size);
    }

    @Override
    void open(int taskId) {
    }
}
