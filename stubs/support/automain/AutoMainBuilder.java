// Stand-in for the SDK class support.automain.AutoMainBuilder (not rebuilt here): the screens
// call hideMain as they stop; with nothing shown by it, there is nothing to hide.
package support.automain;

import android.content.Context;

public class AutoMainBuilder {

    public static void hideMain(Context context) {
    }
}
