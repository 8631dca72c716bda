package com.a.a.c.a;

/**
 * A part of a task's file and how many of its bytes are downloaded. A task has one chunk: its whole
 * file.
 */
public final class Chunk {

    public final int task;
    public final long done;

    public Chunk(int task, long done) {
        this.task = task;
        this.done = done;
    }
}
