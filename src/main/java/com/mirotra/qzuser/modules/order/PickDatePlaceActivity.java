/*
 * Lets the user pick a booking date on a paged calendar and a place in a text box, then either
 * returns the filled order to the caller or submits it. Intent extras seed the order, the source
 * mode and possibly the bookable dates; otherwise the dates are fetched from the server and the
 * calendar pulls them back through its callback. Network replies are unwrapped by getResponse, and
 * view updates are posted through mHandler or runOnUiThread. Tapping the place box swaps the
 * calendar for a place picker, and back restores it. The order button's effect depends on mFrom
 * and on login state.
 */
package com.mirotra.qzuser.modules.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.core.ui.activity.LoginActivity;
import com.mirotra.android.core.ui.view.FlowLayout;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.common.ui.calendarcard.CalendarCallback;
import com.mirotra.qzuser.common.ui.calendarcard.CalendarCardPager;
import com.mirotra.qzuser.common.ui.calendarcard.CardGridItem;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonString;
import com.mirotra.qzuser.network.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 选择预约日期和地点
 */
public class PickDatePlaceActivity extends Activity {

    /**
     * Intent extra key for the source mode; its value is one of the two PICK_DATE_FROM_* codes.
     */
    public static final String PICK_DATE_FROM = "pick_date_from";
    public static final int PICK_DATE_FROM_PICK_GRAPHER = 11;
    public static final int PICK_DATE_FROM_GRAPHER = 12;
    /**
     * The next two are mHandler message codes; REQUEST_LOGIN is the request code for the login
     * screen, checked in onActivityResult.
     */
    public static final int REFRESH_VIEW = 1;
    public static final int SHOW_SUGGEST_LIST = 2;
    public static final int REQUEST_LOGIN = 3;

    private Activity mActivity;
    private LayoutInflater mInflater;

    private View mOrderBtn;
    private TextView mTitleLeft;
    private TextView mTitleCenter;
    private TextView mTitleRight;
    private View mCalendarTitle;
    private View mCalendarDays;
    private View mCalendarTips;
    private CalendarCardPager mCalendarCard;
    private TextView mCardTitle;
    private View mCardPre;
    private View mCardNext;

    private EditText mPlaceEdit;
    private FlowLayout mFlowLayout;
    private ListView mSuggestPlaceListView;

    /**
     * Suggestions for the current typed prefix; cleared and refilled on each reply, and backing
     * mAdapter.
     */
    private List<String> mSuggestPlaceList;
    /**
     * Recommended places, filled once and never cleared; afterTextChanged also checks it to skip
     * suggestion requests.
     */
    private List<String> mRecommandPlaceList;

    private Intent mIntent;
    private int mFrom;
    private int mServiceId;
    /**
     * Bookable dates as a JSON array string, handed to the calendar by onGetAvaliableDates; null
     * until given by the intent or fetched.
     */
    private String mAvaliableDates;
    /**
     * Order being built: the calendar sets its date number, the order button its place, and
     * addOrder replaces it with the server's version.
     */
    private Orderr mOrderr;

    /**
     * Built during construction, so it is tied to the main thread's looper; the refresh and
     * suggestion list changes posted here run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    refreshView();
                    break;

                case SHOW_SUGGEST_LIST:
                    showSuggestList();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which initViews calls next; the title layout is
        // set after the content view.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Runs first so the intent data and the lists exist before views are bound and listeners
        // registered.
        initMemberVariables();
        initViews();
        bindListeners();
    }

    private void initMemberVariables() {
        mActivity = PickDatePlaceActivity.this;
        mInflater = getLayoutInflater();
        mIntent = getIntent();
        // Without the extra the mode falls back to PICK_DATE_FROM_PICK_GRAPHER, which returns the
        // order to the caller instead of submitting it.
        mFrom = mIntent.getIntExtra(PICK_DATE_FROM, PICK_DATE_FROM_PICK_GRAPHER);
        mServiceId = mIntent.getIntExtra("service_id", 0);
        mAvaliableDates = mIntent.getStringExtra("avaliable_dates");
        // The caller must pass an order, as the calendar, reset and order handlers all call
        // methods on mOrderr with no null check.
        mOrderr = (Orderr) mIntent.getSerializableExtra("order");

        mRecommandPlaceList = new ArrayList<>();
        mSuggestPlaceList = new ArrayList<>();

        getRecommandPlaces();

        // 未传入可预约日期时，从服务器获取
        if (mAvaliableDates == null)
            getAvaliableDates();
    }

    /**
     * Fetches recommended places and adds each one to the flow layout as a tappable chip; a failed
     * or empty reply adds nothing.
     */
    private void getRecommandPlaces() {
        ServiceProvider.get_recommand_places(new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
                JsonObject respones = getResponse(obj);

                if (respones != null && respones.containsKey("placeList")) {
                    JsonArray placeList = respones.getJsonArray("placeList");
                    parseStringList(mRecommandPlaceList, placeList);

                    if (mRecommandPlaceList.size() > 0) {
                        for (int i = 0; i < mRecommandPlaceList.size(); i++) {
                            addFlowItem(mRecommandPlaceList.get(i));
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    public void addFlowItem(final String  place) {
        TextView item = (TextView) mInflater.inflate(R.layout.item_flowlayout, null);
        item.setText(place);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlaceEdit.setText(place);
            }
        });

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Gap of 20 pixels between chips.
        lp.rightMargin = 20;
        item.setLayoutParams(lp);

        mFlowLayout.addView(item);
    }

    /**
     * Requests places for a typed prefix; the list is shown only when at least one result arrives,
     * so an empty reply leaves the current panel unchanged.
     */
    private void getSuggestPlaces(String placePrefix) {
        ServiceProvider.get_suggest_places(placePrefix, new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
                JsonObject respones = getResponse(obj);

                if (respones != null && respones.containsKey("placeList")) {
                    JsonArray placeList = respones.getJsonArray("placeList");
                    // parseStringList only appends, so clearing first keeps earlier prefixes'
                    // results out.
                    mSuggestPlaceList.clear();
                    parseStringList(mSuggestPlaceList, placeList);
                    mAdapter.notifyDataSetChanged();

                    if (mSuggestPlaceList.size() > 0)
                        mHandler.sendEmptyMessage(SHOW_SUGGEST_LIST);
                }
            }
        });
    }

    /**
     * 解析JsonArray类型的字符串数组
     */
    private void parseStringList(List<String> list, JsonArray array) {
        for (int i = 0; i < array.size(); i++) {
            // Each element is assumed to be a JSON string; a different type throws
            // ClassCastException here.
            JsonString value = (JsonString) array.get(i);
            String valueStr = value.getValue();
            // Removes every double quote, so a value stored with JSON quotes becomes bare text.
            valueStr = valueStr.replace("\"", "");
            // Duplicates are dropped, keeping first occurrences in order, e.g. ["A","B","A"]
            // yields [A, B].
            if (!list.contains(valueStr)) {
                list.add(valueStr);
            }
        }
    }

    /**
     * Asks the server which dates between today and the last day of the same month one year on can
     * be booked.
     */
    private void getAvaliableDates() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date_begin = format.format(cal.getTime());
        cal.add(Calendar.YEAR, 1);
        // After adding a year, the day is set to that month's last day, so a day mid-month today
        // ends the range at the end of that month next year.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        String date_end = format.format(cal.getTime());

        ServiceProvider.get_service_calendar(mServiceId, date_begin, date_end, new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
                JsonObject respones = getResponse(obj);

                if (respones != null && respones.containsKey("dateNumList")) {
                    // Stored as the raw array text; REFRESH_VIEW then makes the calendar adapter
                    // redraw, so its cells read the new dates through onGetAvaliableDates.
                    mAvaliableDates = respones.getJsonArray("dateNumList").toJsonString();
                    mHandler.sendEmptyMessage(REFRESH_VIEW);
                }
                else
                    onNetworkError();
            }
        });
    }

    /**
     * Unwraps a reply: returns the "respones" object only when the top level is a JSON object
     * whose errorCode is 0; any other shape or code gives null.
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

    /**
     * Toast is posted to the UI thread because the callers are network callbacks.
     */
    private void onNetworkError() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Methods.showThemeToast(mActivity, "网络错误，请稍后重试！", false);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_pick_date_place);
        mCalendarCard = (CalendarCardPager) findViewById(R.id.calendar_card);
        mCalendarTitle = findViewById(R.id.calendar_title);
        mCalendarDays = findViewById(R.id.calendar_days);
        mCalendarTips = findViewById(R.id.calendar_tip);

        mCardTitle = (TextView) findViewById(R.id.cardTitle);
        // Page 0 is the first calendar month; onPageSelected keeps this title in step afterwards.
        mCardTitle.setText(mCalendarCard.getCalendarTitle(0));
        mCardPre = findViewById(R.id.cardPre);
        mCardNext = findViewById(R.id.cardNext);
        mPlaceEdit = (EditText) findViewById(R.id.edit_place);
        mFlowLayout = (FlowLayout) findViewById(R.id.place_recommand);
        mSuggestPlaceListView = (ListView) findViewById(R.id.place_suggest);

        // mAdapter is a field set at construction, so it is already non-null when attached here.
        mSuggestPlaceListView.setAdapter(mAdapter);
        mOrderBtn = findViewById(R.id.btn_order);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);

        mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
        mTitleLeft.setText(getString(R.string.pick_date_place_btn_left));
        Drawable leftDrawable = getResources().getDrawable(R.drawable.nav_back_normal);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mTitleLeft.setCompoundDrawables(leftDrawable, null, null, null);

        mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
        mTitleCenter.setText(getString(R.string.pick_date_place_title));
        mTitleCenter.setVisibility(View.VISIBLE);

        mTitleRight = (TextView) findViewById(R.id.title_bar_right);
        mTitleRight.setText(R.string.pick_date_place_btn_right);
        // Accent color for the right title action, which clears the picked date.
        mTitleRight.setTextColor(Color.parseColor("#fa897a"));
        mTitleRight.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Right title action: back to the first month, clear selection, disable the order button
        // and blank the order's date, which only a cell click re-enables.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarCard.setCurrentItem(0);
                mCalendarCard.reset();
                mOrderBtn.setAlpha(.5f);
                mOrderBtn.setEnabled(false);
                mOrderr.setDate_num(null);
            }
        });

        mCalendarCard.setCalendarCallback(new CalendarCallback() {
            @Override
            public void onCellClick(View view, CardGridItem item) {
                mOrderBtn.setAlpha(1f);
                mOrderBtn.setEnabled(true);
                showDaysTipIfNeeded(item.getDate());

                // 设置Order对象中的Date_num
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                mOrderr.setDate_num(format.format(item.getDate().getTime()));
            }

            @Override
            public String onGetAvaliableDates() {
                return mAvaliableDates;
            }
        });

        mCardPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pager bounds are handled in onPageSelected, which hides the arrows at either
                // end.
                mCalendarCard.setCurrentItem(mCalendarCard.getCurrentItem() - 1, true);
            }
        });

        mCardNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarCard.setCurrentItem(mCalendarCard.getCurrentItem() + 1, true);
            }
        });

        mCalendarCard.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCardTitle.setText(mCalendarCard.getCalendarTitle(position));
                if (position == 0) {
                    mCardPre.setClickable(false);
                    mCardPre.setVisibility(View.INVISIBLE);
                    mCardNext.setClickable(true);
                    mCardNext.setVisibility(View.VISIBLE);
                } else if (position == mCalendarCard.getCount() - 1) {
                    mCardPre.setClickable(true);
                    mCardPre.setVisibility(View.VISIBLE);
                    mCardNext.setClickable(false);
                    mCardNext.setVisibility(View.INVISIBLE);
                } else {
                    mCardPre.setClickable(true);
                    mCardPre.setVisibility(View.VISIBLE);
                    mCardNext.setClickable(true);
                    mCardNext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Switches to place picking: hides all calendar parts and shows the recommended chips;
        // visibility of mCalendarCard is then the mode flag read by onBackPressed and the order
        // button.
        mPlaceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarTitle.setVisibility(View.GONE);
                mCalendarDays.setVisibility(View.GONE);
                mCalendarCard.setVisibility(View.GONE);
                mCalendarTips.setVisibility(View.GONE);
                mFlowLayout.setVisibility(View.VISIBLE);
            }
        });

        mPlaceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 文本框为空时，显示推荐地址列表
                if(TextUtils.isEmpty(s.toString())) {
                    showFlowView();
                }
                // 文本框不为空时，获取输入建议地址列表
                else {
                    // 如果输入内容是推荐列表中的地址，则不获取输入建议列表
                    if (!mRecommandPlaceList.contains(s.toString())) {
                        getSuggestPlaces(s.toString());
                    }
                }
            }
        });

        // Stores the typed place on the order, then either returns it to the caller or, in the
        // other modes, submits it, first going through login when needed.
        mOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCalendarCard.getVisibility() != View.VISIBLE)
                    onBackPressed();

                // 设置Order对象中的Place
                mOrderr.setPlace(mPlaceEdit.getText().toString());

                // 如果来自PICK_DATE_FROM_PICK_GRAPHER，将Order返回给上页
                switch (mFrom) {
                    case PICK_DATE_FROM_PICK_GRAPHER:
                        // Reuses the launching intent, so the caller gets back its own extras plus
                        // the updated order.
                        mIntent.putExtra("order", mOrderr);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;

                    case PICK_DATE_FROM_GRAPHER:
                    default:
                        // 检测登录状态，登录则提交订单
                        if (UserInfo.getInstance().isLogin()) {
                            addOrder();
                        }
                        else {
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivityForResult(intent, REQUEST_LOGIN);
                        }
                        break;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从登录页返回，提交订单
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            addOrder();
        }
        else {
            Toast.makeText(mActivity, "您还未登陆哦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submits the order with the current user's name and phone; on success the server's order is
     * merged into mOrderr and payment opens marked as new, otherwise the network error toast
     * shows.
     */
    private void addOrder() {
        ServiceProvider.add_new_order(mOrderr.getGrapher_id(), mOrderr.getService_id(), mOrderr.getPrice(),
                mOrderr.getOrder_tag(), mOrderr.getDescription(),
                UserInfo.getInstance().getUserName(), UserInfo.getInstance().getUserPhone(),
                "", mOrderr.getPlace(), mOrderr.getCoordinate(), mOrderr.getDate_num(), new INetResponse() {
                    @Override
                    public void response(INetRequest req, JsonValue obj) {
                        JsonObject respones = getResponse(obj);

                        if (respones != null && respones.containsKey("order")) {
                            JsonObject order = respones.getJsonObject("order");
                            Log.e("Order", respones.toJsonString());

                            mOrderr = Orderr.parse(order, mOrderr);

                            Intent intent = new Intent(mActivity, PaymentActivity.class);
                            intent.putExtra("order", mOrderr);
                            intent.putExtra("order_new", true);
                            mActivity.startActivity(intent);
                        } else {
                            onNetworkError();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // In place-picking mode back only restores the calendar, hides both place panels and
        // closes the keyboard; only in calendar mode does it leave the screen.
        if (mCalendarCard.getVisibility() != View.VISIBLE) {
            mCalendarTitle.setVisibility(View.VISIBLE);
            mCalendarDays.setVisibility(View.VISIBLE);
            mCalendarCard.setVisibility(View.VISIBLE);
            mCalendarTips.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.GONE);
            mSuggestPlaceListView.setVisibility(View.GONE);

            Methods.hideSoftKeyboard(mActivity, mPlaceEdit);
        }
        else
            super.onBackPressed();
    }

    /**
     * Warns when the picked day is under three days from today, counting in whole days after
     * zeroing hours, minutes and seconds on both calendars; note the passed calendar is changed in
     * place.
     */
    private void showDaysTipIfNeeded(Calendar cal) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // Milliseconds are left set, so dividing by 1000 truncates them away before the day count.
        int pickedSeconds = (int) (cal.getTime().getTime() / 1000);
        int todaySeconds = (int) (now.getTime().getTime() / 1000);

        // Integer division truncates, e.g. two days ahead is 172800 s, giving 2 and the tip; today
        // gives 0, also below 3.
        int days = (pickedSeconds - todaySeconds) / 3600 / 24;
        if (days < 3) {
            Methods.showThemeToast(mActivity, getString(R.string.pick_data_place_tip_days), false);
        }
    }

    private void refreshView() {
        // Forces the calendar pages to rebind so they query onGetAvaliableDates again.
        mCalendarCard.getAdapter().notifyDataSetChanged();
    }

    /**
     * Hides the chips and shows the suggestion list with fresh data.
     */
    private void showSuggestList() {
        mFlowLayout.setVisibility(View.GONE);
        mSuggestPlaceListView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    private void showFlowView() {
        mFlowLayout.setVisibility(View.VISIBLE);
        mSuggestPlaceListView.setVisibility(View.GONE);
    }

    /**
     * Backs the suggestion list straight from mSuggestPlaceList, so the list must be changed only
     * alongside a notifyDataSetChanged call.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mSuggestPlaceList.size();
        }

        @Override
        public String getItem(int position) {
            return mSuggestPlaceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the layout's root is assumed to be a TextView, as the cast
            // below requires.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_place, null);
            }

            TextView place = (TextView) convertView;
            place.setText(getItem(position));

            // The click listener is rebound on every bind so a recycled row uses its current
            // position; the tap fills the edit box, which triggers another suggestion request for
            // that text.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlaceEdit.setText(getItem(position));
                }
            });

            return convertView;
        }
    };
}
