/*
 * Shows the signed-in user's orders as a list of cards, with a single placeholder card when there
 * are none. onResume either clears the list or starts getOrder, whose network callback replaces
 * mOrderList and hands off to refreshUI, which redraws on the UI thread. OrderAdapter reads
 * mOrderList directly, so the fragment and the adapter share that one list. Tapping a card opens
 * the payment screen for that order. The card's action button either returns to the home page or
 * asks the server for the photographer's chat identity and opens a chat.
 */
package com.mirotra.qzuser.modules.homepage;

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

import com.mirotra.android.chat.activity.ChatActivity;
import com.mirotra.android.core.db.orm.util.Log;
import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.model.Grapher;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.modules.order.PaymentActivity;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.util.List;

public class OrderFragment extends Fragment implements View.OnClickListener {
	private ListView mListView;
	private LayoutInflater mInflater;
	private OrderAdapter mAdapter;
	private View mParentView;
	/**
	 * Stays null until a response carries "orderList", then each such response swaps in a new
	 * list; a response without it leaves the old list in place.
	 */
	private List<Orderr> mOrderList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreateView must run before onResume, because onResume calls mAdapter without a null
		// check.
		initView(inflater);
		return mParentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When logged out, the held orders are cleared so the next draw falls back to the
		// placeholder card.
		if (!UserInfo.getInstance().isLogin()) {
			if (mOrderList != null) {
				mOrderList.clear();
			}
			mAdapter.notifyDataSetChanged();
		} else {
			getOrder();
		}
	}

	public void getOrder() {
		if (UserInfo.getInstance().isLogin()) {
			// The user id must be a decimal integer string, since Integer.parseInt throws
			// NumberFormatException otherwise.
			ServiceProvider.get_order_list(
					Integer.parseInt(UserInfo.getInstance().getUser_id()), 0,
					0, 0, new INetResponse() {

						@Override
						public void response(INetRequest req, JsonValue obj) {
							JsonObject respones = getResponse(obj);
							if (respones != null) {
								if (respones.containsKey("orderList")) {
									JsonArray orderList = respones
											.getJsonArray("orderList");
									mOrderList = Orderr.parseList(orderList);
								}
							}
							// This runs even when the response is missing or failed, so the list
							// is redrawn from whatever mOrderList already holds.
							refreshUI();
						}

					});
		}
	}

	@SuppressLint("InflateParams")
	private void initView(LayoutInflater inflater) {
		mParentView = inflater.inflate(R.layout.fragment_profile_order, null);
		mListView = (ListView) mParentView.findViewById(R.id.list_grapher);
		mAdapter = new OrderAdapter();
		mListView.setAdapter(mAdapter);

		// Kept so the adapter can inflate its rows with the same inflater as the fragment.
		mInflater = inflater;

	}

	private void refreshUI() {
		// A null activity means the fragment is detached, so the redraw is skipped. runOnUiThread
		// is used because the network callback may arrive off the UI thread.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Unwraps the server envelope. {"errorCode":0,"respones":{...}} yields the inner object, while
	 * a non-zero code, a missing key or a non-object value yields null.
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

	@Override
	public void onClick(View v) {
	}

	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty or null list still reports one row so that the placeholder card is drawn.
			return (mOrderList != null && mOrderList.size() != 0) ? mOrderList
					.size() : 1;
		}

		@Override
		public Orderr getItem(int position) {
			// Returns null for that single placeholder row, and getView uses the null to choose
			// the placeholder layout.
			return (mOrderList != null && mOrderList.size() != 0) ? mOrderList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Orderr item = getItem(position);
			ViewHolder viewHolder = null;
			// The usual holder pattern: views are looked up once per inflated row, stored in the
			// tag, and reused when the row is recycled.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_profile_order, null);
				viewHolder.mOrderTitle = convertView
						.findViewById(R.id.title_order);
				viewHolder.mPriceText = (TextView) convertView
						.findViewById(R.id.price_text_view);
				viewHolder.mDescView = (TextView) convertView
						.findViewById(R.id.price_icon);
				viewHolder.mStatusView = (TextView) convertView
						.findViewById(R.id.status);
				viewHolder.mHeaderImage = (RoundedImageView) convertView
						.findViewById(R.id.type_text);
				viewHolder.mTimeView = (TextView) convertView
						.findViewById(R.id.time_text);
				viewHolder.mNameView = (TextView) convertView
						.findViewById(R.id.name_text);
				viewHolder.mConfirmLayout = (TextView) convertView
						.findViewById(R.id.confirm_layout);
				viewHolder.mBottomView = convertView
						.findViewById(R.id.bottom_layout);
				viewHolder.mPriceView = (TextView) convertView
						.findViewById(R.id.price_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Placeholder row. A recycled row's bottom bar and background are reset here; its status
			// text stays, hidden with the title row.
			if (item == null) {
				// 如果没有订单
				viewHolder.mOrderTitle.setVisibility(View.GONE);
				viewHolder.mPriceText.setVisibility(View.GONE);
				viewHolder.mHeaderImage.setImageResource(R.drawable.cry);
				viewHolder.mNameView.setText("还木有预约拍摄");
				viewHolder.mConfirmLayout.setText("预约拍摄");
				viewHolder.mTimeView.setText("赶快留下青春的岁月吧");
				viewHolder.mPriceText.setVisibility(View.INVISIBLE);
				viewHolder.mPriceView.setVisibility(View.INVISIBLE);
				viewHolder.mBottomView.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.profile_coupon_background);

			} else {
				// 如果有订单
				viewHolder.mDescView.setText(item.getService_name());
				viewHolder.mOrderTitle.setVisibility(View.VISIBLE);
				// Codes not listed clear the status text, so a recycled view shows no other order's label.
				switch (item.getOrder_status()) {
				case Orderr.STATUS_NEW:
					viewHolder.mStatusView.setText("待支付");
					break;
				case Orderr.STATUS_PRE_PAYED:
					viewHolder.mStatusView.setText("已支付定金");
					break;
				case Orderr.STATUS_CONFIRMED:
					viewHolder.mStatusView.setText("已成功支付");
					break;
				case Orderr.STATUS_SHOOTED:
					viewHolder.mStatusView.setText("已完成拍摄");
					break;
				case Orderr.STATUS_PAYED_ALL:
					viewHolder.mStatusView.setText("已支付尾款");
					break;
				case Orderr.STATUS_RETOUCHMED:
					viewHolder.mStatusView.setText("已完成拍摄");
					break;
				case Orderr.STATUS_DELIVERED:
					viewHolder.mStatusView.setText("已确认收片");
					break;
				case Orderr.STATUS_COMMENTED:
					viewHolder.mStatusView.setText("已完成服务");
					break;
				default:
					viewHolder.mStatusView.setText("");
					break;
				}
				// 状态码不是10的倍数表示订单已取消
				if (item.getOrder_status() % 10 != 0) {

					viewHolder.mStatusView.setText("已取消");
					viewHolder.mBottomView.setVisibility(View.GONE);
					convertView
							.setBackgroundResource(R.drawable.profile_coupon_background2);
				} else {

					viewHolder.mBottomView.setVisibility(View.VISIBLE);
					convertView
							.setBackgroundResource(R.drawable.profile_coupon_background);
				}
				Grapher grapher = item.getGrapher();

				viewHolder.mHeaderImage.loadImage(grapher.getGrapher_head_url());
				viewHolder.mNameView.setText(grapher.getGrapher_name());
				// The date number is formatted by getFormatDateString, and parseInt throws if
				// getDate_num is not numeric.
				viewHolder.mTimeView.setText("预约拍摄时间  "
						+ getFormatDateString(Integer.parseInt(item
								.getDate_num())));
				viewHolder.mPriceText.setVisibility(View.VISIBLE);
				viewHolder.mPriceView.setText("" + (int) item.getPrice());
				viewHolder.mPriceView.setVisibility(View.VISIBLE);
				viewHolder.mConfirmLayout.setText("联系摄影师");
			}
			// A new listener is attached on every bind, so a recycled row acts on the order it
			// currently shows rather than the one it was first made for.
			viewHolder.mConfirmLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This tests the whole list rather than item, because the list is empty
					// exactly when the placeholder row is showing. Going home requires the host
					// activity to be a HomepageActivity, or the cast throws.
					if (mOrderList == null || mOrderList.size() == 0) {
						// 回到首页 下单
						((HomepageActivity) getActivity()).goToHome();
					} else {
						// 跳转到聊天页面
						if (UserInfo.getInstance().isLogin()
								&& item != null) {
							ServiceProvider.addFriend(item.getGrapher_id(), new INetResponse() {

								@Override
								public void response(INetRequest req,
										JsonValue obj) {
									JsonObject respones = getResponse(obj);
									String ownerEasemobName = null;
									String ownerName = null;
									String headImg = null;
									// The chat screen opens only for a successful envelope. Keys
									// missing from it are passed on as null extras.
									if (respones != null) {
										if (respones
												.containsKey("ownerEasemobName")) {
											ownerEasemobName = respones
													.getString("ownerEasemobName");
										}
										if (respones.containsKey("ownerName")) {
											ownerName = respones
													.getString("ownerName");
										}
										if (respones
												.containsKey("headImg")) {
											headImg = respones
													.getString("headImg");
										}
										Intent intent = new Intent(
												getActivity(),
												ChatActivity.class);
										intent.putExtra("userId",
												ownerEasemobName);
										intent.putExtra("headimg", headImg);
										intent.putExtra("titleName", ownerName);
										startActivity(intent);

									}

								}
							});
						} else {
							Log.d("", "");
						}
						
					}

				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (item != null) {
						Intent intent = new Intent(getActivity(),
								PaymentActivity.class);
						// putExtra with an Orderr only compiles if Orderr is Serializable or
						// Parcelable. order_new=false tells the payment screen this is an existing
						// order.
						intent.putExtra("order", item);
						intent.putExtra("order_new", false);
						getActivity().startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Turns an eight-digit number into year, month and day parts: 12345678 becomes "1234年56月78日".
	 * With fewer digits, such as 12345, substring(4, 6) throws StringIndexOutOfBoundsException,
	 * which the general catch handles, so the plain digits "12345" are returned.
	 */
	private String getFormatDateString(int dateNum) {
		Log.d("XEXE", "" + dateNum);
		String date = dateNum + "";
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(date.substring(0, 4)).append("年").append(date.substring(4, 6))
					.append("月").append(date.substring(6, 8)).append("日");
			date = sb.toString();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return date;
	}

	/**
	 * Caches the row's subviews so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public View mBottomView;
		public TextView mConfirmLayout;
		public RoundedImageView mHeaderImage;
		public TextView mDescView;
		public TextView mStatusView;
		public TextView mNameView;
		public TextView mPriceView;
		public View mOrderTitle;
		public TextView mTimeView;
		public TextView mPriceText;
	}
}
