package com.a.a;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.a.a.c.a.b_2;

import web.browser.app.core.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download manager's entry point, one per process: set up once with a folder under external
 * storage, it adds and starts tasks and holds the listeners of task events.
 */
public final class a_2 {

    private static a_2 instance;

    /** The task manager, null until {@link #a(Context, String)} has run. */
    public com.a.a.b.a_2 a;
    /** Whether {@link #a(Context, String)} has run. */
    public boolean b;

    private final List<com.a.a.d.a.a_2> listeners = new CopyOnWriteArrayList<>();
    private File folder;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(com.a.a.d.a.a_2 listener) {
        listeners.add(listener);
    }

    public void b(com.a.a.d.a.a_2 listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the manager up: downloads go to the folder of that name under external storage, tasks
     * are kept in the context's database.
     */
    public synchronized void a(Context context, String folderName) {
        if (b) {
            return;
        }
        folder = new File(Environment.getExternalStorageDirectory(), folderName);
        folder.mkdirs();
        a = new com.a.a.b.a_2(context.getApplicationContext(), listeners);
        b = true;
    }

    /**
     * Adds and starts a task saving the URL as the file of that name: an absolute path as it is,
     * else in the folder. Returns the task id, -1 when it cannot.
     */
    public int a(String url, String name) {
        if (!b || TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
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
    public int a(DownloadInfo info, String folder) {
        if (!b || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.name)) {
            return -1;
        }
        for (int state = b_2.WAITING; state <= b_2.DOWNLOADING; state++) {
            for (b_2 task : a.b(state)) {
                if (info.url.equals(task.url)) {
                    return -2;
                }
            }
        }
        return start(info.url, new File(folder == null ? this.folder : new File(folder), info.name), info.mimeType);
    }

    private int start(String url, File file, String mime) {
        int id = a.add(url, file, mime);
        try {
            a.a(id);
        } catch (IOException e) {
            return -1;
        }
        return id;
    }
}
