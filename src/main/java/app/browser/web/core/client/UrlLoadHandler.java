/*
 * Opens in a new tab the URL stored under "url" in each message's data, such as the link a long
 * press asks the tab for.
 */
package app.browser.web.core.client;

import android.os.Handler;
import android.os.Message;

import app.browser.web.core.vw.AlbumView;

public final class UrlLoadHandler extends Handler {

    private AlbumView tab;

    public UrlLoadHandler(AlbumView owner) {
        tab = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        tab.getBrowserController().openInNewTab(msg.getData().getString("url"));
    }
}
