/*
 * Shows the activity's albums as a list of covers and names, and opens a photo screen for the
 * album whose cover is tapped. onCreateView takes the hosting GrapherActivity, inflates the list
 * and binds the adapter, then reads the album list. refreshData reads the list again and tells the
 * adapter to redraw. The adapter reads mAlbumList and mInflater on every call, so both must be set
 * before rows are drawn.
 */
package com.mirotra.qzuser.modules.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Album;

import java.util.List;

public class GrapherTabOneFragment extends Fragment {

	private GrapherActivity mActivity;
	private View mParentView;
	private ListView mListView;
	private LayoutInflater mInflater;
	private List<Album> mAlbumList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast in initMemberVariables expects a GrapherActivity host; any other host throws
		// ClassCastException here.
		initMemberVariables();
		initViews(inflater);
		bindListeners();
		mAlbumList = mActivity.getAlbumList();
		return mParentView;
	}

	private void initMemberVariables() {
		mActivity = (GrapherActivity) getActivity();
	}

	@SuppressLint("InflateParams")
	private void initViews(LayoutInflater inflater) {
		mInflater = inflater;
		// Inflated with a null parent, so the root's own layout_ attributes are not applied; the
		// returned view is attached by the fragment machinery.
		mParentView = mInflater.inflate(R.layout.fragment_grapher_tab1, null);
		mListView = (ListView) mParentView.findViewById(R.id.grapher_tab_list);
		mListView.setAdapter(mAdapter);
	}

	private void bindListeners() {
	}

	public void refreshData() {
		// The replaced list reaches the screen through the adapter's next getCount and getView
		// calls.
		if (isAdded()) {
			mAlbumList = mActivity.getAlbumList();
			mAdapter.notifyDataSetChanged();
		}
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Album getItem(int position) {
			return mAlbumList.get(position);
		}

		@Override
		public int getCount() {
			// A null list, as before the activity has supplied one, shows as zero rows.
			return mAlbumList == null ? 0 : mAlbumList.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemHolder holder;
			// A row is inflated, and its views cached in a holder tag, only when no old row is
			// passed in for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_grapher_tab1,
						null);
				holder = new ListItemHolder();
				holder.album_cover = (AutoAttachRecyclingImageView) convertView
						.findViewById(R.id.album_cover);
				holder.album_name = (TextView) convertView
						.findViewById(R.id.album_name);
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
			holder.setData(getItem(position));
			return convertView;
		}
	};

	private class ListItemHolder {
		private AutoAttachRecyclingImageView album_cover;
		private TextView album_name;

		public void setData(final Album album) {
			album_cover.loadImage(album.getCover());
			// The listener is replaced on every bind because rows are reused, so a tap opens the
			// album now shown in that row.
			album_cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("album", album);
					intent.setClass(mActivity, PhotoActivity.class);
					intent.putExtra(PhotoActivity.FLAG, PhotoActivity.FLAG_ALBUM);
					startActivity(intent);
				}
			});
			album_name.setText(album.getAlbum_name());
		}
	}
}
