// Stand-in for Google Play services (a host app that can't run here): only the members this app
// calls, written from its callers (not recalled from the real library).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
