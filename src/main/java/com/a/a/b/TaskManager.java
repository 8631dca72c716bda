package com.a.a.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.a.a.c.ChunkStore;
import com.a.a.c.TaskStore;
import com.a.a.c.a.Chunk;
import com.a.a.c.a.Task;
import com.a.a.d.a.TaskListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the download tasks. A started task downloads its URL over HTTP on a thread of its own into
 * its file, resuming from the bytes its chunk holds, and reports its events to the listeners on
 * the main thread. Tasks and chunks are kept in the manager's own database, so they outlive the
 * process.
 */
public final class TaskManager {

    private static final int STARTED = 1, PROGRESS = 2, PAUSED = 3, FAILED = 4, COMPLETED = 5, LOST = 6, IDLE = 7;

    /** The tasks. */
    public final TaskStore tasks;
    /** The chunks of the tasks. */
    public final ChunkStore chunks;

    private final List<TaskListener> listeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Ids of the tasks whose thread runs. */
    private final Set<Integer> running = new HashSet<>();

    public TaskManager(Context context, List<TaskListener> listeners) {
        SQLiteDatabase db = new Db(context).getWritableDatabase();
        tasks = new TaskStore(db);
        chunks = new ChunkStore(db);
        this.listeners = listeners;
        // Tasks that an ended process left waiting or downloading are paused.
        for (int state = Task.WAITING; state <= Task.DOWNLOADING; state++) {
            for (Task task : tasks.list(state)) {
                task.state = Task.PAUSED;
                tasks.update(task);
                post(PAUSED, task, 0, 0, 0, 0);
            }
        }
    }

    /** Adds a waiting task with its chunk; returns its id. */
    public int add(String url, File file, String mime) {
        int id = tasks.add(url, file.getPath(), mime);
        chunks.add(id);
        return id;
    }

    /**
     * Starts or resumes the task on a thread of its own; a running or completed task is left as
     * it is. Throws when there is no such task or its folder cannot be made (the task fails).
     */
    public void start(int id) throws IOException {
        final Task task = tasks.get(id);
        if (task == null) {
            throw new IOException("No download task " + id);
        }
        synchronized (running) {
            if (task.state == Task.COMPLETED || !running.add(id)) {
                return;
            }
        }
        File folder = new File(task.path).getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            end(task, Task.FAILED, FAILED);
            throw new IOException("Cannot make " + folder);
        }
        task.state = Task.DOWNLOADING;
        tasks.update(task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "download-" + id).start();
    }

    /** The tasks in that state. */
    public List<Task> getTasks(int state) {
        return tasks.list(state);
    }

    private void download(Task task) {
        Chunk chunk = chunks.list(task.id).get(0);
        long done = Math.min(chunk.done, new File(task.path).length());
        post(STARTED, task, 0, 0, 0, 0);
        RandomAccessFile out = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                end(task, Task.FAILED, FAILED);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0; // the whole file comes
            }
            long length = connection.getContentLengthLong();
            task.size = length < 0 ? -1 : done + length;
            String type = connection.getContentType();
            if (task.mime == null && type != null) {
                task.mime = type.split(";")[0].trim();
            }
            tasks.update(task);
            // the file is opened only once the server sends it, so a failed task leaves none
            try {
                out = new RandomAccessFile(task.path, "rw");
            } catch (IOException ex) {
                end(task, Task.FAILED, FAILED);
                return;
            }
            out.setLength(done);
            out.seek(done);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long start = System.currentTimeMillis(), last = start, got = 0;
            int percent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                got += n;
                long now = System.currentTimeMillis();
                int p = task.size > 0 ? (int) (done * 100 / task.size) : 0;
                // reports each percent, and every second when the size is unknown
                if (p != percent || now - last >= 1000) {
                    percent = p;
                    last = now;
                    double speed = got * 1000d / Math.max(1, now - start);
                    chunks.update(task.id, done);
                    post(PROGRESS, task, task.size > 0 ? done * 100d / task.size : 0, done, speed,
                            task.size > 0 ? (long) ((task.size - done) / speed) : 0);
                }
            }
            chunks.update(task.id, done);
            if (task.size < 0 || done >= task.size) {
                task.size = done;
                end(task, Task.COMPLETED, COMPLETED);
            } else {
                end(task, Task.PAUSED, LOST); // the server closed the connection early
            }
        } catch (IOException ex) {
            chunks.update(task.id, done);
            end(task, Task.PAUSED, LOST);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Stores the task's final state and reports it, then reports when no task runs any more. */
    private void end(Task task, int state, int event) {
        task.state = state;
        tasks.update(task);
        boolean idle;
        synchronized (running) {
            running.remove(task.id);
            idle = running.isEmpty();
        }
        post(event, task, 0, 0, 0, 0);
        if (idle) {
            post(IDLE, task, 0, 0, 0, 0);
        }
    }

    private void post(final int event, final Task task, final double progress, final long bytes, final double speed,
                      final long left) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener listener : listeners) {
                    switch (event) {
                        case STARTED: listener.onStarted(task.id, task.name); break;
                        case PROGRESS: listener.onProgress(task.id, task.name, progress, bytes, speed, left); break;
                        case PAUSED: listener.onPaused(task.id, task.name); break;
                        case FAILED: listener.onFailed(task.id, task.name); break;
                        case COMPLETED: listener.onCompleted(task.id, task.name); break;
                        case LOST: listener.onConnectionLost(task.id, task.name); break;
                        default: listener.onIdle(); break;
                    }
                }
                if (event != PROGRESS && event != IDLE) {
                    for (TaskListener listener : listeners) {
                        listener.onTasksChanged(); // a task changed state
                    }
                }
            }
        });
    }

    private static final class Db extends SQLiteOpenHelper {

        Db(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE TASK (ID INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, PATH TEXT, MIME TEXT,"
                    + " STATE INTEGER, SIZE INTEGER)");
            db.execSQL("CREATE TABLE CHUNK (TASK INTEGER, DONE INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
