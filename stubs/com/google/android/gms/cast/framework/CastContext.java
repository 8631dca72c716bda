/*
 * Stand-in for Google Cast's CastContext (Play services are not served here): one per
 * application, holding the SessionManager of the local stand-in device.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static CastContext instance;

    private final Context applicationContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext)
            instance = new CastContext(applicationContext);
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
