/*
 * Operations that TabManager and the controller perform on a browser tab.
 */
package app.browser.web.core.client;

import android.graphics.Bitmap;

public interface Tab {
    void pause();

    void resume();

    boolean isActive();

    AlbumBundle getAlbumBundle();

    int getFlag();

    void setAlbumCover(Bitmap bitmap);
}
