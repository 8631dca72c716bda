package web.browser.app.core.view;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A themed context for views and dialogs made outside an activity's own theme: the background
 * tab of BrowserService and the link menu of ExternalOpenActivity.
 */
public class AlbumClient extends ContextThemeWrapper {

    public AlbumClient(Context base) {
        super(base, android.R.style.Theme_DeviceDefault_Light);
    }
}
