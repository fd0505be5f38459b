/*
 * Lists the Uniquee entries of the order's Servicee, showing each entry's bracketed name,
 * description, album cover, album name and photographer head image. onCreateView gets the Servicee
 * from OrderActivity and turns it into rows through parseList before the adapter is attached.
 * refreshData repeats this when OrderActivity changes the Servicee. Tapping a cover opens
 * PhotoActivity in album mode with that row's Album as the extra. The Album thus passes from
 * Uniquee through ListItemData to the photo screen.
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
import com.mirotra.qzuser.data.model.Servicee;
import com.mirotra.qzuser.data.model.Uniquee;

import java.util.ArrayList;
import java.util.List;

/**
 * “这是一个列表，内容有unique_name，unique_desc，相册名字专辑封面，摄影师icon”
 */
public class OrderTabTwoFragment extends Fragment {

    private OrderActivity mActivity;
    private ListView mListView;
    /**
     * Null until a Servicee is available; getCount treats null as no rows.
     */
    private List<ListItemData> mListItems;

    private View mParentView;
    private LayoutInflater mInflater;

    private Servicee mServicee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows are built before initViews attaches the adapter, and mInflater is set in
        // initViews before any row is drawn.
        initMemberVariables();
        initViews(inflater);
        bindListeners();
        return mParentView;
    }

    private void initMemberVariables() {
        // The cast ties this fragment to OrderActivity as its host.
        mActivity = (OrderActivity) getActivity();
        mServicee = mActivity.getServicee();
        if(mServicee != null){
            mListItems = parseList(mServicee);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews(LayoutInflater inflater) {
        mInflater = inflater;
        mParentView = mInflater.inflate(R.layout.fragment_order_tab_second, null);

        mListView = (ListView) mParentView.findViewById(R.id.order_tab2_list);
        mListView.setAdapter(mAdapter);
    }

    private void bindListeners() {
    }

    public void refreshData() {
        mServicee = mActivity.getServicee();
        // The rows are rebuilt from scratch, then notifyDataSetChanged makes the ListView draw
        // them again.
        mListItems = parseList(mServicee);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over mListItems. Each inflated row keeps its ListItemHolder in the view tag, so
     * lookups happen once per view and recycled views are only rebound.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_order_tab2, null);
                holder = new ListItemHolder();

                holder.unique_name = (TextView) convertView.findViewById(R.id.unique_name);
                holder.unique_desc = (TextView) convertView.findViewById(R.id.unique_desc);
                holder.album_cover = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.album_cover);
                holder.album_name = (TextView) convertView.findViewById(R.id.album_name);
                holder.grapher_icon = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.grapher_icon);

                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }
            holder.setData(getItem(position));
            return convertView;
        }
    };

    private List<ListItemData> parseList(Servicee servicee) {
        // 解析数据
        List<ListItemData> itemList = new ArrayList<ListItemData>();
        // Each Uniquee yields exactly one row, in list order. Its Album supplies the cover, album
        // name and photographer image.
        List<Uniquee> uniquees = servicee.getUniqueList();
        for (int i = 0; i < uniquees.size(); i++) {
            ListItemData data = new ListItemData();
            Uniquee uniquee = uniquees.get(i);
            data.uniqueName = uniquee.getUnique_name();
            data.uniqueDesc = uniquee.getUnique_desc();
            Album album = uniquee.getAlbum();
            // The whole Album is kept so the cover click can pass it, including its photo list, to
            // PhotoActivity.
            data.album = album;
            data.albumCoverUrl = album.getCover();
            data.albumName = album.getAlbum_name();
            data.grapherIconUrl = album.getGrapher_head_url();
            itemList.add(data);
        }
        return itemList;
    }

    /**
     * Data for one row: display text, image URLs, and the Album that is sent to PhotoActivity.
     */
    private class ListItemData {
        String uniqueName;
        String uniqueDesc;
        String albumName; //相册的名字
        String albumCoverUrl;
        String grapherIconUrl;
        Album album;
    }

    private class ListItemHolder {
        TextView unique_name;
        TextView unique_desc;
        TextView album_name;

        AutoAttachRecyclingImageView album_cover;
        AutoAttachRecyclingImageView grapher_icon;

        public void setData(final ListItemData data) {
            // The name is shown in square brackets; for example, the name Wedding is shown as
            // [Wedding].
            unique_name.setText("["+data.uniqueName+"]");
            unique_desc.setText(data.uniqueDesc);

            album_cover.loadImage(data.albumCoverUrl);
            // A new listener is set on every bind and captures this row's data, so a recycled
            // cover always opens the album it currently shows.
            album_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("album",data.album);
                    intent.setClass(mActivity,PhotoActivity.class);
                    // FLAG_ALBUM makes PhotoActivity read the "album" extra, so the key used above
                    // must match the one it reads.
                    intent.putExtra(PhotoActivity.FLAG, PhotoActivity.FLAG_ALBUM);
                    startActivity(intent);
                }
            });
            album_name.setText(data.albumName);
            grapher_icon.loadImage(data.grapherIconUrl);
        }
    }
}
