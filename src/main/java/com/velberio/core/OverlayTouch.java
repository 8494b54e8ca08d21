/*
 * Map overlay that detects long presses and reports the map coordinate under the finger to the
 * activity. Each touch event goes through a GestureDetector. Its long-press callback converts the
 * screen position to a GeoPoint through the map projection, keeps it in the point field and posts
 * mLongPressed on the Handler, so the activity is called from the message queue rather than from
 * inside gesture detection.
 */
package com.velberio.core;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class OverlayTouch extends Overlay
{
   private ActivityMapBase activity;
   private GestureDetector mGestureDetector;
   private MapView mMapView;
   private GeoPoint point;

   final Handler handler = new Handler();
   Runnable mLongPressed = new Runnable()
   {
      public void run()
      {
         activity.onLongPressOnMap(point);
      }
   };


   public OverlayTouch(ActivityMapBase activityIn)
   {
      super();
      activity = activityIn;
      mMapView = activityIn.getMMapView();
      mGestureDetector = new GestureDetector(activityIn, new MyGestureListener());
   }

   public boolean onTouchEvent(MotionEvent eventIn, MapView mapView)
   {
      // Handle gesture detection.
      mGestureDetector.onTouchEvent(eventIn);
      // False lets the event continue to the map, which keeps panning and zooming working.
      return false;
   }

   private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
   {
      public void onLongPress(MotionEvent eventIn)
      {
         if (eventIn != null)
         {
            GeoPoint p = mMapView.getProjection().fromPixels((int) eventIn.getX(), (int) eventIn.getY());
            // A long press that maps to exactly the same microdegree coordinates as the last
            // reported one is never reported again.
            if ((point == null) || (p.getLatitudeE6() != point.getLatitudeE6()) || (p.getLongitudeE6() != point.getLongitudeE6()))
            {
               point = p;
               handler.postDelayed(mLongPressed, 1);
            }
         }
      }
   }
}
