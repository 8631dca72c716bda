package com.a.a.d;

import com.a.a.c.a.Chunk;
import com.a.a.c.a.Task;

import java.util.List;

/** A report of one task, for its notification. */
public final class TaskInfo {

    public int id;
    public String path;
    /** The file name. */
    public String title;
    public String mime;

    public void set(Task task, List<Chunk> chunks) {
        id = task.id;
        path = task.path;
        title = task.name;
        mime = task.mime;
    }
}
