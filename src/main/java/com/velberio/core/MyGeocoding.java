/*
 * Turns a latitude/longitude pair into an Address on a background thread and hands the result to a
 * MyGeocodingListener. Callers set latitude and longitude, then start the thread. run() calls
 * getAddress, which tries the platform Geocoder up to three times and then falls back to a web
 * geocoding request parsed by findAddress. The result goes into the address field and is delivered
 * through a Handler post, so the listener runs on the thread that constructed the object rather
 * than on the worker.
 */
package com.velberio.core;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGeocoding extends Thread
{
   /**
    * Created in the field initializer, so it binds to the Looper of the constructing thread, which
    * must have one.
    */
   private Handler mLoadHandler = new Handler();
   private Runnable mLoadCallback = new Runnable()
   {
      public void run()
      {
         // address is null when neither the Geocoder nor the web lookup produced a result, so the
         // listener must accept null.
         listener.onGeocodingReady(address);
      }
   };


   private double     latitude;
   private double     longitude;
   private Address    address;
   private Geocoder   geoCoder;
   private MyGeocodingListener listener;

   public MyGeocoding(Activity activity, MyGeocodingListener listenerIn)
   {
      listener = listenerIn;
      geoCoder = new Geocoder(activity.getBaseContext(), Locale.getDefault());
   }


   /**
    * Reads latitude and longitude as set before start(); if the setters were never called, it
    * geocodes 0.0, 0.0.
    */
   public void run()
   {
      address = getAddress(geoCoder, latitude, longitude);
      mLoadHandler.post(mLoadCallback);
   }

   public static Address getAddress(Geocoder geoCoderIn, double latIn, double lngIn)
   {
      List<Address> addressList;
      // A null or empty result list and an IOException both lead to another try; any other
      // exception leaves the method uncaught.
      for (int i=0; i<3; i++)
      {
         try
         {
            addressList = geoCoderIn.getFromLocation(latIn, lngIn, 1);
            if ((addressList != null) && (addressList.size() > 0))
               return addressList.get(0);
         }
         catch (IOException ex)
         {
            Log.d(ex);
         }
      }
      // get from web
      return findAddress(latIn, lngIn);
   }


   private static final String BASE_URL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=true";

   public static Address findAddress(double latIn, double lngIn)
   {
      Address address = null;
      // The doubles are appended with their default string form, e.g. 40.5 and -73.25 give
      // "&latlng=40.5,-73.25".
      String url = BASE_URL + "&latlng=" + latIn + "," + lngIn;
      String data = TextLoader.loadText(url);
      // loadText returns null on any failure, and isNull also treats an empty body as not found.
      if (Util.isNull(data))
      {
         address = null;
         Log.d("not found:  " + latIn + ", " + lngIn);
      }
      else
      {
         String addr = "";
         try
         {
            JSONObject json = new JSONObject(data);

            JSONArray results = JSONUtil.getArray(json, "results");
            if ((results != null) && (results.length() >= 1))
            {
               addr = EParceble.getString(results.getJSONObject(0), "formatted_address");
               if (Util.isNotNull(addr))
               {
                  Log.d(addr);
                  address = new Address(Locale.getDefault());
                  address.setLatitude(latIn);
                  address.setLongitude(lngIn);
                  address.setAddressLine(0, addr);
               }
            }
         }
         catch (Exception ex)
         {
            Log.d(ex.getMessage());
            // Any JSON or parsing failure yields null even if an Address was already being built.
            address = null;
         }
      }
      return address;
   }


   public double getLatitude()
   {
      return latitude;
   }

   public void setLatitude(double latIn)
   {
      latitude = latIn;
   }

   public double getLongitude()
   {
      return longitude;
   }

   public void setLongitude(double lngIn)
   {
      longitude = lngIn;
   }

}
