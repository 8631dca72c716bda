/*
 * Shows the download queue and finished downloads as two tabs under a line giving the download
 * folder and free space on external storage. onCreate applies the saved theme, sets up the tabbed
 * pager and, on Android M and later, asks for storage permission before it fills in the storage
 * line. updateStorageInfo is called right away when access is already granted, or from
 * onRequestPermissionsResult once the user grants it; a denial closes the screen.
 */
package app.browser.external;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.idmbrowser.R;

import web.browser.app.core.util.NotificationText;
import app.browser.util.StoragePermission;
import i.L.s.a.e.FinishedListFragment;
import i.L.s.a.e.QueueFragment;

import java.io.File;

public class DownloadActivity extends AppCompatActivity {

    private DownloadPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private QueueFragment queueFragment;
    private FinishedListFragment finishedFragment;

    /**
     * Both labels are bound in onCreate before any updateStorageInfo call, which writes to them.
     */
    TextView folderLabel, freeSpaceLabel;

    public void updateStorageInfo() {
        String freeSpace = null;
        File downloadFolder = NotificationText.getDownloadFolder();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(root.getPath());
            // Free space is the block size times the number of available blocks; for example,
            // 4096-byte blocks with 1,000,000 free come to 4,096,000,000 bytes before formatting.
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            freeSpace = NotificationText.formatSize(bytesAvailable);
        }

        // The folder label is always set, but the free-space label is changed only when external
        // storage is mounted and a size string was produced.
        folderLabel.setText(downloadFolder.getPath() + ":");
        if (!TextUtils.isEmpty(freeSpace)) {
            freeSpaceLabel.setText(freeSpace + " free");
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme values 0, 1 and 2 select the light, dark and mixed styles, and the theme must be
        // set before super.onCreate.
        switch (Integer.valueOf(preferences.getString(getString(R.string.sp_theme), "0"))) {
            case 0:
                setTheme(R.style.LightTheme_DownloadActivity);
                break;
            case 1:
                setTheme(R.style.DarkTheme_DownloadActivity);
                break;
            case 2:
                setTheme(R.style.MixedTheme_DownloadActivity);
                break;
            default:
                break;
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        queueFragment = new QueueFragment();
        finishedFragment = new FinishedListFragment();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        folderLabel = (TextView) findViewById(R.id.download_folder_tv);
        freeSpaceLabel = (TextView) findViewById(R.id.free_space_tv);

        // Before Android M storage access is granted at install time, so the storage line is
        // filled in at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!StoragePermission.hasPermission(this)) {
                StoragePermission.request(this);
            } else {
                updateStorageInfo();
            }
        } else {
            updateStorageInfo();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // For request code 100, a granted first result fills in the storage line, and an
                // empty or denied result finishes the activity; other request codes are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateStorageInfo();
                } else {
                    finish();
                }
            }
        }
    }

    public final class DownloadPagerAdapter extends FragmentPagerAdapter {

        public DownloadPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Position 0 is the queue and any other position gives the finished list, matching the
            // titles below.
            return i == 0 ? queueFragment : finishedFragment;
        }

        @Override
        public int getCount() {
            return 2; //queue + finished category
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 get no title.
            switch (position) {
                case 0:
                    return "QUEUE";
                case 1:
                    return "FINISHED";
            }
            return null;
        }
    }
}
