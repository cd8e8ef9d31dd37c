package com.valvoto.patcher.apk;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.clean.codebase.apps.AppIconLoader;
import com.gn.clean.codebase.apps.AppSizeLoader;
import com.gn.codebase.appmanager.loader.ApkListLoader;
import com.gn.codebase.util.SdCardManager;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: fake installed packages, and a fresh start for the app's singletons, which
 * Robolectric keeps from one test to the next while each test has a new application.
 */
public final class TestApps {

    private TestApps() {
    }

    public static void resetSingletons() {
        for (Class<?> type : new Class<?>[]{SdCardManager.class, AppSizeLoader.class, AppIconLoader.class,
                ApkListLoader.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Its receivers would otherwise include the screens of earlier tests.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SdCardContext.reset();
    }

    /**
     * Installs a package in the package manager. flags are ApplicationInfo flags; its APK is a
     * small file under the app's files folder.
     */
    public static PackageInfo install(String packageName, String label, int versionCode, int flags,
                                      long installTime) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.firstInstallTime = installTime;
        info.lastUpdateTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), packageName + ".apk");
        java.nio.file.Files.write(apk.toPath(), (packageName + versionCode).getBytes());
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Builds a real APK at out with Debian's aapt: the package, versionCode, versionName
     * "<code>.0", the label, and pad bytes of asset to give it a size.
     */
    public static File apk(File out, String pkg, String label, int code, int pad) throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + code);
        File assets = new File(src, "assets");
        assets.mkdirs();
        byte[] bytes = new byte[pad];
        new java.util.Random(code).nextBytes(bytes);
        java.nio.file.Files.write(new File(assets, "pad").toPath(), bytes);
        java.nio.file.Files.write(new File(src, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\" android:versionCode=\""
                + code + "\" android:versionName=\"" + code + ".0\"><application android:label=\"" + label
                + "\"/></manifest>").getBytes());
        out.getParentFile().mkdirs();
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-A",
                assets.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                .redirectErrorStream(true).redirectOutput(new File(src, "log")).start();
        if (aapt.waitFor() != 0) {
            throw new AssertionError("aapt failed for " + pkg);
        }
        return out;
    }

    /**
     * Runs the main looper until work posted from other threads has arrived, waiting longer while
     * an AsyncTask still runs (a first APK parse in a new sandbox can take a while).
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 20 || (i < 500 && tasks.getActiveCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
