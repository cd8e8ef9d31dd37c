package com.gn.codebase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.a.PromotionAdapter;

/**
 * Lists the promoted apps. The promotion data handed to newInstance is kept in the arguments
 * under EXTRA_KEY.
 */
public class PromotionFragment extends Fragment {

	public static final String EXTRA_KEY = "EXTRA_KEY_PROMOTION";

	/**
	 * Middle part of CipherDialog's key. The real bytes are not in the project files; zeros hold
	 * their place.
	 */
	public static byte[] keyPart = {
			0x00, 0x00, 0x00, 0x00
	};

	public static PromotionFragment newInstance(String promotionData) {
		PromotionFragment fragment = new PromotionFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_KEY, promotionData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RecyclerView recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(new PromotionAdapter(getActivity()));
		return recyclerView;
	}
}
