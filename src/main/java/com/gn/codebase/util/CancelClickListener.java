/*
 * Negative-button listener that does nothing, so the click only dismisses the dialog.
 */
package com.gn.codebase.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
