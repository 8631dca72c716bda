package com.a.a.d;

import com.a.a.c.a.Chunk;
import com.a.a.c.a.b_2;

import java.util.List;

/** A report of one task, for its notification. */
public final class a_2 {

    /** Task id. */
    public int a;
    /** File path. */
    public String k;
    /** Title: the file name. */
    public String m;
    /** MIME type. */
    public String n;

    public void a(b_2 task, List<Chunk> chunks) {
        a = task.a;
        k = task.path;
        m = task.name;
        n = task.mime;
    }
}
