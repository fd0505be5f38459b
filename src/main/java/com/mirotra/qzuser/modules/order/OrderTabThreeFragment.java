/*
 * Lists the comments of the order's Servicee, one row per Comment with the user's head image, name
 * and comment text, under a header that shows the comment count. onCreateView gets the Servicee
 * from OrderActivity and builds the rows before inflating, so initViews can fill in the header
 * count. refreshData rebuilds both the rows and the count after OrderActivity changes the
 * Servicee. Rows reuse their views through a holder kept in each view's tag.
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
import com.mirotra.qzuser.data.model.Servicee;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应tab3，内容为评论列表
 */
public class OrderTabThreeFragment extends Fragment {
    private OrderActivity mActivity;
    private ListView mListView;
    /**
     * Count text inside the list header; it is set at creation and again on each refresh.
     */
    private TextView mCommentCount;

    private List<ListItemData> mListItems;

    private View mParentView;
    private LayoutInflater mInflater;

    private Servicee mServicee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rows must exist before initViews runs, because it reads their size for the header.
        initMemberVariables();
        initViews(inflater);
        bindListeners();
        return mParentView;
    }

    private void initMemberVariables() {
        mActivity = (OrderActivity) getActivity();
        mServicee = mActivity.getServicee();
        if(mServicee != null){
            mListItems = parseList(mServicee);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews(LayoutInflater inflater) {
        mInflater = inflater;
        mParentView = mInflater.inflate(R.layout.fragment_order_tab_third, null);

        mListView = (ListView) mParentView.findViewById(R.id.order_tab3_list);

        // The header is added before setAdapter, which older platform versions require. The
        // ListView's own positions therefore include the header and run one ahead of the
        // mListItems indexes.
        View header = mInflater.inflate(R.layout.listheader_comment_count, null);
        mCommentCount = (TextView) header.findViewById(R.id.content);
        if(mListItems != null){
            // The count is wrapped in # marks for getColoredString. For 3 comments the string is
            // "#3#" followed by the order_comment_count text. With no Servicee at creation, the
            // header keeps the text from its layout.
            mCommentCount.setText(Methods.getColoredString("#"+mListItems.size()+"#"+getString(R.string.order_comment_count),null));
        }
        mListView.addHeaderView(header);
        mListView.setAdapter(mAdapter);
    }

    private void bindListeners() {
    }

    public void refreshData() {
        mServicee = mActivity.getServicee();
        // parseList returns a fresh list, which is empty when there are no comments, so the count
        // below shows 0 instead of the previous number.
        mListItems = parseList(mServicee);
        mCommentCount.setText(Methods.getColoredString("#"+mListItems.size()+"#"+getString(R.string.order_comment_count),null));
        mAdapter.notifyDataSetChanged();
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // A null row list counts as zero rows.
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
                convertView = mInflater.inflate(R.layout.listitem_order_tab3, null);

                holder = new ListItemHolder();
                holder.icon = (RoundedImageView)convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);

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
        // A null or empty comment list returns the empty list early, which gives 0 rows and a
        // count of 0.
        List<Comment> comments = servicee.getCommentList();
        if ((comments == null) || comments.isEmpty()) {
            return itemList;
        }
        // One row for each Comment, in the order the Servicee returns them.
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
        String iconUrl;
        String title;
        String content;
    }

    private class ListItemHolder {
        RoundedImageView icon;
        TextView title;
        TextView content;

        /**
         * Sets the image, name and text on every bind, so a recycled row shows only the current
         * comment.
         */
        public void setData(ListItemData data) {
            icon.loadImage(data.iconUrl);
            title.setText(data.title);
            content.setText(data.content);
        }
    }
}
