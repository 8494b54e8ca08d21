/*
 * Map overlay that holds marker items in a list, anchors each marker's drawable at its bottom
 * centre and forwards taps to the activity by item index. ItemizedOverlay reads the items through
 * size() and createItem(). populate() must run after the list changes; both setItem methods call
 * it, but addOverlay does not, so items added that way appear only after a later populate.
 */
package com.velberio.core;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class OverlayMarker extends ItemizedOverlay
{
   private List<OverlayItem>  itemList = new ArrayList<OverlayItem>();
   private ActivityMapBase activity;

   public OverlayMarker(ActivityMapBase activityIn, Drawable drw)
   {
      // boundCenterBottom sets the drawable's bounds so its bottom centre sits on the item's map
      // point.
      super(boundCenterBottom(drw));
      activity = activityIn;
   }

   public void addOverlay(OverlayItem overlay)
   {
      itemList.add(overlay);
   }

   protected OverlayItem createItem(int index)
   {
      return itemList.get(index);
   }

   public int size()
   {
      return itemList.size();
   }

   public Drawable doBoundCenterBottom(Drawable drw)
   {
      return ItemizedOverlay.boundCenterBottom(drw);
   }

   protected boolean onTap(int index)
   {
      activity.onTapMarker(index);
      // Returning false reports the tap as not handled after the activity has been notified.
      return false;
   }

   public List<OverlayItem> getItemList()
   {
      return itemList;
   }

   public void setItemListAndRedraw(List itemListIn)
   {
      // The caller's list is kept as given, so later changes to it change what the overlay reads.
      itemList = itemListIn;
      if (itemList == null)
         itemList = new ArrayList<OverlayItem>();
      populate();
   }

   public void setItemAndRedraw(OverlayItem oi)
   {
      List<OverlayItem> l = new ArrayList<OverlayItem>();
      l.add(oi);
      setItemListAndRedraw(l);
   }

}
