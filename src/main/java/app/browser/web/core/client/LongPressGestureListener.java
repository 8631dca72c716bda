/*
 * When a long press is not part of a double tap, asks the tab for the focused link. The link is
 * delivered to urlLoadHandler, which opens it in a new tab.
 */
package app.browser.web.core.client;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.browser.web.core.vw.AlbumView;

public final class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {

    private AlbumView tab;
    private boolean longPressAllowed = true;

    public LongPressGestureListener(AlbumView owner) {
        tab = owner;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        // A double tap disables long presses until the next show-press turns them back on.
        longPressAllowed = false;
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if (longPressAllowed) {
            Message hrefMsg = tab.urlLoadHandler.obtainMessage();
            if (hrefMsg != null) {
                hrefMsg.setTarget(tab.urlLoadHandler);
            }
            tab.requestFocusNodeHref(hrefMsg);
        }
    }

    @Override
    public final void onShowPress(MotionEvent e) {
        longPressAllowed = true;
    }
}
