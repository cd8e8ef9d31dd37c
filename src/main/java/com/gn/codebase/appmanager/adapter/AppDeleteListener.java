/*
 * Deletes an APK file chosen in the details dialog, through the storage access framework or as a
 * plain File, and then drops its row from the list.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.gn.codebase.util.SdCardManager;

import java.io.File;

class AppDeleteListener implements DialogInterface.OnClickListener {

	final AppListAdapter adapter;
	final int position;

	AppDeleteListener(AppListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The position was fixed when the dialog was built, so it must still point to the same row
		// when the button is tapped.
		String path = adapter.apps.get(position).getPath();

		if (SdCardManager.getInstance(adapter.fragment.getActivity().getApplicationContext()).isSdCardPath(path)) {
			if (SdCardManager.getInstance(adapter.fragment.getActivity().getApplicationContext()).isWritableWithSaf()) {
				if (SdCardManager.getInstance(adapter.fragment.getActivity().getApplicationContext()).restoreSdUri()) {
					SdCardManager.getInstance(adapter.fragment.getActivity().getApplicationContext())
							.findDocumentFile(adapter.fragment.getActivity().getApplicationContext(), path).delete();
				} else {
					// need authorization
					SdCardManager.getInstance(adapter.fragment.getActivity().getApplicationContext())
							.showPermissionDialog((AppCompatActivity) adapter.fragment.getActivity());
					// Without a restored SAF grant the file stays in place and the row is kept;
					// the user is asked for permission instead.
					return;
				}
			} else {
				// try direct
				new File(path).delete();
			}
		} else {
			new File(path).delete();
		}

		adapter.removeAt(position);
	}
}
