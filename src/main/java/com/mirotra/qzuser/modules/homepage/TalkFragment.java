/*
 * Displays a fixed card layout with no data or listeners: onCreateView inflates it without a
 * parent and returns that view as the fragment's content.
 */
package com.mirotra.qzuser.modules.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotra.qzuser.R;

public class TalkFragment extends Fragment {
	private View mParentView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initViews(inflater);
		return mParentView;
	};

	private void initViews(LayoutInflater inflater) {
		mParentView = inflater.inflate(R.layout.fragment_home_tab_card, null);
	}
}
