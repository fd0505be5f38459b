/*
 * Shows a four-page swipeable introduction with a row of page dots and a start button that leads
 * to the homepage. onCreateView inflates the layout, then getData builds the four page views into
 * mGuidePagerView, then initView wires up the pager, adapter, dots and button. getData must run
 * before initView, or the adapter starts with an empty list. Page changes go through
 * mPageChangeListener into changePoint, which moves the highlighted dot and reveals the start
 * button on the last page.
 */
package com.mirotra.qzuser.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.android.core.ui.fragment.BaseFragment;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideFragmentV2 extends BaseFragment{

	private ViewPager mGuideViewPager;
	/**
	 * The adapter keeps this same list object, so the order of views here is the page order.
	 */
	private List<View> mGuidePagerView = new ArrayList<View>();
	private LinearLayout switch_point_layout;
	private TextView mStartButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Stored in mContentView before initView runs, because every findViewById lookup in
		// initView goes through it.
		mContentView = inflater.inflate(R.layout.user_guide_layout_v2, null);

		hideTitleBar();

		getData();
		initView();

		return mContentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void getData() {

		View guideView_1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.user_guide_view_1, null);

		View guideView_2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.user_guide_view_2, null);

		View guideView_3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.user_guide_view_3, null);

		View guideView_4 = LayoutInflater.from(getActivity()).inflate(
				R.layout.user_guide_view_4, null);

		mGuidePagerView.add(guideView_1);
		mGuidePagerView.add(guideView_2);
		mGuidePagerView.add(guideView_3);
		mGuidePagerView.add(guideView_4);
	}


	public void initView() {
		mGuideViewPager = (ViewPager) mContentView
				.findViewById(R.id.guideViewPager);
		mGuideViewPager.setOnPageChangeListener(mPageChangeListener);

		switch_point_layout = (LinearLayout) mContentView
				.findViewById(R.id.switch_point);
		mGuideViewPager.setAdapter(new GuidePageAdapter(mGuidePagerView));
		mStartButton = (TextView) mContentView.findViewById(R.id.guide_view_start_button);

		// The dot count is fixed at 4 to match the four pages added in getData, so changing the
		// page count means changing both.
		createPoint(switch_point_layout, 4);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the homepage without a transition animation and finishes the host
				// activity, so pressing back does not return to the guide.
				Intent intent = new Intent(getActivity(), HomepageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	/**
	 * Rebuilds the dot row. A count of 0 returns early and leaves any existing dots in place.
	 * Otherwise old dots are removed and count new ones are added, each with a right margin of 8
	 * scaled by AppInfo.density (a density of 2.0 gives 16 px). The first dot is then highlighted
	 * to match the pager's starting page.
	 */
	public void createPoint(LinearLayout view, int count) {

		if (count == 0) {
			return;
		}

		if (view.getChildCount() != 0) {
			view.removeAllViews();
		}

		for (int i = 0; i < count; i++) {

			ImageView image = new ImageView(getActivity());

			image.setImageResource(R.drawable.guide_switch_point_backgound);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			param.rightMargin = (int) (AppInfo.density * 8);

			image.setLayoutParams(param);

			view.addView(image);
		}

		((ImageView) view.getChildAt(0))
				.setImageResource(R.drawable.guide_switch_point);
	}

	/**
	 * Resets every dot to the plain image, then highlights the one at currentPage. getChildAt
	 * returns null for an index past the last dot, and the null check skips the highlight in that
	 * case.
	 */
	public void changePoint(int currentPage) {

		for (int i = 0; i < switch_point_layout.getChildCount(); i++) {
			((ImageView) switch_point_layout.getChildAt(i))
					.setImageResource(R.drawable.guide_switch_point_backgound);
		}

		ImageView child = (ImageView) switch_point_layout.getChildAt(currentPage);

		if (child != null) {
			child.setImageResource(R.drawable.guide_switch_point);
		}

		// Index 3 is the fourth and last page. The button is shown here, and nothing in this class
		// hides it again.
		if (currentPage == 3) {
			mStartButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Serves pages straight from a fixed list of pre-inflated views, so each view object also
	 * serves as its own page key.
	 */
	public class GuidePageAdapter extends PagerAdapter {

		private List<View> list;

		public GuidePageAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {

			int removePosition = position;

			// With one page or none, removal always targets index 0.
			if (list.size() <= 1) {
				removePosition = 0;
			}
			container.removeView(list.get(removePosition));

		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This identity check holds because instantiateItem returns the view itself as the
			// page key.
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = list.get(position);

			// Adds the pre-built view to the pager, so the same view instance is reused whenever a
			// page is recreated.
			container.addView(view);

			return list.get(position);
		}
	}

	/**
	 * Only onPageSelected acts; the two scroll callbacks are left empty.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			changePoint(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

}
