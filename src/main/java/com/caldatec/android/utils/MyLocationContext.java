/*
 * Keeps the application context in a static field. On request, it asks the LocationManager for
 * every enabled provider's cached fix and keeps the one with the latest timestamp. No new fix is
 * requested, so the result is only as fresh as what the system already holds.
 */
package com.caldatec.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Device location, for chat location messages and the "nearby" feed. The chat screen and the main
 * screen call {@link #init} when they open; {@link #getLastKnownLocation} then gives the freshest
 * fix any enabled provider holds.
 */
public class MyLocationContext {

    private static Context sContext;

    public static void init(Context context) {
        // Only the application context is kept, so the static field does not hold on to the
        // activity that called init.
        sContext = context.getApplicationContext();
    }

    /** Newest last-known fix of the enabled providers, or null (no fix, no permission, no init). */
    public static Location getLastKnownLocation() {
        if (sContext == null) {
            return null;
        }
        LocationManager manager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // getTime is the wall-clock time of the fix, so a later fix wins even when it is
                // less accurate; accuracy is not compared.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // Location permission not granted: no fix from this provider.
            }
        }
        return best;
    }
}
