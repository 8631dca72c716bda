package i.L.s.a.d;

/**
 * A row of the BOOKMARKS or HISTORY table.
 */
public class Bookmark {

    public String title;
    public String url;
    public long time;
}
