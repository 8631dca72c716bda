/*
 * Stand-in for Google Cast's CastButtonFactory (Play services are not served here): the route
 * button and the route menu item start a session on the local stand-in device, where the real
 * ones open the route chooser.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastContext.getSharedInstance(context).getSessionManager().startSession();
            }
        });
    }

    public static MenuItem setUpMediaRouteButton(final Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                CastContext.getSharedInstance(context).getSessionManager().startSession();
                return true;
            }
        });
        return item;
    }
}
