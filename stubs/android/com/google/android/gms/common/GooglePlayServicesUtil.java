// Stand-in for Google Play services (a host app that can't run here): only the members this app
// calls, written from its callers (not recalled from the real library).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** The stand-ins below do their work on the phone itself, so they are always available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
