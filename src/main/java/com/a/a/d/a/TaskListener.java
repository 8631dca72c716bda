package com.a.a.d.a;

/** Listener of download task events. The manager calls it on the main thread. */
public interface TaskListener {

    /** A task changed state, so the lists of tasks by state changed. */
    void onTasksChanged();

    /** The task started downloading. */
    void onStarted(long taskId, String name);

    /**
     * Progress of a downloading task: percent done (0 when the size is unknown), bytes so far,
     * speed in bytes a second and seconds left.
     */
    void onProgress(long taskId, String name, double progress, long downloaded, double speed, long timeRemaining);

    /** No task is downloading any more. */
    void onIdle();

    /** The task was paused: it was left downloading by an ended process. */
    void onPaused(long taskId, String name);

    /** The task failed: the server refused it or its file could not be written. */
    void onFailed(long taskId, String name);

    /** The task completed; its file is whole. */
    void onCompleted(long taskId, String name);

    /** The connection broke before the file was whole; the task is paused and can resume. */
    void onConnectionLost(long taskId, String name);
}
