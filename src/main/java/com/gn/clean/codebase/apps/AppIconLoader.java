/*
 * Loads application icons into ImageViews, either for installed packages or from apk files,
 * through a process-wide singleton and a static LRU cache keyed by package name. Each call tags
 * the view with the package name and shows the cached drawable, or null on a miss. A miss also
 * starts an AsyncTask on the shared thread pool. The task loads the icon, shrinks it if it is
 * wider than the list icon size, caches it, and sets it on the view only if the view still carries
 * the same tag, so a recycled list row never shows another app's icon.
 */
package com.gn.clean.codebase.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.gn.clean.codebase.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class AppIconLoader {

    /**
     * Static, so every instance shares it. initCache creates it only once.
     */
    private static LruCache<String, Drawable> iconCache;
    private static AppIconLoader instance;
    private PackageManager packageManager;
    private Context context;

    /**
     * Synchronized so two threads cannot create two loaders. The context of the first caller is
     * the one kept.
     */
    public static synchronized AppIconLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppIconLoader(context);
        }

        return instance;
    }

    private AppIconLoader(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        initCache();
    }

    protected void initCache() {
        if (iconCache == null) {
            // The budget is 2 * 1024 * 1024 = 2,097,152 pixels, because IconCache weighs each icon
            // by width times height. That holds, for example, 512 icons of 64x64.
            iconCache = new IconCache(this, 1024 * 1024 * 2);
        }
    }

    public void loadIcon(String packageName, ImageView target) {
        // The tag must be set before the task starts, since the task compares against it to detect
        // that the view has been reused.
        target.setTag(packageName);

        Drawable icon = iconCache.get(packageName);

        // On a miss this sets null, which clears any icon left from a recycled row until the task
        // finishes.
        target.setImageDrawable(icon);

        if (icon == null) {
            AppIconTask task = new AppIconTask(packageName, target);
            try {
                // If the task cannot start, because the executor rejects it or memory runs out,
                // the view stays empty and there is no retry.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (OutOfMemoryError e) {
                //ignore
            } catch (RejectedExecutionException e) {
                //ignore
            }
        }
    }

    public void loadApkIcon(String apkFilePath, String packageName, ImageView target) {
        target.setTag(packageName);

        // Apk icons share cache keys with installed-app icons, so an apk for an installed package
        // shows whichever icon was cached first.
        Drawable icon = iconCache.get(packageName);

        target.setImageDrawable(icon);

        if (icon == null) {
            ApkIconTask task = new ApkIconTask(apkFilePath, packageName, target);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (OutOfMemoryError e) {
                //ignore
            } catch (RejectedExecutionException e) {
                //ignore
            }
        }
    }

    public Drawable getCachedIcon(String packageName) {
        return iconCache.get(packageName);
    }

    public void clearCache() {
        iconCache.evictAll();
    }

    private class ApkIconTask extends AsyncTask<Void, Void, Drawable> {
        private final WeakReference<ImageView> imageRef;
        private final String tag;
        private final String apkFilePath;

        public ApkIconTask(String apkFilePath, String packageName, ImageView target) {
            imageRef = new WeakReference<>(target);
            tag = packageName;
            this.apkFilePath = apkFilePath;
        }


        @Override
        protected Drawable doInBackground(Void... params) {
            return decodeApkIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            showIcon(result);
        }

        protected Drawable decodeApkIcon(Void... params) {
            Drawable drawable;
            // The do/while(false) lets each failure break to the single return with drawable set
            // to null.
            do {
                ImageView iv = imageRef.get();
                // Gives up if the view has been garbage-collected or now carries another package's
                // tag.
                if (iv == null || !iv.getTag().equals(tag)) {
                    cancel(true);
                    drawable = null;
                    break;
                }
                // Parses the apk file itself; null means the file could not be read as a package.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);

                if (packageInfo == null) {
                    drawable = null;
                    break;
                }

                // Point the archive's application info at the apk file so its icon can be loaded
                packageInfo.applicationInfo.sourceDir = apkFilePath;
                packageInfo.applicationInfo.publicSourceDir = apkFilePath;

                Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                if (icon == null) {
                    drawable = null;
                    break;
                }

                drawable = scaleIcon(context, icon);

                // Cached under the package name, not the file path.
                iconCache.put(tag, drawable);
            } while (false);
            return drawable;
        }

        protected void showIcon(Drawable icon) {
            // A null result leaves the view empty here, unlike AppIconTask, which falls back to
            // ic_file_apk.
            if (imageRef != null && icon != null) {
                ImageView iv = imageRef.get();
                if (iv != null && iv.getTag().equals(tag)) {
                    iv.setImageDrawable(icon);
                }
            }
        }
    }

    private class AppIconTask extends AsyncTask<Void, Void, Drawable> {
        private final WeakReference<ImageView> imageRef;
        private final String packageName;

        public AppIconTask(String packageName, ImageView target) {
            imageRef = new WeakReference<>(target);
            this.packageName = packageName;
        }


        @Override
        protected Drawable doInBackground(Void... params) {
            return loadAppIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            showIcon(result);
        }

        protected Drawable loadAppIcon(Void... params) {
            Drawable drawable;
            do {
                ImageView iv = imageRef.get();
                if (iv == null || !iv.getTag().equals(packageName)) {
                    cancel(true);
                    drawable = null;
                    break;
                }
                try {
                    // An unknown package throws NameNotFoundException. It is caught below along
                    // with IllegalArgumentException and turned into a null result.
                    Drawable icon = packageManager.getApplicationIcon(packageName);
                    if (icon == null) {
                        drawable = null;
                        break;
                    }

                    drawable = scaleIcon(context, icon);

                    iconCache.put(packageName, drawable);
                } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
                    e.printStackTrace();
                    drawable = null;
                }
            } while (false);


            return drawable;
        }

        protected void showIcon(Drawable icon) {
            if (imageRef != null) {
                ImageView iv = imageRef.get();
                if (iv != null && iv.getTag().equals(packageName)) {
                    if (icon != null) {
                        iv.setImageDrawable(icon);
                    } else {
                        // A failed load shows the generic apk drawable, as long as the view still
                        // belongs to this package.
                        iv.setImageResource(R.drawable.ic_file_apk);
                    }
                }
            }
        }


    }

    /**
     * Only BitmapDrawables are scaled, and only when wider than list_item_app_icon_size. The
     * result is square at that size whatever the original height, scaled without filtering.
     * Example: a 192-pixel-wide icon with a 48-pixel dimen becomes 48x48. Other drawable types are
     * returned unchanged.
     */
    private Drawable scaleIcon(Context context, Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            Bitmap src = ((BitmapDrawable) icon).getBitmap();
            int width = src.getWidth();
            int sideSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_app_icon_size);
            if (width > sideSize) {
                src = Bitmap.createScaledBitmap(src, sideSize, sideSize, false);
                icon = new BitmapDrawable(context.getResources(), src);
            }
        }
        return icon;
    }
}
