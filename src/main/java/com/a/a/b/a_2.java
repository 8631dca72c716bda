package com.a.a.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.a.a.c.ChunkStore;
import com.a.a.c.TaskStore;
import com.a.a.c.a.Chunk;
import com.a.a.c.a.b_2;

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
public final class a_2 {

    private static final int STARTED = 1, PROGRESS = 2, PAUSED = 3, FAILED = 4, COMPLETED = 5, LOST = 6, IDLE = 7;

    /** The tasks. */
    public final TaskStore d;
    /** The chunks of the tasks. */
    public final ChunkStore e;

    private final List<com.a.a.d.a.a_2> listeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Ids of the tasks whose thread runs. */
    private final Set<Integer> running = new HashSet<>();

    public a_2(Context context, List<com.a.a.d.a.a_2> listeners) {
        SQLiteDatabase db = new Db(context).getWritableDatabase();
        d = new TaskStore(db);
        e = new ChunkStore(db);
        this.listeners = listeners;
        // Tasks that an ended process left waiting or downloading are paused.
        for (int state = b_2.WAITING; state <= b_2.DOWNLOADING; state++) {
            for (b_2 task : d.list(state)) {
                task.state = b_2.PAUSED;
                d.update(task);
                post(PAUSED, task, 0, 0, 0, 0);
            }
        }
    }

    /** Adds a waiting task with its chunk; returns its id. */
    public int add(String url, File file, String mime) {
        int id = d.add(url, file.getPath(), mime);
        e.add(id);
        return id;
    }

    /**
     * Starts or resumes the task on a thread of its own; a running or completed task is left as
     * it is. Throws when there is no such task or its folder cannot be made (the task fails).
     */
    public void a(int id) throws IOException {
        final b_2 task = d.a(id);
        if (task == null) {
            throw new IOException("No download task " + id);
        }
        synchronized (running) {
            if (task.state == b_2.COMPLETED || !running.add(id)) {
                return;
            }
        }
        File folder = new File(task.path).getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            end(task, b_2.FAILED, FAILED);
            throw new IOException("Cannot make " + folder);
        }
        task.state = b_2.DOWNLOADING;
        d.update(task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "download-" + id).start();
    }

    /** The tasks in that state. */
    public List<b_2> b(int state) {
        return d.list(state);
    }

    private void download(b_2 task) {
        Chunk chunk = e.a(task.a).get(0);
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
                end(task, b_2.FAILED, FAILED);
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
            d.update(task);
            // the file is opened only once the server sends it, so a failed task leaves none
            try {
                out = new RandomAccessFile(task.path, "rw");
            } catch (IOException ex) {
                end(task, b_2.FAILED, FAILED);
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
                    e.update(task.a, done);
                    post(PROGRESS, task, task.size > 0 ? done * 100d / task.size : 0, done, speed,
                            task.size > 0 ? (long) ((task.size - done) / speed) : 0);
                }
            }
            e.update(task.a, done);
            if (task.size < 0 || done >= task.size) {
                task.size = done;
                end(task, b_2.COMPLETED, COMPLETED);
            } else {
                end(task, b_2.PAUSED, LOST); // the server closed the connection early
            }
        } catch (IOException ex) {
            e.update(task.a, done);
            end(task, b_2.PAUSED, LOST);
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
    private void end(b_2 task, int state, int event) {
        task.state = state;
        d.update(task);
        boolean idle;
        synchronized (running) {
            running.remove(task.a);
            idle = running.isEmpty();
        }
        post(event, task, 0, 0, 0, 0);
        if (idle) {
            post(IDLE, task, 0, 0, 0, 0);
        }
    }

    private void post(final int event, final b_2 task, final double progress, final long bytes, final double speed,
                      final long left) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (com.a.a.d.a.a_2 listener : listeners) {
                    switch (event) {
                        case STARTED: listener.a(task.a, task.name); break;
                        case PROGRESS: listener.a(task.a, task.name, progress, bytes, speed, left); break;
                        case PAUSED: listener.b(task.a, task.name); break;
                        case FAILED: listener.c(task.a, task.name); break;
                        case COMPLETED: listener.d(task.a, task.name); break;
                        case LOST: listener.e(task.a, task.name); break;
                        default: listener.b(); break;
                    }
                }
                if (event != PROGRESS && event != IDLE) {
                    for (com.a.a.d.a.a_2 listener : listeners) {
                        listener.a(); // a task changed state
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
