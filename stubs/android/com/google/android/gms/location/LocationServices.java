// Stand-in for Google Play services (a host app that can't run here): only the members this app
// calls, written from its callers (not recalled from the real library).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.Map;

/** Fused location handed on to Android's LocationManager, GPS provider. */
public final class LocationServices {
    private static final String TAG = "LocationServicesStub";

    /** Token passed to GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    public static final FusedLocation FusedLocationApi = new FusedLocation();

    private LocationServices() {
    }

    public static final class FusedLocation {
        private static final class Registration {
            final LocationManager manager;
            final android.location.LocationListener androidListener;

            Registration(LocationManager manager, android.location.LocationListener androidListener) {
                this.manager = manager;
                this.androidListener = androidListener;
            }
        }

        private final Map<LocationListener, Registration> registrations = new IdentityHashMap<>();

        private FusedLocation() {
        }

        /** Registers for GPS fixes on the main looper; a repeated listener replaces its old request. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            LocationManager manager = locationManager(client);
            android.location.LocationListener androidListener = listener::onLocationChanged;
            synchronized (registrations) {
                unregister(registrations.remove(listener));
                try {
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                            request.getSmallestDisplacement(), androidListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.w(TAG, "No location permission; no updates requested", e);
                    return;
                }
                registrations.put(listener, new Registration(manager, androidListener));
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            synchronized (registrations) {
                unregister(registrations.remove(listener));
            }
        }

        /** The GPS provider's last known fix, or null if there is none or no permission. */
        public Location getLastLocation(GoogleApiClient client) {
            try {
                return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                Log.w(TAG, "No location permission; no last location", e);
                return null;
            }
        }

        private static void unregister(Registration registration) {
            if (registration != null) {
                registration.manager.removeUpdates(registration.androidListener);
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
