/*
 * Starts one background task per package to ask the package manager for its storage size, skipping
 * packages already in pendingPackages. Each task calls the hidden getPackageSizeInfo through
 * reflection and passes an AppSizeObserver to receive the result. This class removes a package
 * from the pending set only when its task fails to start.
 */
package com.gn.clean.codebase.apps;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public class AppSizeLoader {

    private static AppSizeLoader instance;
    PackageManager packageManager;
    Context context;
    /**
     * Packages with a size request already started. requestSize adds a name before starting its
     * task.
     */
    Set<String> pendingPackages = new HashSet<>();

    public static synchronized AppSizeLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppSizeLoader(context);
        }

        return instance;
    }

    private AppSizeLoader(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    public void requestSize(String packname) {
        // A repeat request for a package already in the set is dropped.
        if (!pendingPackages.contains(packname)) {
            pendingPackages.add(packname);
            SizeTask task = new SizeTask(packname);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (OutOfMemoryError e) {
                pendingPackages.remove(packname);
            } catch (RejectedExecutionException e) {
                pendingPackages.remove(packname);
            }
        }
    }

    class SizeTask extends AsyncTask<Void, Void, Long> {
        final String packageName;

        public SizeTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected Long doInBackground(Void... params) {
            return fetchSize(params);
        }

        // getPackageSizeInfo is a hidden PackageManager API, so it is called through reflection
        protected Long fetchSize(Void... params) {
            try {
                Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                // The size arrives later through the observer callback, which receives this task,
                // so this method returns null on every path.
                getPackageSizeInfo.invoke(packageManager, packageName, new AppSizeObserver(this));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
