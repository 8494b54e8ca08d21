/*
 * Receives the Address that MyGeocoding resolved, or null when every lookup failed.
 */
package com.velberio.core;

import android.location.Address;

public interface MyGeocodingListener
{
   public void onGeocodingReady(Address addressIn);
}
