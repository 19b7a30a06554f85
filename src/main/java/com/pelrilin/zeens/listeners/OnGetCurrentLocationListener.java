package com.pelrilin.zeens.listeners;

import android.location.Location;

/**
 * Reports the result of one request for the current location.
 */
public interface OnGetCurrentLocationListener
{
    /**
     * Called after an faild location update.
     */
    void onFailedUpdateLocation();

    /**
     * Called after an sucessfull location update.
     */
    void onUpdatedLocation(Location location);
}
