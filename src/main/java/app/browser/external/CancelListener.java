/*
 * Ends the link-handling activity when its menu dialog is cancelled, so cancelling the menu closes
 * the whole flow.
 */
package app.browser.external;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
    final ExternalOpenActivity activity;

    CancelListener(ExternalOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
