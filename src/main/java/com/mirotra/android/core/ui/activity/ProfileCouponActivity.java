package com.mirotra.android.core.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.mirotra.android.core.ui.view.dialogs.ThemeProgressDialog;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.dao.CouponDAO;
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
 * ProfileFragment (int extra "access_from" = 1) only lists them; PaymentActivity (int extra
 * "service_id") lists those that apply to its service, and a tap on a usable one returns
 * RESULT_OK with the coupon id in the int extra "coupon".
 */
public class ProfileCouponActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_ACCESS_FROM = "access_from";
    public static final String EXTRA_COUPON = "coupon";
    public static final int ACCESS_FROM_PROFILE = 1;

    /**
     * Status value the server reads as "every status".
     */
    private static final int ALL_STATUS = 0;

    private TextView mTitleLeft;
    private TextView mTitleCenter;

    private ListView mListView;
    private TextView mEmptyView;
    private CouponAdapter mAdapter;

    private ThemeProgressDialog pd;

    /**
     * 0 when no service is given: then the server returns coupons for every service.
     */
    private int mServiceId;

    /**
     * True when opened from PaymentActivity to pick a coupon for its order.
     */
    private boolean mPickMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_profile_coupon);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);

        Intent intent = getIntent();
        mServiceId = intent.getIntExtra(EXTRA_SERVICE_ID, 0);
        mPickMode = intent.hasExtra(EXTRA_SERVICE_ID)
                && intent.getIntExtra(EXTRA_ACCESS_FROM, 0) != ACCESS_FROM_PROFILE;

        initTitle();

        mListView = (ListView) findViewById(R.id.profile_coupon_list);
        mEmptyView = (TextView) findViewById(R.id.profile_coupon_empty);
        mAdapter = new CouponAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        pd = new ThemeProgressDialog(this, getString(R.string.profile_coupon_loading));
        pd.show();
        ServiceProvider.getCouponList(ALL_STATUS, mServiceId, mCouponListHandler);
    }

    @SuppressWarnings("deprecation")
    private void initTitle() {
        mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
        Drawable backBtnImg = getResources().getDrawable(R.drawable.nav_back_normal);
        backBtnImg.setBounds(0, 0, backBtnImg.getMinimumWidth(), backBtnImg.getMinimumHeight());
        mTitleLeft.setCompoundDrawables(backBtnImg, null, null, null);
        mTitleLeft.setText(getString(R.string.back));
        mTitleLeft.setOnClickListener(this);

        mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
        mTitleCenter.setText(getString(mPickMode ? R.string.profile_coupon_pick_title
                : R.string.profile_coupon_title));
        mTitleCenter.setVisibility(View.VISIBLE);

        findViewById(R.id.title_bar_right).setVisibility(View.INVISIBLE);
    }

    /**
     * A reply with "couponList" replaces the list (Coupon.parse also stores each coupon). Any
     * other reply shows the coupons stored earlier for this user, with a toast.
     */
    private INetResponse mCouponListHandler = new INetResponse() {
        @Override
        public void response(INetRequest req, JsonValue obj) {
            JsonObject value = getResponse(obj);
            final List<Coupon> coupons;
            final boolean failed;
            if (value != null && value.containsKey("couponList")) {
                JsonArray array = value.getJsonArray("couponList");
                coupons = array == null ? new ArrayList<Coupon>() : Coupon.parseList(array);
                failed = false;
            } else {
                coupons = getStoredCoupons();
                failed = true;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                    if (failed) {
                        Methods.showThemeToast(ProfileCouponActivity.this,
                                getString(R.string.profile_load_failed), false);
                    }
                    showCoupons(coupons);
                }
            });
        }
    };

    /**
     * The stored coupons of the signed-in user that apply to mServiceId.
     */
    private List<Coupon> getStoredCoupons() {
        List<Coupon> coupons = new ArrayList<Coupon>();
        String userId = UserInfo.getInstance().getUser_id();
        List<Coupon> stored = CouponDAO.getCouponList();
        if (stored == null || TextUtils.isEmpty(userId)) {
            return coupons;
        }
        for (Coupon coupon : stored) {
            if (String.valueOf(coupon.getUserId()).equals(userId) && fitsService(coupon)) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    private void showCoupons(List<Coupon> coupons) {
        mAdapter.setCoupons(coupons);
        mEmptyView.setText(getString(R.string.profile_coupon_empty));
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * A coupon with relate id 0 fits every service; with no service given every coupon fits.
     */
    private boolean fitsService(Coupon coupon) {
        return mServiceId == 0 || coupon.getRelateId() == 0 || coupon.getRelateId() == mServiceId;
    }

    /**
     * An expiry time of 0 means the coupon never expires.
     */
    private static boolean isExpired(Coupon coupon) {
        return coupon.getStatus() == Coupon.STATUS_OVERTIME
                || (coupon.getExpiredTime() > 0 && coupon.getExpiredTime() <= System.currentTimeMillis());
    }

    private boolean isUsable(Coupon coupon) {
        return coupon.getStatus() == Coupon.STATUS_ACTIVE && !isExpired(coupon) && fitsService(coupon);
    }

    private int getStatusText(Coupon coupon) {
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Listing from the profile page picks nothing.
        if (!mPickMode) {
            return;
        }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Unwraps the server envelope. The result is non-null only for a JsonObject with errorCode 0
     * and a "respones" object, which is returned.
     */
    private JsonObject getResponse(JsonValue obj) {
        if (obj != null && obj instanceof JsonObject) {
            JsonObject jObject = (JsonObject) obj;
            if (jObject.containsKey("errorCode")) {
                int errorCode = (int) jObject.getNum("errorCode");
                if (errorCode == 0 && jObject.containsKey("respones")) {
                    return jObject.getJsonObject("respones");
                }
            }
        }
        return null;
    }

    private class CouponAdapter extends BaseAdapter {

        private final List<Coupon> mCoupons = new ArrayList<Coupon>();
        private final DecimalFormat mPriceFormat = new DecimalFormat("0.##");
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
            return mCoupons.get(position).getCouponId();
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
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
            holder.desc.setVisibility(TextUtils.isEmpty(coupon.getUseDesc()) ? View.GONE : View.VISIBLE);
            if (coupon.getExpiredTime() > 0) {
                holder.expire.setText(getString(R.string.profile_coupon_expire,
                        mDateFormat.format(new Date(coupon.getExpiredTime()))));
            } else {
                holder.expire.setText(getString(R.string.profile_coupon_no_expire));
            }
            holder.status.setText(getStatusText(coupon));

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
