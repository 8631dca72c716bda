package web.browser.app.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.idmbrowser.R;

import app.core.AnalyticsTracker;
import i.L.s.a.service.DownloadService;
import web.browser.app.core.model.DownloadInfo;

import java.io.File;
import java.util.Locale;

/**
 * The download folder, and the texts of download notifications.
 */
public final class NotificationText {

    /**
     * Folder under external storage that downloads go to unless the user picked another one.
     */
    public static final String FOLDER_NAME = "SambaBrowser";

    private NotificationText() {
    }

    public static File getDownloadFolder() {
        Context context = AnalyticsTracker.getInstance();
        return new File(getDownloadFolder(context, PreferenceManager.getDefaultSharedPreferences(context), false));
    }

    /**
     * The folder of the sp_default_download_folder preference, else the default one; with create
     * set, the folder is made when missing.
     */
    public static String getDownloadFolder(Context context, SharedPreferences sp, boolean create) {
        String folder = sp.getString(context.getString(R.string.sp_default_download_folder), getDefaultDownloadFolder(context));
        if (create) {
            new File(folder).mkdirs();
        }
        return folder;
    }

    public static String getDefaultDownloadFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), FOLDER_NAME).getPath();
    }

    /**
     * 512 gives "512 B", 1536 gives "1.5 KB", 3221225472 gives "3.0 GB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int exp = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Starts DownloadService on the file of that name in the given folder.
     */
    public static void saveDownload(Context context, DownloadInfo info, String path) {
        Intent intent = new Intent(context, DownloadService.class)
                .setAction("action_start_download")
                .putExtra("extra_url", info.url)
                .putExtra("extra_name", new File(path, info.name).getPath());
        context.startService(intent);
    }

    /**
     * The folder could not be made without the permission, so it is made now.
     */
    public static void onStoragePermissionGranted() {
        getDownloadFolder().mkdirs();
    }

    /**
     * The text of a download task state, as the download manager numbers them.
     */
    public static String getText(int state) {
        return AnalyticsTracker.getInstance().getResources().getStringArray(R.array.download_status)[state];
    }
}
