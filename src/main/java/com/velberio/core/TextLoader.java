/*
 * Fetches the body of a URL as text, either directly through loadText or as a Runnable. Run on a
 * worker thread, it stores the text in the content field and posts it through a Handler bound to
 * the constructing thread, where the activity receives it via onTextLoadReady. The content is null
 * when loading failed.
 */
package com.velberio.core;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextLoader implements Runnable
{
   private final Handler mLoadHandler = new Handler();
   final Runnable mLoadCallback = new Runnable()
   {
      public void run()
      {
         activity.onTextLoadReady(content);
      }
   };


   private String        url;
   private String        content;
   private ActivityBase    activity;

   public TextLoader(ActivityBase activityIn, String urlIn)
   {
      activity = activityIn;
      url = urlIn;
   }


   public void run()
   {
      // Blocks on network I/O, so it is meant to run off the thread that owns mLoadHandler.
      content = loadText(url);
      mLoadHandler.post(mLoadCallback);
   }

   public static String loadText(String urlIn)
   {
      StringBuffer sb = new StringBuffer();
      try
      {
         URL url = new URL(urlIn);
         HttpURLConnection con = (HttpURLConnection)url.openConnection();
         con.setDoInput(true);
         con.setDoOutput(false);

          //Get the response
         InputStream is = con.getInputStream();
         BufferedReader rd = new BufferedReader(new InputStreamReader(is));
         String line;
         // readLine strips line terminators and they are not re-added, so a body "a\nb" comes back
         // as "ab".
         while ((line = rd.readLine()) != null)
            sb.append(line);

         con.disconnect();
         return sb.toString();
      }
      catch (Exception ex)
      {
         Log.d(ex.getMessage());
      }
      // Reached after any exception, such as a malformed URL or an I/O error, so callers must
      // check for null.
      return null;
   }
}
