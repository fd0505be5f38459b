/*
 * Shows a fixed list of six rows describing the order's Servicee. Each row pairs a drawable from
 * icons with the string at the same index in titles, and getContent finds its body text by that
 * title id. onCreateView reads the Servicee and from position from the hosting OrderActivity,
 * builds the rows in parseList, then inflates the layout and attaches mAdapter. OrderActivity
 * calls refreshData to rebuild the rows after it changes the Servicee. Only the last row carries
 * up to three product pictures, and tapping them opens PhotoActivity in product mode with the
 * whole Servicee as an extra.
 */
package com.mirotra.qzuser.modules.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.android.core.db.orm.util.Log;
import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Servicee;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应tab1，内容为订单的信息
 */
public class OrderTabOneFragment extends Fragment {
	/**
	 * Host activity. It supplies the Servicee and the from position, and it is the context used to
	 * launch PhotoActivity.
	 */
	private OrderActivity mActivity;
	private ListView mListView;
	/**
	 * Rows built by parseList. This stays null if the activity had no Servicee at creation, and
	 * getCount turns that into an empty list.
	 */
	private List<ListItemData> mListItems;

	private View mParentView;
	private LayoutInflater mInflater;

	private Servicee mServicee;

	private int mFromPosition;
	private boolean notsmallgroup = true;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here. The rows are built before initViews attaches the adapter, and
		// mInflater, which is set in initViews, must exist before the list asks getView for rows.
		initMemberVariables();
		initViews(inflater);
		bindListeners();
		return mParentView;
	}

	private void initMemberVariables() {
		// The cast means this fragment can only be hosted by OrderActivity; any other host throws
		// ClassCastException.
		mActivity = (OrderActivity) getActivity();
		mServicee = mActivity.getServicee();
        mFromPosition = mActivity.getFromPosition();
		if(mServicee != null){
			// notsmallgroup becomes false when the service id is 100 or the from position is 1. Nothing
			// in this class sets it back to true.
			if (((mServicee.getService_id() == 100) || mFromPosition == 1)){
				notsmallgroup = false;
				Log.d("notsmallgroup","不是小团队");
			}else{
				Log.d("notsmallgroup","是小团队");
			}
            // parseList and getContent read through the mServicee field, so the field must be
            // assigned before this call, as it is above.
            mListItems = parseList(mServicee);
        }
		mAdapter.notifyDataSetChanged();
        }

	@SuppressLint("InflateParams")
	private void initViews(LayoutInflater inflater) {
		mInflater = inflater;
		mParentView = mInflater.inflate(R.layout.fragment_order_tab_first, null);

		mListView = (ListView) mParentView.findViewById(R.id.order_tab1_list);
        mListView.setAdapter(mAdapter);
	}

	private void bindListeners() {
	}

	/**
	 * 由OrderActivity修改Servicee后调用此方法刷新页面数据
	 */
	public void refreshData() {
		// The from position read at creation is kept. If the activity now returns null, the previous
		// rows stay on screen.
		mServicee = mActivity.getServicee();
		if(mServicee != null){
			if ((mServicee.getService_id() == 100 ) || mFromPosition == 1){
				notsmallgroup = false;
				Log.d("notsmallgroup","是小团队");
			}else{
				Log.d("notsmallgroup","不是小团队");
			}
			mListItems = parseList(mServicee);
			// Makes the ListView call getCount and getView again, so the rebuilt rows replace the
			// old ones.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter over mListItems. Because it is a field initializer, it already exists when initViews
	 * attaches it. Row views are recycled through a ListItemHolder stored as the view tag, so
	 * findViewById runs only once for each inflated row.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public ListItemData getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public int getCount() {
			// A null row list counts as zero rows rather than throwing.
			return mListItems == null ? 0 : mListItems.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_order_tab1, null);

				holder = new ListItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);

				holder.pics = convertView.findViewById(R.id.pics);
				holder.pic0 = (RoundedImageView) convertView.findViewById(R.id.pic0);
				holder.pic1 = (RoundedImageView) convertView.findViewById(R.id.pic1);
				holder.pic2 = (RoundedImageView) convertView.findViewById(R.id.pic2);

				convertView.setTag(holder);
			} else {
				// A recycled row already holds its holder. setData sets every field it shows,
				// including the visibility of the picture strip, so content from an earlier
				// position does not remain.
				holder = (ListItemHolder) convertView.getTag();
			}
			holder.setData(getItem(position));
			return convertView;
		}
	};

	/** 解析数据 */
	private List<ListItemData> parseList(Servicee servicee) {
		// Builds one row for each entry in icons, in array order. The arrays hold six ids, so the
		// result has six rows, and only the last one (order_product) has showPics set to true.
		List<ListItemData> itemList = new ArrayList<ListItemData>();
		for (int i = 0; i < icons.length; i++) {
			ListItemData item = new ListItemData();
			item.iconResId = icons[i];
			item.titleResId = titles[i];
			// getContent returns null for a title id that has no case, and that null is passed
			// straight to getColoredString.
			item.content = Methods.getColoredString(getContent(item.titleResId), null);

//			只在最后一个item显示三张产品图片
			if (i < (icons.length-1)) {
				item.showPics = false;
			} else {
				item.showPics = true;
				// Indexes 0, 1 and 2 are requested whatever the product count is; any URL that
				// comes back null hides that picture in setData.
				item.urlPic0 = mServicee.getProductPic(0);
				item.urlPic1 = mServicee.getProductPic(1);
				item.urlPic2 = mServicee.getProductPic(2);
			}
			itemList.add(item);
		}
		return itemList;
	}

	/**
	 * Maps a title string resource id to the matching Servicee getter. The cases must cover every
	 * id in titles, and an id without a case yields null.
	 */
	private String getContent(int titleResId) {
		String content = null;
		switch (titleResId) {
		case R.string.order_fit_user:
			content = mServicee.getFit_user();
			break;
		case R.string.order_keep_time:
			content = mServicee.getKeep_time();
			break;
		case R.string.order_clothing_type:
			content = mServicee.getClothing_type();
			break;
		case R.string.order_picture:
			content = mServicee.getPicture();
			break;
		case R.string.order_place:
			content = mServicee.getPlace();
			break;
		case R.string.order_product:
			content = mServicee.getProductNames();
			break;
		default:
			break;
		}
		return content;
	}

	/**
	 * Data for one row: resource ids for the icon and title, the formatted body, and picture URLs
	 * that are used only when showPics is true.
	 */
	private class ListItemData {
		public int iconResId;
		public int titleResId;
		public SpannableString content;

		public String urlPic0;
		public String urlPic1;
		public String urlPic2;
		public boolean showPics;
	}

	private class ListItemHolder {
		ImageView icon;
		TextView title;
		TextView content;

		RoundedImageView pic0;
		RoundedImageView pic1;
		RoundedImageView pic2;
		View pics;

		/**
		 * Binds one row. Because views are reused, each branch sets visibility explicitly instead
		 * of relying on the layout's default.
		 */
		public void setData(ListItemData item) {
			icon.setImageResource(item.iconResId);
			title.setText(item.titleResId);
			content.setText(item.content);

			if (item.showPics) {
				pics.setVisibility(View.VISIBLE);

				if(item.urlPic0!=null){
					pic0.setVisibility(View.VISIBLE);
					pic0.loadImage(item.urlPic0);	
				}else{
//					如果为null则不显示这个图片
					pic0.setVisibility(View.GONE);
				}
				
				if(item.urlPic1!=null){
					pic1.setVisibility(View.VISIBLE);
					pic1.loadImage(item.urlPic1);	
				}else{
					pic1.setVisibility(View.GONE);
				}
				if(item.urlPic2!=null){
					pic2.setVisibility(View.VISIBLE);
					pic2.loadImage(item.urlPic2);	
				}else{
					pic2.setVisibility(View.GONE);
				}
				// A new listener replaces the earlier one on each bind. It sends the whole
				// mServicee so that PhotoActivity can read its product list, and FLAG_PRODUCT
				// selects that mode.
				pics.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("SERVICEE", mServicee);
						intent.setClass(mActivity, PhotoActivity.class);
						intent.putExtra(PhotoActivity.FLAG, PhotoActivity.FLAG_PRODUCT);
						startActivity(intent);
					}
				});
			} else {
				pics.setVisibility(View.GONE);
			}
		}
	}

	/** icons与titles一一对应 */
	private int[] icons = { R.drawable.order_fit_user, R.drawable.order_keep_time, R.drawable.order_clothing_type,
			R.drawable.order_picture, R.drawable.order_place, R.drawable.order_product };
	/**
	 * Each id here needs a matching case in getContent, otherwise that row's body text is null.
	 */
	private int[] titles = { R.string.order_fit_user, R.string.order_keep_time, R.string.order_clothing_type,
			R.string.order_picture, R.string.order_place, R.string.order_product };
}
