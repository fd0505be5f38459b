/*
 * Lists the logged-in user's orders and lets the user open an order, start a chat after an
 * addFriend request, or confirm a cancellation. onCreateView inflates the layout and creates the
 * adapter. onResume then either clears mOrderList when logged out or calls getOrder. getOrder's
 * reply is parsed with Order.parseList into mOrderList, and refreshUI then posts
 * notifyDataSetChanged to the UI thread. The adapter reads mOrderList on each bind and shows one
 * placeholder row when it is null or empty. Every server reply passes through getResponse, which
 * yields the inner object only on success.
 */
package com.mirotra.qzuser.modules.homepage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.chat.activity.ChatActivity;
import com.mirotra.android.core.db.orm.util.Log;
import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.model.Order;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.modules.order.PaymentActivity;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.util.List;

public class ProfileCouponFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in initView and used by getView to inflate rows, so rows can only be built after
     * onCreateView has run.
     */
    private LayoutInflater mInflater;

    private ListView mListView;

    /**
     * Created in initView. onResume calls it without a null check, so onCreateView must run before
     * onResume.
     */
    private MyCouponAdapter mAdapter;

    private View mParentView;


    /**
     * Holds at most one dialog; showCancelDialog dismisses any showing one before building the
     * next.
     */
    private AlertDialog mAlertDialog;

    /**
     * Order id sent to orderCancelConfirm when the dialog's positive button is pressed.
     */
    private int mDestId;
    /**
     * Message text shown by showCancelDialog.
     */
    private String mCancelMessage;

    /**
     * Null until the first successful load. Each load replaces it with a new list, logout empties
     * it, and the adapter reads it on every bind.
     */
    private List<Order> mOrderList;


    private void showCancelDialog() {
        dismissDialog();
        // A detached fragment has no activity to build the dialog from, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        mAlertDialog = new AlertDialog.Builder(getActivity(),
                R.style.alert_dialog).setMessage(mCancelMessage)
                .setPositiveButton(R.string.login_dialog_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the cancel request goes out with mDestId, and the reply's
                        // view work is moved onto the UI thread with runOnUiThread.
                        ServiceProvider.orderCancelConfirm(mDestId, new INetResponse() {
                            @Override
                            public void response(INetRequest req, JsonValue obj) {
                                final JsonObject respones = getResponse(obj);
                                // Only a successful reply carrying "cancelConfirm" has any effect;
                                // any other reply is dropped without notice.
                                if (respones != null) {
                                    if (respones.containsKey("cancelConfirm")) {
                                        final String text = respones.getString("cancelConfirm");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The list is reloaded so the changed order's status
                                                // shows, and then the server's text is toasted.
                                                getOrder();
                                                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }).setNegativeButton(R.string.login_dialog_negative, new DialogInterface.OnClickListener() {

                    // No action here; the platform dismisses the dialog when the button is
                    // pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        mAlertDialog.show();

    }

    /**
     * The reference is cleared only while the dialog is still showing. A dialog that is already
     * closed stays referenced until the next showCancelDialog replaces it.
     */
    private void dismissDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView inflates a fresh layout each time and stores it in mParentView, which is
        // returned.
        initView(inflater);

        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged out: emptying the list makes getCount return 1, so only the placeholder row
        // shows.
        if (!UserInfo.getInstance().isLogin()) {
            if (mOrderList != null) {
                mOrderList.clear();
            }
            mAdapter.notifyDataSetChanged();

        } else {
            // Logged in: orders are fetched again on every resume.
            getOrder();
        }
    }

    /**
     * Does nothing when logged out; otherwise it starts a list request whose callback fills
     * mOrderList.
     */
    public void getOrder() {
        if (UserInfo.getInstance().isLogin()) {
            // The user id is stored as a string and parsed here. A non-numeric id throws
            // NumberFormatException. 0, 0 puts no bound on the dates.
            ServiceProvider.get_order_list(Integer.parseInt(UserInfo.getInstance().getUser_id()), 0, 0, 0, new INetResponse() {
                @Override
                public void response(INetRequest req, JsonValue obj) {

                    JsonObject respones = getResponse(obj);
                    // When the reply fails or lacks "orderList", the old list is kept, yet
                    // refreshUI still runs below.
                    if (respones != null) {
                        if (respones.containsKey("orderList")) {
                            JsonArray orderList = respones.getJsonArray("orderList");
                            mOrderList = Order.parseList(orderList);
                        }
                    }

                    refreshUI();
                }
            });

        }
    }

    private void initView(LayoutInflater inflater) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        mParentView = inflater.inflate(R.layout.fragment_profile_order, null);
        mListView = (ListView) mParentView.findViewById(R.id.list_grapher);

        mAdapter = new MyCouponAdapter();
        mListView.setAdapter(mAdapter);


        mInflater = inflater;
    }


    /**
     * Backs the ListView with mOrderList, plus a single-row empty state.
     */
    private class MyCouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null or empty gives 1 so the placeholder row is drawn: 0 orders give 1 row, 3 orders
            // give 3 rows.
            if (mOrderList == null || mOrderList.size() == 0) {
                return 1;
            }
            return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            if (mOrderList == null || mOrderList.size() == 0) {
                // The placeholder position maps to null, which getView treats as the empty-state
                // row.
                return null;
            }
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final Order item = (Order) getItem(position);
            // Rows are recycled. View lookups happen once per inflated row, and later binds fetch
            // the holder from the tag, so each branch below must reset every view state the other
            // branch changes.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_profile_order, null);
                viewHolder.mOrderTitle = convertView.findViewById(R.id.title_order);
                viewHolder.mPriceText = (TextView) convertView.findViewById(R.id.price_text_view);
                viewHolder.mDescView = (TextView) convertView.findViewById(R.id.price_icon);
                viewHolder.mStatusView = (TextView) convertView.findViewById(R.id.status);
                viewHolder.mHeaderImage = (RoundedImageView) convertView.findViewById(R.id.type_text);
                viewHolder.mTimeView = (TextView) convertView.findViewById(R.id.time_text);
                viewHolder.mNameView = (TextView) convertView.findViewById(R.id.name_text);
                viewHolder.mConfirmLayout = (TextView) convertView.findViewById(R.id.confirm_layout);
                viewHolder.mBottomView = convertView.findViewById(R.id.bottom_layout);
                viewHolder.mPriceView = (TextView) convertView.findViewById(R.id.price_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (item == null) {
                // mOrderTitle is hidden here and shown again in the order branch, because a
                // recycled row may come from either branch.
                viewHolder.mOrderTitle.setVisibility(View.GONE);
                viewHolder.mPriceText.setVisibility(View.GONE);
                viewHolder.mHeaderImage.setImageResource(R.drawable.cry);
                viewHolder.mNameView.setText("还木有预约拍摄");
                viewHolder.mConfirmLayout.setText("预约拍摄");
                viewHolder.mTimeView.setText("赶快留下青春的岁月吧");


                // This INVISIBLE overrides the GONE set above, so the price label keeps its space.
                viewHolder.mPriceText.setVisibility(View.INVISIBLE);
                viewHolder.mPriceView.setVisibility(View.INVISIBLE);
                viewHolder.mBottomView.setVisibility(View.VISIBLE);


            } else {
                viewHolder.mDescView.setText(item.getmServiceName());

                viewHolder.mOrderTitle.setVisibility(View.VISIBLE);

                // Known codes map to text: 70 and 100 show paid, 130 and 160 shoot finished, 190
                // photos confirmed, 45 cancelled, 40 awaiting payment and 220 service finished.
                // Any other code clears the text.
                if (item.getmStatus() == 70) {
                    viewHolder.mStatusView.setText("已成功支付");
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                } else if (item.getmStatus() == 100) {
                    viewHolder.mStatusView.setText("已成功支付");
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                } else if (item.getmStatus() == 130) {
                    viewHolder.mStatusView.setText("已完成拍摄");
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                } else if (item.getmStatus() == 160) {
                    viewHolder.mStatusView.setText("已完成拍摄");
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                } else if (item.getmStatus() == 190) {
                    viewHolder.mStatusView.setText("已确认收片");
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                } else if (item.getmStatus() == 45) {
                    viewHolder.mStatusView.setText("已取消");
                    viewHolder.mBottomView.setVisibility(View.GONE);
                } else if (item.getmStatus() == 40) {
                    viewHolder.mStatusView.setText("待支付");
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                } else if (item.getmStatus() == 220) {
                    viewHolder.mStatusView.setText("已完成服务");
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mStatusView.setText("");
                }
                // 状态码不是整十时按已取消显示
                if (item.getmStatus() % 10 != 0) {
                    // This test runs after the chain and alone decides mBottomView. 45 leaves 5
                    // and hides it, while 40 leaves 0 and shows it. An unlisted 47 gets the
                    // cancelled text, and an unlisted 50 keeps blank text with the bottom shown.
                    viewHolder.mStatusView.setText("已取消");
                    viewHolder.mBottomView.setVisibility(View.GONE);
                } else {
                    viewHolder.mBottomView.setVisibility(View.VISIBLE);
                }


                viewHolder.mHeaderImage.loadImage(item.getmHeadImage());
                viewHolder.mNameView.setText(item.getmName());
                // mDatanum is shown through getFormatDateString, which falls back to the raw
                // digits when there are fewer than eight.
                viewHolder.mTimeView.setText("预约拍摄时间 " + getFormatDateString(item.getmDatanum()));

                viewHolder.mPriceText.setVisibility(View.VISIBLE);
                viewHolder.mPriceView.setVisibility(View.VISIBLE);


                viewHolder.mPriceView.setText(item.getmPrice());
                viewHolder.mConfirmLayout.setText("联系摄影师");
            }
            // A new listener is set on every bind, so a recycled row acts on its current item and
            // not on the one it showed before.
            viewHolder.mConfirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Logged out or placeholder row: only an empty log call happens.
                    if (!UserInfo.getInstance().isLogin() || item == null) {
                        Log.d("", "");
                    } else {
                        // The server is asked to add the order's camera id as a friend. A
                        // successful reply supplies the chat id, name and head image for
                        // ChatActivity, and any key it lacks is passed as a null extra.
                        ServiceProvider.addFriend(item.getmCameraId(), new INetResponse() {
                            @Override
                            public void response(INetRequest req, JsonValue obj) {
                                JsonObject respones = getResponse(obj);
                                if (respones != null) {
                                    String ownerEasemobName = null;
                                    String ownerName = null;
                                    String headImg = null;
                                    if (respones.containsKey("ownerEasemobName")) {
                                        ownerEasemobName = respones.getString("ownerEasemobName");
                                    }
                                    if (respones.containsKey("ownerName")) {
                                        ownerName = respones.getString("ownerName");
                                    }
                                    if (respones.containsKey("headImg")) {
                                        headImg = respones.getString("headImg");
                                    }

                                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                                    intent.putExtra("userId", ownerEasemobName);
                                    intent.putExtra("headimg", headImg);
                                    intent.putExtra("titleName", ownerName);

                                    startActivity(intent);
                                }

                            }
                        });

                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping an order row opens PaymentActivity with the result of
                    // Orderr.parse(item) and order_new set to false; the placeholder row does
                    // nothing.
                    if (item != null) {
                        Intent intent = new Intent(getActivity(), PaymentActivity.class);
                        intent.putExtra("order", Orderr.parse(item));
                        intent.putExtra("order_new", false);
                        getActivity().startActivity(intent);
                    }
                }
            });

            return convertView;
        }

    }


    /**
     * Caches a row's child views. mOrderTitle and mBottomView are plain Views because only their
     * visibility is changed.
     */
    private static class ViewHolder {
        public TextView mNameView;

        public TextView mDescView;

        public RoundedImageView mHeaderImage;

        public TextView mStatusView;

        public TextView mTimeView;

        public View mOrderTitle;


        public TextView mPriceText;
        public TextView mPriceView;

        public TextView mConfirmLayout;

        public View mBottomView;


    }


    /**
     * Posts notifyDataSetChanged to the UI thread. When the fragment is detached the post is
     * skipped, so a reply arriving then updates mOrderList but shows only when the adapter is next
     * notified.
     */
    private void refreshUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    // 仅在 errorCode 为 0 时返回 respones 内容
    private JsonObject getResponse(JsonValue obj) {

        // Returns null for a non-object value, a missing or nonzero "errorCode", or a missing
        // "respones" key. Callers treat null as failure and do nothing further, apart from
        // getOrder's refreshUI.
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


    @Override
    public void onClick(View v) {

    }

    /**
     * Slices the decimal text so that characters 0–3, 4–5 and 6–7 become year, month and day, with
     * 年, 月 and 日 between them; digits after the eighth are dropped.
     */
    private String getFormatDateString(int dateNum) {
        Log.d("XEXE", dateNum + "");
        String date = dateNum + "";
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(date.substring(0, 4)).append("年").
                    append(date.substring(4, 6)).
                    append("月").append(date.substring(6, 8)).append("日");
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return date;
        } catch (Exception e) {
            // substring on a short string throws StringIndexOutOfBoundsException, which this
            // general catch handles. For example, dateNum 0 gives back "0" unchanged.
            e.printStackTrace();
            return date;
        }

        date = sb.toString();
        return date;
    }


}
