/*
 * Scans storage for APK files in the background and reports them to one listener. load stores the
 * listener and starts an AsyncTask. The task asks SdCardManager for APK paths, reads each archive
 * through PackageManager into an ApkInfo, and marks it installed when the installed version code
 * matches; onPostExecute then hands the list to the listener on the main thread. The loader is a
 * lazily created singleton bound to the Context of the first getInstance call, and cancel drops
 * the listener and stops a running scan.
 */
package com.gn.codebase.appmanager.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.SdCardManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ApkListLoader
{
   /**
    * The scan task writes these fields directly, because the enclosing class can reach a nested
    * class's private fields; other code can change only the installed flag.
    */
   public static class ApkInfo
   {

      public String getPath()
      {
         return path;
      }


      public String getLabel()
      {
         return label;
      }


      public String getVersionName()
      {
         return versionName;
      }


      public long getSize()
      {
         return size;
      }


      public String getSizeText()
      {
         return sizeText;
      }


      public String getPackageName()
      {
         return packageName;
      }


      public boolean isInstalled()
      {
         return installed;
      }


      public void setInstalled(boolean installed)
      {
         this.installed = installed;
      }


      public int getVersionCode()
      {
         return versionCode;
      }

      private String path;
      private String label;
      private String versionName;
      private int    versionCode;
      private long   size;
      private String sizeText;
      private String packageName;
      private boolean installed;
   }

   public static interface ApkListListener
   {
      public abstract void onApkListLoaded(ArrayList<ApkInfo> apks);
   }

   /**
    * The raw AsyncTask methods only cast and pass on to the typed scan and deliver methods.
    */
   private class ApkScanTask extends AsyncTask
   {
      @Override
      protected Object doInBackground(Object params[])
      {
         return scan((Void[])params);
      }

      @Override
      protected void onPostExecute(Object result)
      {
         deliver((ArrayList)result);
      }

      protected ArrayList<ApkInfo> scan(Void params[])
      {
         // Cancellation is checked before and after the path search and before each archive, so
         // cancel can stop a long scan early. A cancelled task returns null, and AsyncTask then
         // calls onCancelled instead of onPostExecute.
         if (isCancelled())
            return null;
         ArrayList<String> paths = SdCardManager.getInstance(context).findApkFiles();
         if (isCancelled())
            return null;
         ArrayList<ApkInfo> apks = new ArrayList<>();
         PackageManager pm = context.getPackageManager();
         for (Iterator<String> it = paths.iterator(); it.hasNext();)
         {
            String path = it.next();
            if (isCancelled())
               return null;
            // Files that cannot be parsed as packages give null and are skipped.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null)
            {
               ApkInfo item = new ApkInfo();
               item.packageName = info.packageName;
               item.path = path;
               // the label can only be loaded once the archive paths are set
               info.applicationInfo.sourceDir = path;
               info.applicationInfo.publicSourceDir = path;
               item.label = info.applicationInfo.loadLabel(pm).toString();
               item.versionName = info.versionName;
               item.versionCode = info.versionCode;
               // Size in bytes from the file length, formatted once here for display.
               item.size = (new File(path)).length();
               item.sizeText = FileSizeFormatter.formatSize(item.size);
               try
               {
                  // Installed is true only when the same package is installed with exactly the
                  // same version code. If the package is not installed at all, the exception is
                  // logged and installed stays false.
                  item.installed = pm.getPackageInfo(item.packageName, 0).versionCode == item.versionCode;
               }
               catch (PackageManager.NameNotFoundException e)
               {
                  e.printStackTrace();
               }
               apks.add(item);
            }
         }

         return apks;
      }

      protected void deliver(ArrayList<ApkInfo> result)
      {
         // The loader's current listener is read at delivery time; after cancel it is null and the
         // result is dropped.
         if (listener != null)
            listener.onApkListLoaded(result);
      }

      public void reset()
      {
      }

      public ApkScanTask()
      {
         super();
      }
   }


   public static synchronized ApkListLoader getInstance(Context context)
   {
      // Synchronized so that only one instance is created; the Context passed on that first call
      // is kept in a static field from then on.
      if (instance == null)
         instance = new ApkListLoader(context);
      return instance;
   }

   private ApkListLoader(Context context)
   {
      this.context = context;
   }

   public void cancel()
   {
      listener = null;
      // The SdCardManager search is told to stop as well, since cancelling the task alone does not
      // end a file search already in progress.
      if (scanTask != null)
      {
         SdCardManager.getInstance(context).cancelScan();
         scanTask.cancel(true);
         scanTask.reset();
         scanTask = null;
      }
   }

   public void load(ApkListListener listener)
   {
      this.listener = listener;
      // An earlier scan still running is cancelled, so only this one delivers to the listener.
      if (scanTask != null)
         scanTask.cancel(true);
      scanTask = new ApkScanTask();
      scanTask.execute(new Void[0]);
   }

   private static ApkListLoader instance;
   private Context context;
   private ApkScanTask scanTask;
   private ApkListListener listener;
}
