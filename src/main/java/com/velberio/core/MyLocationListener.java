/*
 * Receives each fix that MyLocation accepts as new; the location passed is never null.
 */
package com.velberio.core;

import android.location.Location;

public interface MyLocationListener
{
   public void onMyLocationChanged(Location locIn);
}
