/*
 * Handles the select-all check box on the backup screen. It passes the box's checked state to the
 * adapter's selectAll, unchecks the box when that call returns 0, and then updates the backup
 * button.
 */
package com.gn.codebase.appmanager.fragment;

import android.view.View;
import android.widget.CheckBox;

class SelectAllClickListener implements View.OnClickListener {

    final AppBackupFragment fragment;

    SelectAllClickListener(AppBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.backupAdapter.selectAll(((CheckBox)v).isChecked()) == 0) {
            fragment.selectAllBox.setChecked(false);
        }
        fragment.updateBackupButton();
    }
}
