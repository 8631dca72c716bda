/*
 * Builds and posts download notifications, each of which opens DownloadActivity when tapped.
 * showStatus turns a task state number into its text and posts it under an id derived from the
 * task.
 */
package web.browser.app.core.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.idmbrowser.R;

import app.browser.external.DownloadActivity;

/**
 * Posts the download notifications.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * Opens the downloads screen.
     */
    public static PendingIntent getContentIntent(Context context) {
        // Request code 1 and no flags, so repeated calls hand back the same matching
        // PendingIntent.
        return PendingIntent.getActivity(context, 1, new Intent(context, DownloadActivity.class), 0);
    }

    public static void show(Context context, Notification notification, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * Replaces the task's progress notification with the text of its new state.
     */
    public static void showStatus(Context context, long taskId, String name, int status) {
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(name)
                .setContentText(NotificationText.getText(status))
                .setSmallIcon(R.drawable.ic_samba_notification)
                .setContentIntent(getContentIntent(context))
                .build();
        // The id is the task id cast to int plus 100, so task 7 posts as 107 and a later status
        // for that task replaces it.
        show(context, notification, (int) taskId + 100);
    }
}
