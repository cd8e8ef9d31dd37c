/*
 * Builds raw Comparator objects for sorting app and APK lists. The AppInfo comparators for size,
 * install time, last used and name first put entries with flags 0 ahead of entries with other
 * flags, then order within each group. The status comparator groups by state 1 instead. The APK
 * comparators can group by installed state before comparing size or label. Each compare casts its
 * arguments, so a list holding the wrong type throws ClassCastException.
 */
package com.gn.codebase.appmanager.comparator;

import com.gn.clean.codebase.model.AppInfo;
import com.gn.codebase.appmanager.loader.ApkListLoader.ApkInfo;

import java.util.Comparator;

public class ComparatorFactory
{
   public static class AppSizeComparator
      implements Comparator
   {

      @Override
      public int compare(Object item1, Object item2)
      {
         return compareItems((AppInfo)item1, (AppInfo)item2);
      }

      /**
       * Largest first within a flag group. For example, two apps with flags 0 and sizes 500 and
       * 200 give -1, so the 500-byte app comes first; flags 0 against flags 2 gives -1 whatever
       * the sizes.
       */
      public int compareItems(AppInfo thisInfo, AppInfo thatInfo)
      {
         int result = -1;
         if (thisInfo.getFlags() == 0 && thatInfo.getFlags() != 0)
            result = -1;
         else
         if (thisInfo.getFlags() != 0 && thatInfo.getFlags() == 0)
            result = 1;
         else
         if (thisInfo.getSize() > thatInfo.getSize())
            result = -1;
         else
         if (thisInfo.getSize() < thatInfo.getSize())
            result = 1;
         else
            result = 0;
         return result;
      }

      AppSizeComparator()
      {
      }
   }

   /**
    * Within a flag group this sorts by getLastUsed(), where the lists keep the install time, and the
    * larger value comes first.
    */
   public static class InstallTimeComparator
      implements Comparator
   {

      @Override
      public int compare(Object item1, Object item2)
      {
         return compareItems((AppInfo)item1, (AppInfo)item2);
      }

      public int compareItems(AppInfo thisInfo, AppInfo thatInfo)
      {
         int result = -1;
         // With equal flag groups and lastUsed values 1000 and 2000 this returns 1, so the entry
         // with 2000 sorts first.
         if (thisInfo.getFlags() == 0 && thatInfo.getFlags() != 0)
            result = -1;
         else
         if (thisInfo.getFlags() != 0 && thatInfo.getFlags() == 0)
            result = 1;
         else
         if (thisInfo.getLastUsed() > thatInfo.getLastUsed())
            result = -1;
         else
         if (thisInfo.getLastUsed() < thatInfo.getLastUsed())
            result = 1;
         else
            result = 0;
         return result;
      }

      InstallTimeComparator()
      {
      }
   }

   public static class ApkSizeComparator
      implements Comparator
   {

      @Override
      public int compare(Object item1, Object item2)
      {
         return compareSize((ApkInfo)item1, (ApkInfo)item2);
      }

      /**
       * With installedFirst set, an installed APK compared with an uninstalled one returns 1 and
       * the reverse returns -1. When both have the same state, or installedFirst is false, the
       * larger file comes first.
       */
      public int compareSize(ApkInfo thisApk, ApkInfo thatApk)
      {
         int result = -1;
         // Without braces each else binds to the inner if, so both install-state checks run only
         // when installedFirst is true.
         if (installedFirst)
            if (thisApk.isInstalled() && !thatApk.isInstalled())
               return 1;
            else
            if (!thisApk.isInstalled() && thatApk.isInstalled())
               return -1;
         if (thisApk.getSize() > thatApk.getSize())
            result = -1;
         else
         if (thisApk.getSize() < thatApk.getSize())
            result = 1;
         else
            result = 0;
         return result;
      }

      /**
       * Set once by the constructor, so a single instance always sorts the same way.
       */
      private boolean installedFirst = false;

      ApkSizeComparator(boolean installedFirst)
      {
         this.installedFirst = installedFirst;
      }
   }

   public static class StatusComparator
      implements Comparator
   {

      @Override
      public int compare(Object item1, Object item2)
      {
         return compareItems((AppInfo)item1, (AppInfo)item2);
      }

      public int compareItems(AppInfo thisInfo, AppInfo thatInfo)
      {
         int result = -1;
         // Entries whose state is exactly 1 come first and the rest follow, each part ordered
         // largest size first. Where state holds install_location, as UninstallPackageReceiver
         // sets it, this groups by that value.
         if (thisInfo.getState() == 1 && thatInfo.getState() != 1)
            result = -1;
         else
         if (thisInfo.getState() != 1 && thatInfo.getState() == 1)
            result = 1;
         else
         if (thisInfo.getSize() > thatInfo.getSize())
            result = -1;
         else
         if (thisInfo.getSize() < thatInfo.getSize())
            result = 1;
         else
            result = 0;
         return result;
      }

      StatusComparator()
      {
      }
   }

   /**
    * Within a flag group, the higher id comes first; the uninstall list keeps the last-used time in
    * id.
    */
   public static class LastUsedComparator
      implements Comparator
   {

      @Override
      public int compare(Object item1, Object item2)
      {
         return compareItems((AppInfo)item1, (AppInfo)item2);
      }

      public int compareItems(AppInfo thisInfo, AppInfo thatInfo)
      {
         int result = -1;
         // Example: in the same flag group, ids 7 and 3 return -1, so the entry with id 7 comes
         // first.
         if (thisInfo.getFlags() == 0 && thatInfo.getFlags() != 0)
            result = -1;
         else
         if (thisInfo.getFlags() != 0 && thatInfo.getFlags() == 0)
            result = 1;
         else
         if (thisInfo.id > thatInfo.id)
            result = -1;
         else
         if (thisInfo.id < thatInfo.id)
            result = 1;
         else
            result = 0;
         return result;
      }

      LastUsedComparator()
      {
      }
   }

   public static class ApkNameComparator
      implements Comparator
   {

      @Override
      public int compare(Object item1, Object item2)
      {
         return compareName((ApkInfo)item1, (ApkInfo)item2);
      }

      public int compareName(ApkInfo thisApk, ApkInfo thatApk)
      {
         // The install-state grouping works the same way as in ApkSizeComparator; a tie falls
         // through to a case-insensitive label order, so "apple" and "Apple" compare as 0.
         if (installedFirst)
            if (thisApk.isInstalled() && !thatApk.isInstalled())
               return 1;
            else
            if (!thisApk.isInstalled() && thatApk.isInstalled())
               return -1;
         return thisApk.getLabel().compareToIgnoreCase(thatApk.getLabel());
      }

      private boolean installedFirst = false;

      ApkNameComparator(boolean installedFirst)
      {
         this.installedFirst = installedFirst;
      }
   }

   public static class NameComparator
      implements Comparator
   {

      @Override
      public int compare(Object item1, Object item2)
      {
         return compareItems((AppInfo)item1, (AppInfo)item2);
      }

      public int compareItems(AppInfo thisInfo, AppInfo thatInfo)
      {
         // Unfolded, this returns -1 when only this entry has flags 0 and 1 when only the other
         // does; otherwise the labels are compared ignoring case. For example, flags 0 "Zoo"
         // against flags 4 "Abc" gives -1.
         return thisInfo.getFlags() != 0 || thatInfo.getFlags() == 0 ? thisInfo.getFlags() == 0 || thatInfo.getFlags() != 0 ? thisInfo.getLabel().compareToIgnoreCase(thatInfo.getLabel()) : 1 : -1;
      }

      NameComparator()
      {
      }
   }


   /**
    * Each factory method returns a new instance. The nested constructors are package-private, so
    * code outside this package must use these methods.
    */
   public static NameComparator newNameComparator()
   {
      return new NameComparator();
   }

   public static ApkNameComparator newApkNameComparator(boolean installedFirst)
   {
      return new ApkNameComparator(installedFirst);
   }

   public static AppSizeComparator newAppSizeComparator()
   {
      return new AppSizeComparator();
   }

   public static ApkSizeComparator newApkSizeComparator(boolean installedFirst)
   {
      return new ApkSizeComparator(installedFirst);
   }

   public static InstallTimeComparator newInstallTimeComparator()
   {
      return new InstallTimeComparator();
   }

   public static LastUsedComparator newLastUsedComparator()
   {
      return new LastUsedComparator();
   }

   public static StatusComparator newStatusComparator()
   {
      return new StatusComparator();
   }
}
