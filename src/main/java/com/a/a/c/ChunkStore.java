package com.a.a.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.a.a.c.a.Chunk;

import java.util.ArrayList;
import java.util.List;

/** The chunks of the tasks, kept in the CHUNK table of the manager's database. */
public final class ChunkStore {

    private final SQLiteDatabase db;

    public ChunkStore(SQLiteDatabase db) {
        this.db = db;
    }

    /** Adds the task's chunk, nothing of it downloaded yet. */
    public void add(int taskId) {
        ContentValues values = new ContentValues();
        values.put("TASK", taskId);
        values.put("DONE", 0);
        db.insert("CHUNK", null, values);
    }

    /** The chunks of that task. */
    public List<Chunk> list(int taskId) {
        List<Chunk> chunks = new ArrayList<>();
        Cursor c = db.query("CHUNK", new String[]{"DONE"}, "TASK=?", new String[]{String.valueOf(taskId)},
                null, null, null);
        while (c.moveToNext()) {
            chunks.add(new Chunk(taskId, c.getLong(0)));
        }
        c.close();
        return chunks;
    }

    public void update(int taskId, long done) {
        ContentValues values = new ContentValues();
        values.put("DONE", done);
        db.update("CHUNK", values, "TASK=?", new String[]{String.valueOf(taskId)});
    }
}
