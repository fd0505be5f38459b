/*
 * Lets the user pick a city from a fixed two-item list and stores the choice in SettingManager.
 * show and showForResult host the fragment inside TerminalActivity, and initView builds the data,
 * then the list with its footer, then the title bar, in that order. Tapping a city saves its name
 * and id, sets RESULT_OK with an empty Intent and closes the activity. The back text in the title
 * bar closes it without setting any result.
 */
package com.mirotra.qzuser.modules.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.TerminalActivity;
import com.mirotra.android.core.ui.fragment.BaseFragment;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.SettingManager;
import com.mirotra.qzuser.common.ui.ScrollOverListView;

import java.util.ArrayList;

public class SettingLocationFragment extends BaseFragment {

    private View mFootView;
    private LocationAdapter mLocationAdapter;
    private ScrollOverListView mScrollOverListView;

    /**
     * Filled by initLocationDatas before the adapter is created, and the adapter holds this same
     * list instance.
     */
    ArrayList<LocationData> mLocationDatas;

    public static void show(Context context) {
        Bundle bundle = new Bundle();
        TerminalActivity.showFragment(context, SettingLocationFragment.class, bundle);
    }

    /**
     * A caller can tell a chosen city from a back press by the result code, because only a tap on
     * a city sets RESULT_OK.
     */
    public static void showForResult(Context context, int requestCode) {
        Bundle bundle = new Bundle();
        TerminalActivity.showFragmentForResult(context, SettingLocationFragment.class, bundle, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        return mContentView;
    }

    private void initView(LayoutInflater inflater) {
        initLocationDatas();
        // Assigns the inherited mContentView, which onCreateView returns.
        mContentView = inflater.inflate(R.layout.homepage_setting_location, null);
        mFootView = inflater.inflate(R.layout.location_footview, null);

        mScrollOverListView = (ScrollOverListView) mContentView.findViewById(R.id.listview_location);
        mLocationAdapter = new LocationAdapter(getActivity(), mLocationDatas);
        // The footer is added before setAdapter because on older platform versions a ListView
        // rejects footers added after its adapter is set.
        mScrollOverListView.addFooterView(mFootView);
        mScrollOverListView.setAdapter(mLocationAdapter);
        mScrollOverListView.setHideHeader();

        initListener();
        initTitleBar();
        setTitle(getString(R.string.select_city_title));
    }

    @Override
    public View getLeftView(Context c, ViewGroup parentView) {
        TextView titleLeft = new TextView(c);
        titleLeft.setText(getResources().getString(R.string.back));
        titleLeft.setTextColor(getResources().getColor(R.color.black));
        Drawable drawable = getResources().getDrawable(R.drawable.nav_back_black);
        // setCompoundDrawables draws with the bounds as given, so they are set first; otherwise
        // the icon would have empty bounds and not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        titleLeft.setCompoundDrawables(drawable, null, null, null);
        titleLeft.setCompoundDrawablePadding(Methods.dp2px(5));
        titleLeft.setPadding(Methods.dp2px(5), 0, 0, 0);
        titleLeft.setGravity(Gravity.CENTER);

        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return titleLeft;
    }

    private void initLocationDatas() {
        mLocationDatas = new ArrayList<LocationData>();
        // Each entry pairs the city id saved on selection with its display name and background
        // image.
        mLocationDatas.add(new LocationData(4, getString(R.string.beijing_city), R.drawable.location_bg_beijing));
        mLocationDatas.add(new LocationData(5, getString(R.string.wuhan_city), R.drawable.location_bg_wuhan));
    }

    private void initListener() {

        mScrollOverListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The list position counts header rows, so they are subtracted before
                        // indexing mLocationDatas. A tap on the footer yields an index equal to
                        // the list size, for example 2 with two cities, and the range check
                        // ignores it.
                        int clickPosition = position - mScrollOverListView.getHeaderViewsCount();
                        if (clickPosition >= 0 && clickPosition < mLocationDatas.size()) {
                            LocationData locationData = mLocationDatas.get(clickPosition);
                            if (locationData != null && !TextUtils.isEmpty(locationData.locationName)) {
                                // Name and id are written together so that they stay in step. An
                                // entry with an empty name saves nothing and keeps the screen
                                // open.
                                SettingManager.getInstance().setCityName(locationData.locationName);
                                SettingManager.getInstance().setCityId(locationData.cityId);
                                Intent it = new Intent();
                                // The Intent carries no extras, so callers have to read the chosen
                                // city back from SettingManager.
                                getActivity().setResult(Activity.RESULT_OK, it);
                                getActivity().finish();
                            }
                        }
                    }
                });

    }

    private class LocationAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<LocationData> mLocationDatas;

        public LocationAdapter(Context content, ArrayList<LocationData> locationDatas) {
            mContext = content;
            mLocationDatas = locationDatas;
        }

        @Override
        public int getCount() {
            return mLocationDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the LocationData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // A recycled row already carries its HoldView tag, so only new rows inflate the layout
            // and look up the TextView.
            if (convertView == null) {
                holdView = new HoldView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.location_item, null);
                holdView.txtLocationName = (TextView) convertView.findViewById(R.id.txt_location_name);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            LocationData locationData = mLocationDatas.get(position);
            setContentView(holdView, locationData);
            return convertView;
        }

        private void setContentView(HoldView holdView, LocationData locationData) {
            if (holdView != null && locationData != null) {
                holdView.txtLocationName.setText(locationData.locationName);
                // A resource id of zero means the entry has no background, so the call is skipped
                // for it.
                if (locationData.backResourceId > 0) {
                    holdView.txtLocationName.setBackgroundResource(locationData.backResourceId);
                }
            }
        }
    }

    private class HoldView {
        public TextView txtLocationName;
    }

    private class LocationData {
        public int cityId;
        public String locationName = "";
        public int backResourceId;

        public LocationData(int cityId, String locationName, int backResourceId) {
            this.cityId = cityId;
            this.locationName = locationName;
            this.backResourceId = backResourceId;
        }
    }
}
