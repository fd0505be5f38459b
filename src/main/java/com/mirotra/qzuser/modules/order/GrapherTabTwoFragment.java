/*
 * Shows the grapher's introduction, constellation and school in three text fields, taken from the
 * host GrapherActivity. initViews fills them once when the view is created, and the pager adapter
 * calls refreshData again when new data arrives.
 */
package com.mirotra.qzuser.modules.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Grapher;

public class GrapherTabTwoFragment extends Fragment {

	private GrapherActivity mActivity;
	private View mParentView;

	private TextView mIntroduction;
	private TextView mConstellation;
	private TextView mSchool;
	private Grapher mGrapher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initMemberVariables();
		initViews(inflater);
		return mParentView;
	}

	private void initMemberVariables() {
		mActivity = (GrapherActivity) getActivity();
	}

	@SuppressLint("InflateParams")
	private void initViews(LayoutInflater inflater) {
		mParentView = inflater.inflate(R.layout.fragment_grapher_tab2, null);
		mIntroduction = (TextView) mParentView.findViewById(R.id.introduction);
		mConstellation = (TextView) mParentView
				.findViewById(R.id.constellation);
		mSchool = (TextView) mParentView.findViewById(R.id.school);

		// Runs after all three views are found, since refreshData writes straight into them.
		refreshData();
	}

	public void refreshData() {
		if (isAdded()) {
			// Each call reads the grapher from the activity again instead of keeping the first
			// one, so later refreshes show the current values.
			mGrapher = mActivity.getGrapher();
			mIntroduction.setText(mGrapher.getGrapher_introduction());
			mConstellation.setText(mGrapher.getGrapher_constellation());
			mSchool.setText(mGrapher.getGrapher_school());
		}
	}
}
