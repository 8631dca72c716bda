/*
 * Carries out the choice picked in the repeated-link menu on the activity's currentRecord, then
 * closes the dialog and the activity. Position 0 opens the link in BrowserActivity with an
 * OPEN_URL action and URL extra, 1 copies it, and 2 makes a shortcut with its title. Other
 * positions only close.
 */
package app.browser.external;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import web.browser.app.core.util.AppState;
import web.browser.app.core.util.FileUtils;

final class MenuClickListener implements AdapterView.OnItemClickListener
{
    MenuClickListener(ExternalOpenActivity activity, AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch(position)
        {
            case 0:
            {
                Intent intent = new Intent(activity, BrowserActivity.class);
                intent.setAction("OPEN_URL").putExtra("URL", activity.currentRecord.url);
                activity.startActivity(intent);
                break;
            }

            case 1:
                FileUtils.copyLink(activity, activity.currentRecord.url);
                break;

            case 2:
                AppState.createShortcut(activity, activity.currentRecord.title, activity.currentRecord.url);
                break;

            default:
                break;
        }

        // Every position, unmatched ones included, ends here, so the activity never stays open
        // behind a closed dialog.
        dialog.hide();
        dialog.dismiss();
        activity.finish();
    }

    final ExternalOpenActivity activity;
    final AlertDialog dialog;
}
