/*
 * Static helpers used across the app: lenient string-to-number parsing, null-tolerant string tests
 * and case conversion, number and date formatting, URL query pieces, great-circle distance,
 * app-private file and bitmap storage, and small Android intents and queries. Many helpers absorb
 * exceptions and return 0, "", null or the input instead of throwing, so callers must check
 * results. The only shared state is the cached device id and a synchronized sequence counter.
 */
package com.velberio.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util
{
   public static final int NUM_OF_AUTHER_DISPLAYED = 100;

   private static String androidId;
   private static int sequenceId = 0;

   /**
    * Synchronized so concurrent callers get distinct values; the first call returns 1 and values
    * keep rising for the life of the process.
    */
   public static synchronized int nextId()
   {
      return ++sequenceId;
   }

   /**
    * null and unparseable text such as "12a" both give 0, so a result of 0 cannot be told apart
    * from the input "0"; the other number parsers work the same way.
    */
   public static int toInt(String in)
   {
      int ret = 0;
      if (in != null)
      {
         try
         {
            ret = Integer.parseInt(in);
         }
         catch (NumberFormatException ex)
         {
         }
      }
      return ret;
   }

   public static long toLong(String in)
   {
      long ret = 0;
      if (in != null)
      {
         try
         {
            ret = Long.parseLong(in);
         }
         catch (NumberFormatException ex)
         {
         }
      }
      return ret;
   }

   public static double toDouble(String in)
   {
      double ret = 0;
      if (in != null)
      {
         try
         {
            ret = Double.parseDouble(in);
         }
         catch (NumberFormatException ex)
         {
         }
      }
      return ret;
   }

   public static float toFloat(String in)
   {
      float ret = 0;
      if (in != null)
      {
         try
         {
            ret = Float.parseFloat(in);
         }
         catch (NumberFormatException ex)
         {
         }
      }
      return ret;
   }

   /**
    * Empty text counts as null, but whitespace such as " " does not.
    */
   public static boolean isNull(String inString)
   {
      if (inString == null)
         return true;

      if (inString.length() < 1)
         return true;

      return false;
   }

   public static boolean isNotNull(String inString)
   {
      return !isNull(inString);
   }

   public static String nullToNone(String s)
   {
      return (s == null) ? "" : s ;
   }

   /**
    * Unlike toLower and toUpper, which turn null into "", trim and lower keep null as null.
    */
   public static String trim(String inString)
   {
      return (inString == null) ? inString : inString.trim();
   }

   public static String toLower(String inString)
   {
      return (inString == null) ? "" : inString.toLowerCase();
   }

   public static String toUpper(String inString)
   {
      return (inString == null) ? "" : inString.toUpperCase();
   }

   public static String lower(String inString)
   {
      return (inString == null) ? inString : inString.toLowerCase();
   }

   /**
    * Spherical law of cosines, giving statute miles: the central angle in degrees times 60
    * nautical miles per degree times 1.1515; two points one degree of latitude apart on the same
    * meridian give 1 × 60 × 1.1515 ≈ 69.09.
    */
   public static double distance(double lat1, double lon1, double lat2, double lon2)
   {
      double theta = lon1 - lon2;
      double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
      dist = Math.acos(dist);
      dist = rad2deg(dist);
      dist = dist * 60 * 1.1515;
      return (dist);
   }

   private static double deg2rad(double deg)
   {
      return (deg * Math.PI / 180.0);
   }

//     This function converts radians to decimal degrees
   private static double rad2deg(double rad)
   {
      return (rad * 180.0 / Math.PI);
   }

   public static String formatDouble(double val)
   {
      // Formats with grouping and two decimals in the default locale, e.g. 1234.5 gives "1,234.50"
      // in an English locale.
      return formatDouble(val, "#,###,##0.00");
   }

   public static String formatDouble(double val, String pattern)
   {
      return formatDouble(new Double(val), pattern);
   }

   public static String formatDouble(Double val, String pattern)
   {
      String s = "";
      // null, infinite and NaN values all give "".
      if ((val != null) && (!val.isInfinite()) && (!val.isNaN()))
      {
         DecimalFormat df = null;
         try
         {
            df = new DecimalFormat(pattern);
         }
         catch (Exception ex)
         {
            // An invalid pattern falls back to the default two-decimal pattern instead of failing.
            df = new DecimalFormat("#,###,##0.00");
         }
         s = df.format(val);
      }
      return s;
   }

   public static String formatInt(int val)
   {
      // Zero gives "" rather than "0"; other values are grouped, e.g. 1234567 gives "1,234,567".
      if (val == 0)
         return "";

      DecimalFormat df = null;
      try
      {
         df = new DecimalFormat("#,###,###");
      }
      catch (Exception ex)
      {
         return "" + val;
      }
      return df.format(val);
   }


   public static String add(String key, int val)
   {
      return add(key, "" + val);
   }

   public static String add(String key, String val)
   {
      return add(key, val, "&");
   }

   /**
    * Builds one query fragment with the separator in front, e.g. add("q", "a b") gives "&q=a+b"; a
    * null or empty value gives "&q=" with nothing after it.
    */
   public static String add(String key, String val, String separator)
   {
      if (isNull(val))
         return separator + key + "=";
      else
         return separator + key + "=" + URLEncoder.encode(val);
   }

   public static String encode(String s)
   {
      return URLEncoder.encode(s);
   }

   /**
    * The id is read once and cached in a static field; null is stored as "", so a missing id is
    * also never looked up again.
    */
   public static String getAndroidId(android.content.Context activity)
   {
      // check if we have the value, then return
      if (androidId == null)
      {
         androidId = android.provider.Settings.System.getString(activity.getContentResolver(),
                           android.provider.Settings.System.ANDROID_ID); 

         if (androidId == null)
            androidId = "";
      }
      return androidId;
   }


   public static Date toDate(String s)
   {
      return toDate(s, "MM/dd/yy HH:mm:ss");
   }

   /**
    * null or text that does not match the pattern gives null; the one-argument form uses "MM/dd/yy
    * HH:mm:ss".
    */
   public static Date toDate(String s, String format)
   {
      Date date = null;
      if (s != null)
      {
         try
         {
            SimpleDateFormat df = new SimpleDateFormat(format);
            date = df.parse(s);
         }
         catch (Exception ex)
         {
         }
      }
      return date;
   }

   public static String formatDate(Date date)
   {
      return (date == null) ? "" : formatDate(date, "MM/dd/yy HH:mm:ss");
   }

   public static String formatDate(Date date, String format)
   {
      String s = "";
      if (date == null)
         s = "";
      else
      {
         try
         {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            s = sdf.format(date);
         }
         catch (RuntimeException ex)
         {
            // An invalid pattern throws IllegalArgumentException, which is caught here so the
            // date's own toString is returned instead.
            s = date.toString();
         }
      }
      return s;
   }

   public static String getResourceString(Activity activity, int resId)
   {
      return activity.getResources().getString(resId);
   }


   public static void doEmail(Activity activity, String subject, String body)
   {
      // create mail
      Intent i = new Intent(Intent.ACTION_SEND);
      i.putExtra(Intent.EXTRA_SUBJECT, subject);
      i.putExtra(Intent.EXTRA_TEXT, body);
      i.setType("text/plain");
      // Request code 1 comes back to the activity's onActivityResult when the chooser or mail app
      // returns.
      activity.startActivityForResult(i, 1);
   }


   public static void selectSpinner(Activity activity, int resourceId, int position)
   {
      // Negative positions, such as -1 for an item not found, leave the spinner unchanged.
      if (position >= 0)
      {
         Spinner s = (Spinner) activity.findViewById(resourceId);
         s.setSelection(position);
      }
   }


   public static void writeBitmapToFile(Context context, String fileName, Bitmap bitmap)
   {
      OutputStream out;
      if (bitmap != null)
      {
         try
         {
            // MODE_PRIVATE overwrites any existing file. Any failure is silently ignored.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            if (out != null)
            {
               // PNG is lossless, so the quality value 100 does not change the output.
               bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
               out.flush();
               out.close();
            }
         }
         catch (Exception ex)
         {
         }
      }
   }

   /**
    * Returns null when the file is missing or cannot be read.
    */
   public static Drawable getDrawableFromFile(Context context, String fileName)
   {
      Drawable drawable;
      InputStream in;
      try
      {
         in = context.openFileInput(fileName);
         drawable = Drawable.createFromStream(in, fileName);
         in.close();
      }
      catch (Exception ex)
      {
         drawable = null;
      }
      return drawable;
   }

   public static Bitmap getBitmapFromFile(Context context, String fileName)
   {
      Bitmap bitmap;
      InputStream in;
      try
      {
         in = context.openFileInput(fileName);
         BufferedInputStream bis = new BufferedInputStream(in);
         bitmap = BitmapFactory.decodeStream(bis);
         bis.close();
         in.close();
      }
      catch (Exception ex)
      {
         bitmap = null;
      }
      return bitmap;
   }


   /**
    * dest is created or truncated; the stream overload always closes it when done.
    */
   public static void copyFile(File src, File dest)
   {
      try
      {
         OutputStream out = new FileOutputStream(dest);
         copyFile(src, out);
      }
      catch (Exception ex)
      {
         Log.d(ex);
      }
   }

   /**
    * Copies in 4096-byte chunks until read returns -1; out is closed in finally, so the caller's
    * stream cannot be used afterwards.
    */
   public static void copyFile(File src, OutputStream out)
   {
      try
      {
         final int BUFFER_SIZE = 4096;
         InputStream in = new FileInputStream(src);
         byte[] buffer = new byte[BUFFER_SIZE];
         for (;;)
         {
            int n = in.read(buffer, 0, BUFFER_SIZE);
            if (n == -1)
               break;
            out.write(buffer, 0, n);
         }
         in.close();
      }
      catch (Exception ex)
      {
         Log.d(ex);
      }
      finally
      {
         try
         {
            out.close();
         }
         catch (IOException ex)
         {
         }
      }
   }

   /**
    * null or empty input is returned as is; otherwise only digits are kept, e.g. "(555) 123-4567"
    * gives "5551234567".
    */
   public static String getDigitOnly(String inStr)
   {
      if (isNull(inStr))
         return inStr;
      else
      {
         String outStr = "";
         char[] ca = inStr.toCharArray();
         int cnt = inStr.length();
         char c;
         for (int i=0; i<cnt; i++)
         {
            c = ca[i];
            if (Character.isDigit(c))
               outStr += c;
         }
         return outStr;
      }
   }

   /**
    * Only counts above 1 choose the plural form, so 0 and 1 both choose the singular one.
    */
   public static String getString(int cnt, String singleCase, String morePluralCase)
   {
      if (cnt > 1)
         return morePluralCase;
      else
         return singleCase;
   }

   public static int getString(int cnt, int singleCase, int morePluralCase)
   {
      if (cnt > 1)
         return morePluralCase;
      else
         return singleCase;
   }

   /**
    * Digits and plain spaces only: "12 34" and "   " give true, while "" and "12-34" give false.
    */
   public static boolean isDigitOrSpaceOnly(String inStr)
   {
      if (isNull(inStr))
         return false;
      else
      {
         char c;
         int cnt = inStr.length();
         for (int i=0; i<cnt; i++)
         {
            c = inStr.charAt(i);
            if (!Character.isDigit(c))
            {
               if (c != ' ')
                  return false;
            }
         }
         return true;
      }
   }

   public static boolean isDigitOnly(String inStr)
   {
      if (isNull(inStr))
         return false;
      else
      {
         int cnt = inStr.length();
         for (int i=0; i<cnt; i++)
         {
            if (!Character.isDigit(inStr.charAt(i)))
                  return false;
         }
         return true;
      }
   }

   public static int getCurrentAndroidVersion()
   {
      int version;
      try
      {
         // Build.VERSION.SDK is the API level as text; if it cannot be parsed, the version is 0
         // and both version checks below return false.
         version = Integer.parseInt(Build.VERSION.SDK);
      }
      catch (NumberFormatException ex)
      {
         version = 0;
      }
      return version;
   }

   public static boolean androidIsVersion22()
   {
      // True for API level 8 and above.
      return getCurrentAndroidVersion() > 7;
   }

   public static boolean androidIsVersion20()
   {
      // True for API level 6 and above.
      return getCurrentAndroidVersion() > 5;
   }


   public static String addressToString(Address address)
   {
      if (address == null)
         return "";
      else
      {
         String t = "";
         // getMaxAddressLineIndex is -1 when there are no lines, so the loop does not run and ""
         // is returned; lines "1 Main St" and "Springfield" give "1 Main St, Springfield".
         int max = address.getMaxAddressLineIndex();
         for (int i=0; i<=max; i++)
         {
            t += address.getAddressLine(i);
            if (i < max)
               t += ", ";
         }
         return t;
      }
   }

   public static void startViewMarktMapActivity(String pkgName, Activity activity)
   {
      // Any RuntimeException, including ActivityNotFoundException when no app handles market
      // links, is ignored, so nothing opens and the caller is not told.
      try
      {
         // start activity
         Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
         marketLaunch.setData(Uri.parse("market://details?id=" + pkgName));
         activity.startActivity(marketLaunch); 
      }
      catch (RuntimeException ex)
      {
      }
   }

   public static boolean isSameString(String a, String b)
   {
      // null is treated as "", so isSameString(null, "") is true.
      return nullToNone(a).equals(nullToNone(b));
   }

   public static String stringCapitalize(String s)
   {
     // Only the first character changes, e.g. "hello world" gives "Hello world"; null and "" are
     // returned as given.
     if ((s == null) || (s.length() < 1))
        return s;
     else
     {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
     }
      
   }

}
