/*
 * Loads the user's coupons once, in onCreate, and shows each one as a row with its price, name,
 * optional use description, expiry date and a status word. A progress dialog covers the load. The
 * reply is parsed where it arrives, and the adapter is filled on the UI thread. Status and
 * usability are worked out on the client from the server's status plus the expiry time. The same
 * pair of helpers therefore decides both a row's colour and whether a tap in pick mode may return
 * that coupon. Pick mode is fixed once, by whether the service extra is present.
 */
package com.mirotra.android.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.utils.ResponseUtils;
import com.mirotra.android.core.ui.utils.TitleBarUtils;
import com.mirotra.android.core.ui.view.dialogs.ThemeProgressDialog;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Coupon;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's coupons, from ServiceProvider.getCouponList. Two callers:
 * ProfileFragment only lists them; PaymentActivity (int extra "service_id") lists those the
 * server finds for its service, and a tap on a usable one returns RESULT_OK with the coupon id in
 * the int extra "coupon".
 */
public class ProfileCouponActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_COUPON = "coupon";

    /**
     * Status value the server reads as "every status".
     */
    private static final int ALL_STATUS = 0;

    private ListView mListView;
    private CouponAdapter mAdapter;

    private ThemeProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_profile_coupon);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);

        // Opened from PaymentActivity to pick a coupon for its order; the profile page only lists.
        boolean pickMode = getIntent().hasExtra(EXTRA_SERVICE_ID);
        TitleBarUtils.initBackTitle(this, getString(pickMode ? R.string.profile_coupon_pick_title
                : R.string.profile_coupon_title));

        mListView = (ListView) findViewById(R.id.profile_coupon_list);
        mAdapter = new CouponAdapter();
        mListView.setAdapter(mAdapter);
        if (pickMode) {
            mListView.setOnItemClickListener(this);
        }

        // Shown before the request starts, so the reply's dismiss always finds it. onDestroy
        // dismisses it again in case the screen closes first.
        pd = new ThemeProgressDialog(this, getString(R.string.profile_coupon_loading));
        pd.show();
        // Without a service (0) the server returns the coupons of every service.
        ServiceProvider.getCouponList(ALL_STATUS, getIntent().getIntExtra(EXTRA_SERVICE_ID, 0),
                mCouponListHandler);
    }

    /**
     * A reply with "couponList" fills the list (Coupon.parse also stores each coupon); any other
     * reply leaves it empty, with a toast.
     */
    private INetResponse mCouponListHandler = new INetResponse() {
        @Override
        public void response(INetRequest req, JsonValue obj) {
            // Null for an error code or a reply that is not an object. Either way coupons stays
            // null and the UI shows the failure toast.
            JsonObject value = ResponseUtils.getResponse(obj);
            JsonArray array = value == null ? null : value.getJsonArray("couponList");
            // Parsing happens here, on the thread that delivered the reply. Only the view work
            // below is posted to the UI thread.
            final List<Coupon> coupons = array == null ? null : Coupon.parseList(array);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    if (coupons == null) {
                        Methods.showThemeToast(ProfileCouponActivity.this,
                                getString(R.string.profile_load_failed), false);
                        return;
                    }
                    mAdapter.setCoupons(coupons);
                    // Set only now, so "no coupons" does not show while the list is loading.
                    mListView.setEmptyView(findViewById(R.id.profile_coupon_empty));
                }
            });
        }
    };

    /**
     * An expiry time of 0 means the coupon never expires.
     */
    private static boolean isExpired(Coupon coupon) {
        // The expiry is in milliseconds and is compared with the device clock. For example, a
        // STATUS_ACTIVE coupon whose expiry passed yesterday counts as expired here, even though
        // the server still marks it active.
        return coupon.getStatus() == Coupon.STATUS_OVERTIME
                || (coupon.getExpiredTime() > 0 && coupon.getExpiredTime() <= System.currentTimeMillis());
    }

    /**
     * This one test both colours a row and decides in onItemClick whether a tap may return the
     * coupon.
     */
    private static boolean isUsable(Coupon coupon) {
        return coupon.getStatus() == Coupon.STATUS_ACTIVE && !isExpired(coupon);
    }

    /**
     * The checks run in priority order: used beats expired, and expired beats inactive. So a used
     * coupon whose date has also passed reads "used", and an inactive one past its date reads
     * "expired". By the fourth test an unexpired STATUS_ACTIVE coupon always matches, and the last
     * line takes any other status value.
     */
    private static int getStatusText(Coupon coupon) {
        if (coupon.getStatus() == Coupon.STATUS_USED) {
            return R.string.profile_coupon_status_used;
        } else if (isExpired(coupon)) {
            return R.string.profile_coupon_status_expired;
        } else if (coupon.getStatus() == Coupon.STATUS_INACTIVE) {
            return R.string.profile_coupon_status_inactive;
        } else if (isUsable(coupon)) {
            return R.string.profile_coupon_status_usable;
        }
        return R.string.profile_coupon_status_unusable;
    }

    /**
     * Registered only in pick mode. An unusable coupon keeps the screen open with a toast, while a
     * usable one ends it and hands its id back to PaymentActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Coupon coupon = mAdapter.getItem(position);
        if (!isUsable(coupon)) {
            Methods.showThemeToast(this, getString(R.string.profile_coupon_not_usable), false);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_COUPON, coupon.getCouponId());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A reply can still be pending when the screen closes, so the dialog is dismissed here; it
     * must not outlive its activity's window.
     */
    @Override
    protected void onDestroy() {
        pd.dismiss();
        super.onDestroy();
    }

    /**
     * Keeps its own copy of the list. setCoupons replaces the whole contents, so loading again
     * would not append duplicates.
     */
    private class CouponAdapter extends BaseAdapter {

        private final List<Coupon> mCoupons = new ArrayList<Coupon>();
        /**
         * At most two decimals, with trailing zeros dropped: 10.0 shows "10", 12.5 shows "12.5"
         * and 3.14159 shows "3.14".
         */
        private final DecimalFormat mPriceFormat = new DecimalFormat("0.##");
        /**
         * Uses the device's default locale and time zone. It is kept as a field so getView does
         * not build one per row.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        void setCoupons(List<Coupon> coupons) {
            mCoupons.clear();
            mCoupons.addAll(coupons);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCoupons.size();
        }

        @Override
        public Coupon getItem(int position) {
            return mCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The coupon id doubles as the row id, so onItemClick's id argument is the coupon id
            // as well.
            return mCoupons.get(position).getCouponId();
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A reused convertView carries its ViewHolder in its tag, so
            // findViewById runs only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ProfileCouponActivity.this)
                        .inflate(R.layout.listitem_profile_coupon, parent, false);
                holder = new ViewHolder();
                holder.price = (TextView) convertView.findViewById(R.id.profile_coupon_item_price);
                holder.name = (TextView) convertView.findViewById(R.id.profile_coupon_item_name);
                holder.desc = (TextView) convertView.findViewById(R.id.profile_coupon_item_desc);
                holder.expire = (TextView) convertView.findViewById(R.id.profile_coupon_item_expire);
                holder.status = (TextView) convertView.findViewById(R.id.profile_coupon_item_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Coupon coupon = getItem(position);
            holder.price.setText(getString(R.string.profile_coupon_price,
                    mPriceFormat.format(coupon.getPrice())));
            holder.name.setText(coupon.getTypeName());
            holder.desc.setText(coupon.getUseDesc());
            // Visibility and colours are set on both branches, because a recycled row still shows
            // whatever the previous coupon left there.
            holder.desc.setVisibility(TextUtils.isEmpty(coupon.getUseDesc()) ? View.GONE : View.VISIBLE);
            // An expiry of 0 or below means no end date, the same rule isExpired uses.
            if (coupon.getExpiredTime() > 0) {
                holder.expire.setText(getString(R.string.profile_coupon_expire,
                        mDateFormat.format(new Date(coupon.getExpiredTime()))));
            } else {
                holder.expire.setText(getString(R.string.profile_coupon_no_expire));
            }
            holder.status.setText(getStatusText(coupon));

            // getColor(int) is the deprecated call that the SuppressWarnings covers. Usable
            // coupons get the accent colour and all others get the disabled one.
            int color = getResources().getColor(isUsable(coupon) ? R.color.profile_ui_accent
                    : R.color.profile_ui_disabled);
            holder.price.setTextColor(color);
            holder.status.setTextColor(color);
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView price;
        TextView name;
        TextView desc;
        TextView expire;
        TextView status;
    }
}
