// Stand-in for Google Play services (a host app that can't run here): only the members this app
// calls, written from its callers (not recalled from the real library).
package com.google.android.gms.location;

/** The app builds it with new and unchained setters; interval and displacement reach the GPS. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private int priority = PRIORITY_HIGH_ACCURACY;
    private float smallestDisplacement;

    public LocationRequest() {
    }

    public void setInterval(long millis) {
        interval = millis;
    }

    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
    }

    /** Read by the LocationServices stand-in. */
    public long getInterval() {
        return interval;
    }

    /** Read by the LocationServices stand-in. */
    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
