package com.gn.codebase.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.gn.codebase.R;

/**
 * Asks for write access to the SD card. Its button opens the system's folder picker; the hosting
 * activity's onActivityResult keeps the granted tree.
 */
public class PermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String ARG_SD_CARD_PATH = "sd_card_path";

	public static PermissionDialog newInstance(String sdCardPath) {
		PermissionDialog dialog = new PermissionDialog();
		Bundle args = new Bundle();
		args.putString(ARG_SD_CARD_PATH, sdCardPath);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
				.setTitle(R.string.sd_access_title)
				.setMessage(getString(R.string.sd_access_message, getArguments().getString(ARG_SD_CARD_PATH)))
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Started from the activity, so its onActivityResult receives the tree.
		getActivity().startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
	}
}
