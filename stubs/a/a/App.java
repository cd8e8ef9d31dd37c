// Stand-in for the ad network SDK's App (package a.a, not rebuilt here). There is no ad server:
// start reports at once that its request finished without one.
package a.a;

import android.app.Activity;

public class App {

    /** The code start reports: no server answered. */
    public static final int NO_SERVER = -1;

    public static void start(Activity activity, String key, RequestListener listener) {
        listener.onFinish(NO_SERVER, "start");
    }
}
