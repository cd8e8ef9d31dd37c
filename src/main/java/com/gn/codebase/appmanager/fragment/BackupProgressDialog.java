/*
 * Dialog that runs a backup task over a set of apps and reports the outcome to its target fragment
 * when dismissed. The task starts from onCreateDialog and is cancelled in onDestroy. The listener
 * is taken from the target fragment on attach and dropped on detach.
 */
package com.gn.codebase.appmanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.file.codebase.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class BackupProgressDialog extends DialogFragment {

    /**
     * Takes the selected apps directly rather than through arguments; the annotation silences the
     * lint check on non-default fragment constructors.
     */
    @SuppressLint("ValidFragment")
    public BackupProgressDialog(SparseArray<String> apps) {
        this.apps = apps;
    }

    SparseArray<String> apps;

    public BackupProgressDialog() {
    }

    public interface OnBackupListener {
        void onBackupComplete(boolean hasError, ArrayList<String> backedUpApps);
    }

    NumberProgressBar progressBar;

    TextView currentFileText;

    AsyncTask<Void, String, Void> backupTask = new BackupTask(this);

    OnBackupListener listener;

    ArrayList<String> backedUpApps;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A null target casts without error and leaves listener null, so onDismiss then
            // reports nothing. A target of the wrong type is rethrown with a message naming the
            // activity.
            listener = (OnBackupListener)getTargetFragment();
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement OnBackupListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Passing true lets the running task's thread be interrupted.
        backupTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAppManagerAlertDialogStyle);
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_backup, null);
        progressBar = (NumberProgressBar)dialogLayout.findViewById(R.id.backup_progress);
        currentFileText = (TextView)dialogLayout.findViewById(R.id.current_backed_up);
        Dialog dialog = builder.setTitle(R.string.backup_dialog_title)
                .setView(dialogLayout)
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).create();
        // Neither an outside touch nor the cancelable flag can close the dialog; key events go to
        // BackKeyListener and the negative button to CancelClickListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new BackKeyListener(this));
        // apps is null when the no-argument constructor was used; the dialog then shows without
        // running a backup.
        if (apps != null) {
            backupTask.execute();
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // listener is cleared in onDetach, so a dismiss after detach reports nothing. An app that
        // was skipped or failed to copy counts as an error.
        if (listener != null) {
            listener.onBackupComplete(backedUpApps.size() < apps.size(), backedUpApps);
        }
        super.onDismiss(dialog);
    }

}
