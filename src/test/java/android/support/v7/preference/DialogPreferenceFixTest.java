/*
 * Checks under Robolectric that a DialogPreferenceFix, opened through
 * DialogPreferenceDialogFragmentCompatFix, shows a dialog with only a positive button and that
 * confirming it leaves shared preferences unchanged. Host gives the activity the app theme.
 * Settings builds a one-item screen and sends that item's dialog to the fix fragment. The test
 * adds Settings to Host, clicks the row and then the positive button, and idles the main looper
 * between steps so queued work runs.
 */
package android.support.v7.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gn.clean.codebase.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogPreferenceFixTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate so it is already in place when AppCompat
            // builds the window and decor.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
        }
    }

    // The README's caller: a screen with a DialogPreferenceFix that opens its dialog fragment.
    public static class Settings extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle state, String rootKey) {
            PreferenceManager manager = getPreferenceManager();
            PreferenceScreen screen = manager.createPreferenceScreen(manager.getContext());
            // The key "about" is what newInstance receives later and what the seeded preference
            // value below is stored under.
            DialogPreferenceFix about = new DialogPreferenceFix(manager.getContext());
            about.setKey("about");
            about.setTitle("About");
            about.setDialogMessage("Version 1");
            screen.addPreference(about);
            setPreferenceScreen(screen);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            if (preference instanceof DialogPreferenceFix) {
                // The fix fragment is given only the key. Setting this fragment as its target lets
                // a PreferenceDialogFragmentCompat look the preference up again through that
                // target.
                DialogFragment f = DialogPreferenceDialogFragmentCompatFix.newInstance(preference.getKey());
                f.setTargetFragment(this, 0);
                f.show(getFragmentManager(), "DialogPreferenceFix");
            } else {
                // Any other preference type falls back to the library's own dialog handling.
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }

    @Test
    public void dialogHasNoNegativeButtonAndWritesNothingBack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Settings settings = new Settings();
        // commitNow attaches the fragment at once, so its PreferenceManager and list exist before
        // they are read on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        SharedPreferences prefs = settings.getPreferenceManager().getSharedPreferences();
        // A value is seeded under the dialog's own key, so any write-back on confirm would change
        // the map. The HashMap copy freezes the state before the click.
        prefs.edit().putString("about", "kept").commit();
        Map<String, ?> before = new HashMap<>(prefs.getAll());

        // The first idle lets the list lay out its row, so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        settings.getListView().getChildAt(0).performClick();
        // The second idle runs the fragment transaction queued by show(), so the tag lookup below
        // finds the dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DialogPreferenceFix");
        AlertDialog dialog = (AlertDialog) f.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About", ((PreferenceDialogFragmentCompat) f).getPreference().getTitle());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // The negative button still exists in the AlertDialog but is hidden; GONE, not merely
        // INVISIBLE, is what is required.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Comparing the whole map shows that no key was added, removed or changed by confirming.
        assertEquals(before, prefs.getAll());
    }
}
