package com.a.a.c.a;

import java.io.File;

/** A download task: one URL saved into one file. */
public final class Task {

    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int FAILED = 4;
    public static final int COMPLETED = 5;

    public int id;
    public String url;
    /** Absolute path of the file. */
    public String path;
    /** File name, the task's title. */
    public String name;
    /** MIME type: the one given, else the server's. */
    public String mime;
    public int state;
    /** File size in bytes, -1 while unknown. */
    public long size;

    public Task(int id, String url, String path, String mime, int state, long size) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.name = new File(path).getName();
        this.mime = mime;
        this.state = state;
        this.size = size;
    }
}
