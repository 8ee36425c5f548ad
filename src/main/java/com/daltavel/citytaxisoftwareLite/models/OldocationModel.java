/*
 * Wraps a single Android Location that callers store and read back; it is null until set.
 */
package com.daltavel.citytaxisoftwareLite.models;

import android.location.Location;

public class OldocationModel {

    private Location oldLocation;


    public Location getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(Location oldLocation)

    {
        this.oldLocation = oldLocation;
    }
}
