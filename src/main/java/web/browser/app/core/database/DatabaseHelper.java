/*
 * Wraps a SQLite file of four tables (domain whitelist, bookmarks, history and found media) and
 * reads them into Bookmark and DownloadInfo objects. OpenHelper creates the tables on first open.
 * open() must run before any other call, because every query goes through the database field it
 * sets, which stays null until then. Callers close openHelper when they are done. MEDIA rows are
 * keyed by TIME for replace and delete, while addMedia dedupes them by URL.
 */
package web.browser.app.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import i.L.s.a.d.Bookmark;
import web.browser.app.core.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's database: the WHITELIST, BOOKMARKS, HISTORY and MEDIA tables. Callers open it,
 * use {@link #database} and close {@link #openHelper}.
 */
public class DatabaseHelper {

    /**
     * Set by open(); callers such as FileUtils also run their own deletes on it directly.
     */
    public SQLiteDatabase database;
    public SQLiteOpenHelper openHelper;

    public DatabaseHelper(Context context) {
        openHelper = new OpenHelper(context);
    }

    public void open(boolean writable) {
        database = writable ? openHelper.getWritableDatabase() : openHelper.getReadableDatabase();
    }

    public List<String> getDomains() {
        List<String> domains = new ArrayList<>();
        // Rows come back in no set order, since no ORDER BY is given.
        Cursor cursor = database.query("WHITELIST", new String[]{"DOMAIN"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            domains.add(cursor.getString(0));
        }
        cursor.close();
        return domains;
    }

    /**
     * Rows of BOOKMARKS or HISTORY, newest first.
     */
    public List<Bookmark> getRecords(String table) {
        List<Bookmark> list = new ArrayList<>();
        // Sorting by TIME DESC puts the largest timestamp first: rows with times 1 and 2 come back
        // as 2, then 1.
        Cursor cursor = database.query(table, new String[]{"TITLE", "URL", "TIME"}, null, null, null, null, "TIME DESC");
        while (cursor.moveToNext()) {
            Bookmark record = new Bookmark();
            record.title = cursor.getString(0);
            record.url = cursor.getString(1);
            record.time = cursor.getLong(2);
            list.add(record);
        }
        cursor.close();
        return list;
    }

    /**
     * Adds a BOOKMARKS or HISTORY row.
     */
    public void addRecord(String table, Bookmark record) {
        ContentValues values = new ContentValues();
        values.put("TITLE", record.title);
        values.put("URL", record.url);
        values.put("TIME", record.time);
        // There is no uniqueness check, so adding the same URL twice gives two rows.
        database.insert(table, null, values);
    }

    /**
     * Writes the media row, replacing the one with the same TIME.
     */
    public void insert(DownloadInfo info) {
        // Deleting first makes this an upsert on TIME; any row sharing the timestamp is removed,
        // even one with a different URL.
        delete(info);
        database.insert("MEDIA", null, toValues(info));
    }

    public void delete(DownloadInfo info) {
        // Matches by timestamp only, so every row with that TIME is removed.
        database.delete("MEDIA", "TIME=?", new String[]{String.valueOf(info.timestamp)});
    }

    /**
     * Adds found media unless its URL is listed already.
     */
    public void addMedia(DownloadInfo info) {
        Cursor cursor = database.query("MEDIA", new String[]{"TIME"}, "URL=?", new String[]{info.url}, null, null, null);
        // Any row with the same URL means the media is already listed; the cursor is closed before
        // the insert.
        boolean listed = cursor.moveToFirst();
        cursor.close();
        if (!listed) {
            database.insert("MEDIA", null, toValues(info));
        }
    }

    /**
     * MEDIA rows, newest first.
     */
    public List<DownloadInfo> getMediaList() {
        List<DownloadInfo> list = new ArrayList<>();
        // A null column list selects all columns, which getMedia needs because it looks each one
        // up by name.
        Cursor cursor = database.query("MEDIA", null, null, null, null, null, "TIME DESC");
        while (cursor.moveToNext()) {
            list.add(getMedia(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * The cursor must already sit on a row and carry all nine MEDIA columns; getColumnIndex
     * returns -1 for a missing one.
     */
    public static DownloadInfo getMedia(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        info.title = cursor.getString(cursor.getColumnIndex("TITLE"));
        info.subtitle = cursor.getString(cursor.getColumnIndex("ARTIST"));
        info.url = cursor.getString(cursor.getColumnIndex("URL"));
        info.name = cursor.getString(cursor.getColumnIndex("FILENAME"));
        info.mimeType = cursor.getString(cursor.getColumnIndex("MIMETYPE"));
        info.contentLength = cursor.getLong(cursor.getColumnIndex("SIZE"));
        info.pageUrl = cursor.getString(cursor.getColumnIndex("PAGEURL"));
        info.timestamp = cursor.getLong(cursor.getColumnIndex("TIME"));
        info.source = cursor.getString(cursor.getColumnIndex("DOMAIN"));
        // Derived on read and never stored: any pageUrl containing that host string gives true,
        // and a null pageUrl gives false.
        info.isYoutube = info.pageUrl != null && info.pageUrl.contains("youtube.com");
        return info;
    }

    /**
     * The column names must match onCreate and getMedia; cookies, fileType, isYoutube and selected
     * are not stored.
     */
    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("TITLE", info.title);
        values.put("ARTIST", info.subtitle);
        values.put("URL", info.url);
        values.put("FILENAME", info.name);
        values.put("MIMETYPE", info.mimeType);
        values.put("SIZE", info.contentLength);
        values.put("PAGEURL", info.pageUrl);
        values.put("TIME", info.timestamp);
        values.put("DOMAIN", info.source);
        return values;
    }

    private static final class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            // Schema version 1 with no cursor factory; onCreate runs only when browser.db does not
            // exist yet.
            super(context, "browser.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE WHITELIST (DOMAIN TEXT)");
            db.execSQL("CREATE TABLE BOOKMARKS (TITLE TEXT, URL TEXT, TIME INTEGER)");
            db.execSQL("CREATE TABLE HISTORY (TITLE TEXT, URL TEXT, TIME INTEGER)");
            db.execSQL("CREATE TABLE MEDIA (TITLE TEXT, ARTIST TEXT, URL TEXT, FILENAME TEXT, MIMETYPE TEXT,"
                    + " SIZE INTEGER, PAGEURL TEXT, TIME INTEGER, DOMAIN TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
