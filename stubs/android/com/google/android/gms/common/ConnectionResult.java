// Stand-in for Google Play services (a host app that can't run here): only the members this app
// calls, written from its callers (not recalled from the real library).
package com.google.android.gms.common;

/** Outcome of connecting to Play services; the app only compares against SUCCESS. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
