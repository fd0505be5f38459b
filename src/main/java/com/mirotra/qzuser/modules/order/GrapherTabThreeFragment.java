/*
 * Lists the comments on the grapher as rows of avatar, user name and text, under a header that
 * shows how many comments there are. parseList copies each Comment into a plain ListItemData row,
 * and the adapter draws those rows through recycled ListItemHolder views. refreshData takes the
 * grapher from the activity, rebuilds the rows, updates the header count and redraws. mGrapher is
 * set only in refreshData, so the parse in initMemberVariables has data only when the view is
 * built again after a refresh.
 */
package com.mirotra.qzuser.modules.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Comment;
import com.mirotra.qzuser.data.model.Grapher;

import java.util.ArrayList;
import java.util.List;

public class GrapherTabThreeFragment extends Fragment {

	private GrapherActivity mActivity;
	private View mParentView;
	private ListView mListView;
	private LayoutInflater mInflater;

	/**
	 * Null until a grapher has been parsed; the adapter shows zero rows while it is null.
	 */
	private List<ListItemData> mListItems;
	private TextView mCommentCount;
	private Grapher mGrapher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initMemberVariables();
		initViews(inflater);
		bindListeners();
		return mParentView;
	}

	private void initMemberVariables() {
		mActivity = (GrapherActivity) getActivity();
		if (mGrapher != null) {
			mListItems = parseList(mGrapher);
		}
	}

	@SuppressLint("InflateParams")
	private void initViews(LayoutInflater inflater) {
		mInflater = inflater;
		mParentView = inflater.inflate(R.layout.fragment_grapher_tab3, null);
		mListView = (ListView) mParentView.findViewById(R.id.grapher_tab_list);
		mListView.setAdapter(mAdapter);

		View header = mInflater.inflate(R.layout.listheader_comment_count,
				null);
		mCommentCount = (TextView) header.findViewById(R.id.content);
		// With no rows yet, the header text is left as the layout sets it.
		if (mListItems != null) {
			// The count sits between # marks ahead of the label string: three comments give "#3#"
			// followed by the label, and the result goes to getColoredString.
			mCommentCount.setText(Methods.getColoredString("#"
					+ mListItems.size() + "#"
					+ getString(R.string.order_comment_count), null));
		}
		// On older platform versions addHeaderView throws once a plain adapter is set, so the
		// adapter set above is cleared, the header added, and the adapter set again.
		mListView.setAdapter(null);
		mListView.addHeaderView(header);
		mListView.setAdapter(mAdapter);
	}

	private void bindListeners() {
	}

	public void refreshData() {
		if (isAdded()) {
			mGrapher = mActivity.getGrapher();
			mListItems = parseList(mGrapher);
			mCommentCount.setText(Methods.getColoredString("#"
					+ mListItems.size() + "#"
					+ getString(R.string.order_comment_count), null));
			mAdapter.notifyDataSetChanged();
		}
	}

	private List<ListItemData> parseList(Grapher grapher) {
		List<ListItemData> itemList = new ArrayList<ListItemData>();
		// An empty comment list gives an empty row list and a header count of 0.
		List<Comment> comments = grapher.getCommentList();
		for (int i = 0; i < comments.size(); i++) {
			ListItemData data = new ListItemData();
			Comment comment = comments.get(i);
			data.iconUrl = comment.getUser_head_url();
			data.title = comment.getUser_name();
			data.content = comment.getContent();
			itemList.add(data);
		}
		return itemList;
	}

	private class ListItemData {
		private String iconUrl;
		private String title;
		private String content;
	}

	private class ListItemHolder {
		private RoundedImageView icon;
		private TextView title;
		private TextView content;

		public void setData(ListItemData data) {
			icon.loadImage(data.iconUrl);
			title.setText(data.title);
			content.setText(data.content);
		}
	}

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Counts comment rows only; the header is added on top of this count by the ListView's
			// own wrapping.
			return mListItems == null ? 0 : mListItems.size();
		}

		@Override
		public ListItemData getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_grapher_tab3, null);
				holder = new ListItemHolder();
				holder.icon = (RoundedImageView) convertView
						.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
			// Positions here exclude the header, since the ListView shifts them past it before
			// calling, so position 0 is the first comment.
			holder.setData(getItem(position));
			return convertView;
		}

	};
}
