/* Stand-in for the Google Cast SDK and a cast device (neither can be had here), with only what the
 * cast manager calls: the shared cast context of an application. */
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;
    private final Context applicationContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static CastContext getSharedInstance(Context context) {
        // Replaced when the application context changes; the Cast SDK keeps one instance.
        if (sharedInstance == null || sharedInstance.applicationContext != context.getApplicationContext()) {
            sharedInstance = new CastContext(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
