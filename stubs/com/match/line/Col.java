// Stand-in for the SDK class com.match.line.Col (not rebuilt here), which AdGate starts beside the
// ads; it has nothing to start.
package com.match.line;

import android.app.Activity;

public class Col {

    public static void start(Activity activity) {
    }
}
