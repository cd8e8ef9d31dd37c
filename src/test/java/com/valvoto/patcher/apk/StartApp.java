/*
 * Runs the app's start-up path inside Robolectric. It builds the splash activity and runs the
 * AppListScanService the splash starts. It then pumps the main looper until the splash starts
 * another activity, and builds that activity too. show prints each screen's visible text through
 * print, and only in native graphics mode it also draws the decor view into a PNG.
 */
package com.valvoto.patcher.apk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.clean.codebase.service.AppListScanService;
import com.valvoto.patcher.apk.activity.SplashAppManagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * Starts the app as the launcher would, with Robolectric as the host: the launcher activity, the
 * service it starts, the main looper until the next screen opens. Prints what each screen shows;
 * with -Drobolectric.graphicsMode=NATIVE (x86_64 Linux) also draws it to target/start-*.png.
 * Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashAppManagerActivity.class).setup().visible().get();
        show(splash);
        Intent service;
        // Drains every started-service intent but runs only AppListScanService; any others are
        // dropped. startCommand gets flags 0 and start id 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(AppListScanService.class.getName())) {
                Robolectric.buildService(AppListScanService.class, service).create().startCommand(0, 1);
            }
        }
        Intent next = null;
        // Each round sleeps 20 ms of real time for background threads and advances the looper 100
        // ms for delayed posts. The 100 rounds give at most 2 s real and 10 s looper time.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash did not open the next screen");
        }
        // asSubclass throws if the started component is not an Activity, so a wrong target fails
        // loudly.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, next).setup().visible().get();
        // One more second of looper time lets the screen's posted work run before its text is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main);
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // Outside native graphics mode nothing is really drawn, so only the text is printed.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Both sides are at least 1 pixel because Bitmap.createBitmap rejects a zero width or
        // height, which a view that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, normally the project root
        // under Maven.
        File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png + ")");
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
