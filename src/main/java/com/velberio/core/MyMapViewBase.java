/*
 * Map view that reports zoom changes and pan gestures to an ActivityMapBase. init() must run
 * before the view draws, because dispatchDraw calls the activity with no null check. After each
 * draw the zoom level is compared with the last one seen. Touch handling records the press
 * position on ACTION_DOWN and compares it with the release position on ACTION_UP before passing
 * the event to MapView.
 */
package com.velberio.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class MyMapViewBase extends MapView
{
   private ActivityMapBase activity;
   private float  downX;
   private float  downY;
   private int    onPanDistance;

   /**
    * Last zoom level reported to the activity; -1 until the first draw reports one.
    */
   int oldZoomLevel = -1;


   public MyMapViewBase(Context context, String apiKey)
   {
      super(context, apiKey);
   }

   public MyMapViewBase(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public MyMapViewBase(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
   }

   public void init(ActivityMapBase activityIn)
   {
      activity = activityIn;
   }

   public void dispatchDraw(Canvas canvas)
   {
      super.dispatchDraw(canvas);

      if (getZoomLevel() != oldZoomLevel)
      {
         activity.onZoom();
         oldZoomLevel = getZoomLevel();
      }
   }

   public boolean onTouchEvent(MotionEvent eventIn)
   {
      try
      {
         if (eventIn != null)
         {
            if (eventIn.getAction() == MotionEvent.ACTION_DOWN) 
            {
               downX = eventIn.getX();
               downY = eventIn.getY();
            }
            else
            if (eventIn.getAction() == MotionEvent.ACTION_UP) 
            {
               // With a threshold, both axes must move past it: with 10, a press at (100,100) and
               // release at (115,105) gives dx 15 but dy 5, so no pan is reported.
               if (onPanDistance > 0)
               {
                  if ((Math.abs(downX - eventIn.getX()) > onPanDistance) && (Math.abs(downY - eventIn.getY()) > onPanDistance))
                     activity.onPan(eventIn);
               }
               else
               if ((downX != eventIn.getX()) || (downY != eventIn.getY()))
                  activity.onPan(eventIn);
               // Cleared so an ACTION_UP with no preceding ACTION_DOWN compares against the
               // origin.
               downX = 0;
               downY = 0;
            }
         }
      }
      catch (RuntimeException ex)
      {
         Log.d(ex);
      }

      // If MapView's own handling throws, the event is reported as consumed.
      boolean val = true;
      try
      {
         val = super.onTouchEvent(eventIn);
      }
      catch (RuntimeException ex)
      {
      }
      return val;
   }


   public int getOnPanDistance()
   {
      return onPanDistance;
   }

   public void setOnPanDistance(int onPanDistanceIn)
   {
      onPanDistance = onPanDistanceIn;
   }
}
