/*
 * Maps tasks to rows of the TASK table. add inserts a waiting row of unknown size and returns its
 * id. get and list both go through query, which returns rows in ID order and builds each Task from
 * the columns in the order of COLUMNS. update writes back only MIME, STATE and SIZE, so a task's
 * URL and path never change once added.
 */
package com.a.a.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.a.a.c.a.Task;

import java.util.ArrayList;
import java.util.List;

/** The tasks, kept in the TASK table of the manager's database. */
public final class TaskStore {

    /**
     * query reads these by index 0 to 5 straight into the Task constructor, so their order must
     * match its parameters.
     */
    private static final String[] COLUMNS = {"ID", "URL", "PATH", "MIME", "STATE", "SIZE"};

    private final SQLiteDatabase db;

    public TaskStore(SQLiteDatabase db) {
        this.db = db;
    }

    /** Adds a waiting task of unknown size; returns its id. */
    public int add(String url, String path, String mime) {
        ContentValues values = new ContentValues();
        values.put("URL", url);
        values.put("PATH", path);
        values.put("MIME", mime);
        values.put("STATE", Task.WAITING);
        values.put("SIZE", -1);
        // The new row id from the AUTOINCREMENT primary key is narrowed to int.
        return (int) db.insert("TASK", null, values);
    }

    /** The task of that id, null when there is none. */
    public Task get(int id) {
        List<Task> tasks = query("ID=?", String.valueOf(id));
        // ID is the primary key, so the list holds at most one task.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public List<Task> list(int state) {
        return query("STATE=?", String.valueOf(state));
    }

    public void update(Task task) {
        ContentValues values = new ContentValues();
        values.put("MIME", task.mime);
        values.put("STATE", task.state);
        values.put("SIZE", task.size);
        db.update("TASK", values, "ID=?", new String[]{String.valueOf(task.id)});
    }

    private List<Task> query(String where, String arg) {
        List<Task> tasks = new ArrayList<>();
        // Ordering by ID lists tasks oldest first.
        Cursor c = db.query("TASK", COLUMNS, where, new String[]{arg}, null, null, "ID");
        while (c.moveToNext()) {
            tasks.add(new Task(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getLong(5)));
        }
        c.close();
        return tasks;
    }
}
