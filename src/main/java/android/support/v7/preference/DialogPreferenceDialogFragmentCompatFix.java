/*
 * A preference dialog fragment that keeps the base class's dialog creation and view binding,
 * builds its dialog without a negative button, and does nothing when the dialog closes.
 * newInstance stores the preference key under ARG_KEY, the argument the base class uses to find
 * its preference.
 */
package android.support.v7.preference;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public class DialogPreferenceDialogFragmentCompatFix extends PreferenceDialogFragmentCompat {
    private EditText mEditText;
    public static DialogPreferenceDialogFragmentCompatFix newInstance(String key) {
        final DialogPreferenceDialogFragmentCompatFix fragment = new DialogPreferenceDialogFragmentCompatFix();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Null text and a null listener clear the negative button the base class set before
        // calling this hook, so the dialog has no Cancel button.
        builder.setNegativeButton(null,null);
    }

    /**
     * Empty, so closing the dialog stores nothing, whichever button closed it.
     */
    public void onDialogClosed(boolean positiveResult) {
    }
}
