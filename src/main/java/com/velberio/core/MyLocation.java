/*
 * Listens to both network and GPS location updates and forwards each new position to a
 * MyLocationListener. request() registers this object with both providers and stop() unregisters
 * it from all of them. onLocationChanged ignores null fixes and fixes matching the last accepted
 * coordinates exactly. It stores the new fix in the location field and posts a callback through a
 * Handler bound to the constructing thread.
 */
package com.velberio.core;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public class MyLocation implements LocationListener
{
   private Handler mLoadHandler = new Handler();
   private Runnable mLoadCallback = new Runnable()
   {
      public void run()
      {
         listener.onMyLocationChanged(location);
      }
   };

   private Location    location;
   private MyLocationListener listener;
   private LocationManager mLocManager;

   public MyLocation(Activity activity, MyLocationListener listenerIn)
   {
      listener = listenerIn;
      mLocManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
   }

   public void request()
   {
      // Each provider reports at most every 500 ms and only after 100 m of movement; both feed the
      // same listener, so their fixes interleave.
      mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 100, this);
      mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 100, this);
   }

   public void stop()
   {
      mLocManager.removeUpdates(this);
   }


   public void onLocationChanged(Location locIn)
   {
      if (locIn != null)
      {
         // Uses exact double equality, so a fix that differs only in time or accuracy is dropped
         // as a repeat.
         if ((location != null) && (location.getLatitude() == locIn.getLatitude()) && (location.getLongitude() == locIn.getLongitude())) 
           Log.d("same: " + locIn.getLatitude() + " " + locIn.getLongitude());
         else
         {
            Log.d(locIn.getLatitude() + " " + locIn.getLongitude());
            location = locIn;
            mLoadHandler.post(mLoadCallback);
         }
      }
   }

   public void onProviderDisabled(String arg0)
   {
   }

   public void onProviderEnabled(String arg0)
   {
   }

   public void onStatusChanged(String arg0, int arg1, Bundle arg2)
   {
   }
}
