/*
 * A DialogPreference with the four standard constructors, each shorter one chaining to the next.
 * The two-argument form uses R.attr.dialogPreferenceStyle as the default style attribute, and the
 * three-argument form adds a zero style resource.
 */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.gn.clean.codebase.R;

public class DialogPreferenceFix extends DialogPreference {
    public DialogPreferenceFix(Context context) {
        this(context, null);
    }

    public DialogPreferenceFix(Context context, AttributeSet attrs) {
        this(context, attrs,
                R.attr.dialogPreferenceStyle);
    }

    public DialogPreferenceFix(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DialogPreferenceFix(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }
}
