// Stand-in for the ad network SDK's AdConfig (package a.a, not rebuilt here). No ads are loaded
// or shown. The exit ad's one duty that the app relies on stays: showExitAds finishes the
// activity, as the SDK does once its exit ad is closed.
package a.a;

import android.app.Activity;
import android.content.Context;

public class AdConfig {

    public static void setAdListener(AdsListener listener) {
    }

    public static void loadAds(String adName, Activity activity) {
    }

    public static void showAds(String adName, Activity activity) {
    }

    public static void loadAndShowAds(String adName, Activity activity) {
    }

    public static void showBanner(Activity activity, int placement) {
    }

    public static void showExitAds(Activity activity) {
        activity.finish();
    }

    /** No server lists more apps. */
    public static String getMoreApp(Context context) {
        return null;
    }
}
