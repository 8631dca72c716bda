package web.browser.app.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.idmbrowser.R;

import app.browser.external.BrowserActivity;

/**
 * State of the browser screen shared with the WebView clients and services.
 */
public final class AppState {

    private static Context currentContext;
    private static boolean active;
    private static boolean changed;

    private AppState() {
    }

    /**
     * The browser screen while it is shown, so that dialogs and downloads reach it.
     */
    public static Context getCurrentContext() {
        return currentContext;
    }

    public static void setCurrentContext(Context context) {
        currentContext = context;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * Notes that bookmarks or history changed outside the browser screen.
     */
    public static void markChanged(boolean isChanged) {
        changed = isChanged;
    }

    public static Intent createMailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openInStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store or browser app takes the link.
        }
    }

    /**
     * Asks the launcher for a shortcut that opens the URL in BrowserActivity.
     */
    public static void createShortcut(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, url)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_samba_notification))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
