package com.valvoto.patcher.apk;

import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test shadow for an SD card: once mounted, the card's app folder is the second entry of
 * getExternalFilesDirs, as on a device with a card. Use with @Config(shadows = SdCardContext.class).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class SdCardContext extends ShadowContextImpl {

    private static File card;

    /** Puts a mounted card at root. */
    public static File mount(File root) {
        card = root;
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        return root;
    }

    /** Robolectric runs no resetter of a test's own shadow: TestApps.resetSingletons calls this. */
    public static void reset() {
        card = null;
    }

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        String folder = "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files";
        File primary = new File(Environment.getExternalStorageDirectory(), folder);
        return card == null ? new File[]{primary} : new File[]{primary, new File(card, folder)};
    }
}
