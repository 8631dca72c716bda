package com.a.a;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.a.a.b.TaskManager;
import com.a.a.c.a.Task;
import com.a.a.d.a.TaskListener;

import web.browser.app.core.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download manager's entry point, one per process: set up once with a folder under external
 * storage, it adds and starts tasks and holds the listeners of task events.
 */
public final class DownloadManager {

    private static DownloadManager instance;

    /** The task manager, null until {@link #init(Context, String)} has run. */
    public TaskManager taskManager;
    /** Whether {@link #init(Context, String)} has run. */
    public boolean initialized;

    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    private File folder;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the manager up: downloads go to the folder of that name under external storage, tasks
     * are kept in the context's database.
     */
    public synchronized void init(Context context, String folderName) {
        if (initialized) {
            return;
        }
        folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        taskManager = new TaskManager(context.getApplicationContext(), listeners);
        initialized = true;
    }

    /**
     * Adds and starts a task saving the URL as the file of that name: an absolute path as it is,
     * else in the folder. Returns the task id, -1 when it cannot.
     */
    public int download(String url, String name) {
        if (!initialized || TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return -1;
        }
        File file = new File(name);
        return start(url, file.isAbsolute() ? file : new File(folder, name), null);
    }

    /**
     * Adds and starts a task for the media, saved under its name in the given folder (null for
     * the manager's one). Returns the task id, -1 when it cannot, -2 when a task of that URL is
     * waiting or downloading already.
     */
    public int download(DownloadInfo info, String folder) {
        if (!initialized || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.name)) {
            return -1;
        }
        for (int state = Task.WAITING; state <= Task.DOWNLOADING; state++) {
            for (Task task : taskManager.getTasks(state)) {
                if (info.url.equals(task.url)) {
                    return -2;
                }
            }
        }
        return start(info.url, new File(folder == null ? this.folder : new File(folder), info.name), info.mimeType);
    }

    private int start(String url, File file, String mime) {
        int id = taskManager.add(url, file, mime);
        try {
            taskManager.start(id);
        } catch (IOException e) {
            return -1;
        }
        return id;
    }
}
