/*
 * Groups a cover bitmap with a title and URL for a tab.
 */
package app.browser.web.core.client;

import android.graphics.Bitmap;

public final class AlbumBundle {

    public Bitmap cover;
    public String title;
    public String url;
}
