/*
 * Shows a full-screen pager of photos in one of two modes, chosen by the FLAG intent extra. Album
 * mode reads an Album from the "album" extra and pages through its photos. Product mode reads a
 * Servicee from the "SERVICEE" extra and pages through its products' large images. The pager
 * adapter, the info text and the indicator setup all branch on mFlag, so initMemberVariables sets
 * it before initViews builds any view. A bottom bar shows or hides the info text, which holds the
 * album name and description, or the name and description of the product on the current page.
 */
package com.mirotra.qzuser.modules.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirotra.android.chat.view.PhotoView;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.common.ui.indicator.LinePageIndicator;
import com.mirotra.qzuser.data.model.Album;
import com.mirotra.qzuser.data.model.Photo;
import com.mirotra.qzuser.data.model.Product;
import com.mirotra.qzuser.data.model.Servicee;

import java.util.List;

/** 显示图片 */
public class PhotoActivity extends Activity {
	/**
	 * Intent extra key for the mode. When the extra is missing, the mode falls back to FLAG_ALBUM.
	 */
	public static final String FLAG = "flag";
	public static final int FLAG_ALBUM = 0;
	public static final int FLAG_PRODUCT = 1;

	private ViewPager mViewPager;
	private LinePageIndicator mIndicator;
	private TextView mInfo;
	private TextView mBottomBar;

	private Album mAlbum;
	private List<Photo> mPhotoList;
	/**
	 * Only one of mPhotoList and mProductList is filled, depending on mFlag.
	 */
	private List<Product> mProductList;

	/** 专辑的信息介绍 */
	private String mInfoContent;
	private int mFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initMemberVariables();
		initViews();
		bindListeners();
	}

	private void initMemberVariables() {
		// Any value other than FLAG_PRODUCT, including a missing extra, takes the album branch.
		mFlag = getIntent().getIntExtra(FLAG, FLAG_ALBUM);
		switch (mFlag) {
		case FLAG_PRODUCT:
			Servicee servicee = (Servicee) getIntent().getSerializableExtra("SERVICEE");
			mProductList = servicee.getProductList();
			break;
		default:// FLAG_ALBUM
			mAlbum = (Album) getIntent().getSerializableExtra("album");
			mPhotoList = mAlbum.getPhotoList();
			mInfoContent = getAlbumInfo();
			break;
		}
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		// Window features must be requested before setContentView, which comes further down this
		// method.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 将系统栏设为透明
		if (Build.VERSION.SDK_INT >= 21) {
			// On API 21 and later, the layout extends under transparent status and navigation
			// bars, so the photos fill the whole screen.
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.activity_photo);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new SamplePagerAdapter());

		mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		// The page-change listener below is registered on the indicator, not directly on the
		// pager.
		mIndicator.setViewPager(mViewPager);

		mInfo = (TextView) findViewById(R.id.info);
		// In product mode, mInfo shows the product of the selected page.
		if (mFlag == FLAG_ALBUM) {
			mInfo.setText(mInfoContent);
		} else {
			// The first page is shown at the start, so its product text is set before any page
			// change is reported.
			showProductInfo(0);
			mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showProductInfo(position);
				}
			});
		}

		// 底部按钮栏，控制图片信息的显示
		mBottomBar = (TextView) findViewById(R.id.bottom_bar);
	}

	private void bindListeners() {
		mBottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the info text between visible and gone, and relabels the bar with the
				// opposite action.
				if (mInfo.getVisibility() == View.VISIBLE) {
					mInfo.setVisibility(View.GONE);
					mBottomBar.setText(R.string.photo_btn_info_show);
				} else {
					mInfo.setVisibility(View.VISIBLE);
					mBottomBar.setText(R.string.photo_btn_info_hide);
				}
			}
		});
	}

	/**
	 * Creates one PhotoView for each page on demand and removes it when the page is destroyed. The
	 * page object is the view itself, which isViewFromObject depends on.
	 */
	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (mFlag == FLAG_ALBUM) {
				return (mPhotoList != null) ? mPhotoList.size() : 0;
			} else if (mFlag == FLAG_PRODUCT) {
				return (mProductList != null) ? mProductList.size() : 0;
			}
			// A flag other than the two constants gives zero pages.
			return 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			if (mFlag == FLAG_ALBUM) {
				photoView.loadImage(mPhotoList.get(position).getPhoto_url());
			} else if (mFlag == FLAG_PRODUCT) {
				photoView.loadImage(mProductList.get(position).get_big_url());
			}
			container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private void showProductInfo(int position) {
		// If the list is missing or the position is out of range, the previous text stays in
		// place.
		if (mProductList != null && position < mProductList.size()) {
			Product product = mProductList.get(position);
			// For a product named Dress with the description Red, the text is [Dress] followed by
			// Red on a new line.
			mInfo.setText("[" + product.getProduct_name() + "]\n" + product.getProduct_desc());
		}
	}

	private String getAlbumInfo() {
		// Same format as the product text: the bracketed album name, then the description on the
		// next line.
		return "[" + mAlbum.getAlbum_name() + "]\n" + mAlbum.getAlbum_description();
	}
}
