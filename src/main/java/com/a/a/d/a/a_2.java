package com.a.a.d.a;

/** Listener of download task events. The manager calls it on the main thread. */
public interface a_2 {

    /** A task changed state, so the lists of tasks by state changed. */
    void a();

    /** The task started downloading. */
    void a(long taskId, String name);

    /**
     * Progress of a downloading task: percent done (0 when the size is unknown), bytes so far,
     * speed in bytes a second and seconds left.
     */
    void a(long taskId, String name, double progress, long downloaded, double speed, long timeRemaining);

    /** No task is downloading any more. */
    void b();

    /** The task was paused: it was left downloading by an ended process. */
    void b(long taskId, String name);

    /** The task failed: the server refused it or its file could not be written. */
    void c(long taskId, String name);

    /** The task completed; its file is whole. */
    void d(long taskId, String name);

    /** The connection broke before the file was whole; the task is paused and can resume. */
    void e(long taskId, String name);
}
