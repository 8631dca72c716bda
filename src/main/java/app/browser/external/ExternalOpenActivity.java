/*
 * Receives a link from an outside intent and decides, within a 512 ms window, what to do with it.
 * If no second intent arrives, a timer task stores the link as the pending record and starts
 * BrowserService so it loads in the background. A second intent in that window cancels the timer.
 * The same URL shows a menu dialog whose choices MenuClickListener handles, and a different URL
 * goes to the service at once. openedInBackground carries the outcome to onDestroy, which shows a
 * toast and sends an analytics event.
 */
package app.browser.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.idmbrowser.R;

import app.core.AnalyticsTracker;
import web.browser.app.core.util.AppConstants;
import i.L.s.a.d.Bookmark;
import i.L.s.a.service.BrowserService;
import web.browser.app.core.view.AlbumClient;
import i.L.s.a.vw.MenuAdapter;
import i.L.s.a.vw.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExternalOpenActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Without a link there is nothing to open, so the activity closes at once and no timer is
        // started.
        if(getIntent() == null || getIntent().getData() == null)
        {
        	finish();
        	return;
        }

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));

		currentRecord = new Bookmark();
        currentRecord.title = getString(R.string.album_untitled);
        // currentRecord stays set until onDestroy, and onNewIntent needs it non-null to compare
        // URLs.
        currentRecord.url = getIntent().getData().toString();
        currentRecord.time = System.currentTimeMillis();

	    // Hand the link to the background service unless a second intent arrives before the delay ends
	    TimerTask task = new TimerTask()
	    {
		    @Override
		    public final void run()
		    {
		    	// Runs on the Timer's own thread; a set incomingRecord means onNewIntent has
		    	// already dealt with the links, so the service is not started twice.
		    	if(currentRecord != null && incomingRecord == null)
		        {
		    		Intent service = new Intent(ExternalOpenActivity.this, BrowserService.class);
		    		AppConstants.setPendingRecord(ExternalOpenActivity.this.currentRecord);
		    		startService(service);
		    		openedInBackground = true;
		        }
				finish();
		    }

	    };

	    timer = new Timer();
	    // 512 ms is the window in which opening the link again is treated as a request for the
	    // menu.
	    timer.schedule(task, 512);
	}

    @Override
	public void onDestroy()
    {
    	// Cancelling keeps a pending task from starting the service after the activity is gone.
    	if(timer != null)
    		timer.cancel();

    	if(openedInBackground)
    	{
    		ToastUtil.show(this, R.string.toast_load_in_background);
    		AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Open Background").build());
    	}

    	currentRecord = null;
		incomingRecord = null;
    	timer = null;
    	openedInBackground = false;
    	
    	super.onDestroy();
	}

	@Override
    public void onNewIntent(Intent intent)
	{
		// A null currentRecord means onCreate closed early, so there is nothing to compare
		// against.
		if(intent == null || intent.getData() == null || currentRecord == null)
		{
			finish();
			return;
		}

        // Stopping the timer keeps the first link from also being sent to the background service.
        if(timer != null)
    		timer.cancel();

		incomingRecord = new Bookmark();
		incomingRecord.title = getString(R.string.album_untitled);
		incomingRecord.url = intent.getData().toString();
		incomingRecord.time = System.currentTimeMillis();

		// The same link opened twice in a row shows the menu instead
		if(currentRecord.url.equals(incomingRecord.url))
		{
	        AlertDialog.Builder builder = new AlertDialog.Builder(new AlbumClient(this));
	        builder.setCancelable(true);

			View dialogView = getLayoutInflater().inflate(R.layout.dialog_list, null, false);
	        builder.setView(dialogView);

	        String menu[] = getResources().getStringArray(R.array.holder_menu);
            List<String> menuLists = new ArrayList<String>();
            menuLists.addAll(Arrays.asList(menu));

            ListView listView = (ListView) dialogView.findViewById(R.id.dialog_list);
            MenuAdapter listAdapter = new MenuAdapter(this, menuLists);
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();

	        AlertDialog dialog = builder.create();
        	// Cancelling the menu ends the activity as well, through CancelListener.
        	dialog.setOnCancelListener(new CancelListener(this));
        	dialog.show();

            // The listener acts on currentRecord, whose URL equals incomingRecord's here.
            listView.setOnItemClickListener(new MenuClickListener(this, dialog));
		}
		else
		{
			// A different link replaces the first one and is sent straight to the service, with
			// the same toast shown in onDestroy.
			Intent service = new Intent(this, BrowserService.class);
    		AppConstants.setPendingRecord(incomingRecord);
    		startService(service);
    		openedInBackground = true;
			finish();
		}
	}

    /**
     * Package-private so MenuClickListener can read the URL and title.
     */
    Bookmark currentRecord = null;
	private Bookmark incomingRecord = null;
	private Timer timer = null;
	private boolean openedInBackground = false;

}
