/*
 * Lets the user choose a grapher for the order passed in the "order" extra. On creation it asks
 * the server for graphers matching the order's service, place, coordinate and date number. It
 * stores the parsed list in mGrapherList and has the list adapter redraw on the UI thread. The
 * date button first fetches the service's open dates, then opens PickDatePlaceActivity for a
 * result; a returned order replaces mOrder and triggers a fresh grapher query. Tapping a row
 * writes that grapher's id and name into mOrder and opens GrapherActivity with it, and every
 * server reply is unwrapped by getResponse, which yields null on any error.
 */
package com.mirotra.qzuser.modules.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Grapher;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PickGrapherActivity extends Activity {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private Orderr mOrder;
	private TextView mTitleLeft;
	private TextView mTitleCenter;
	private TextView mTipDate;
	private View mBtnPickDate;
	private ListView mGrapherListView;
	private List<Grapher> mGrapherList;
	private int mServiceId;
	private String mAvaliableDates;
	/**
	 * Request code for the date picker; onActivityResult acts only when a result comes back with
	 * this code and RESULT_OK.
	 */
	private int REQUESTCODE_PICK_DATE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in initViews, because window features have to be
		// requested before content is set; the title layout itself is installed later with
		// setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// initMemberVariables starts the grapher request before initViews assigns
		// mGrapherListView, which refreshView posts to when the reply arrives.
		initMemberVariables();
		initViews();
		bindListeners();
	}

	private void initMemberVariables() {
		mActivity = this;
		mInflater = getLayoutInflater();
		
		// The caller must supply a serializable Orderr under "order"; mOrder is dereferenced on
		// the next line.
		mOrder = (Orderr) getIntent().getSerializableExtra("order");
		mServiceId = mOrder.getService_id();

		getAvaliableGraphers();
	}

	private void getAvaliableGraphers() {
		String dateNum=mOrder.getDate_num();
		// An order with no chosen date is queried with date number "0".
		if(TextUtils.isEmpty(dateNum))
			dateNum="0";
		ServiceProvider.get_service_grapher(mOrder.getService_id(),
				mOrder.getPlace(), mOrder.getCoordinate(),
				dateNum,
				new INetResponse() {
					@Override
					public void response(INetRequest req, JsonValue obj) {
						JsonObject respones = getResponse(obj);
						// Only a successful reply carrying "userList" replaces mGrapherList;
						// anything else leaves the current list on screen and calls
						// onNetworkError.
						if (respones != null
								&& respones.containsKey("userList")) {
							JsonArray userList = respones
									.getJsonArray("userList");
							mGrapherList = Grapher.parseList(userList);
							refreshView();
						} else {
							onNetworkError();
						}
					}
				});
	}

	private void getGrapherInfo(int grapherId) {
		ServiceProvider.get_grapher_info(grapherId, false,
				System.currentTimeMillis(), 0, 10, new INetResponse() {
					@Override
					public void response(INetRequest req, JsonValue obj) {
						JsonObject respones = getResponse(obj);
						if (respones != null) {
							Grapher.parse(respones);
						} else {
							onNetworkError();
						}
					}
				});
	}

	private void getAvaliableDates() {
		// Builds a range from today to the last day of the same month one year ahead, both as
		// yyyyMMdd. For example, a start on the 15th of March ends on the 31st of March of the
		// following year, because the day is set to that month's actual maximum after the year is
		// added.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		String date_begin = format.format(calendar.getTime());
		calendar.add(Calendar.YEAR, 1);
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		String date_end = format.format(calendar.getTime());

		ServiceProvider.get_service_calendar(mServiceId, date_begin, date_end,
				new INetResponse() {
					@Override
					public void response(INetRequest req, JsonValue obj) {
						JsonObject respones = getResponse(obj);
						if (respones != null
								&& respones.containsKey("dateNumList")) {
							// The date list is turned into a JSON string so it can travel to the
							// date picker as a String extra.
							mAvaliableDates = respones.getJsonArray(
									"dateNumList").toJsonString();
							goToPickDateActivity();
						} else {
							onNetworkError();
						}
					}
				});
	}

	/**
	 * Unwraps the server envelope: it returns the object under "respones" only when the reply is a
	 * JsonObject whose "errorCode" is present and equals 0. A missing or nonzero code, a missing
	 * payload or a non-object reply all give null, and the instanceof test alone already rejects a
	 * null reply.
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

	private void onNetworkError() {
		
	}

	private void initViews() {
		setContentView(R.layout.activity_pick_grapher);

		mTipDate=(TextView) findViewById(R.id.tip_date);
		
		mBtnPickDate = findViewById(R.id.btn_pick_date);

		mGrapherListView = (ListView) findViewById(R.id.list_grapher);
		mGrapherListView.setAdapter(mAdapter);

		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
		mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
		mTitleLeft.setText(getString(R.string.pick_date_place_btn_left));
		Drawable drawable = getResources().getDrawable(
				R.drawable.nav_back_normal);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitleLeft.setCompoundDrawables(drawable, null, null, null);
		mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
		mTitleCenter.setText(getString(R.string.pick_grapher_title));
		mTitleCenter.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		mTitleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBtnPickDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAvaliableDates();
			}
		});

		mGrapherListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gotoGrapherActivity(position);
			}
		});
	}
	

	private void goToPickDateActivity() {
		Intent intent = new Intent(mActivity, PickDatePlaceActivity.class);
		// Tells the date screen it was opened from here; onActivityResult later expects the order
		// back under the same "order" key.
		intent.putExtra(PickDatePlaceActivity.PICK_DATE_FROM, PickDatePlaceActivity.PICK_DATE_FROM_PICK_GRAPHER);
		intent.putExtra("service_id", mServiceId);
		intent.putExtra("avaliable_dates", mAvaliableDates);
		intent.putExtra("order", mOrder);

		startActivityForResult(intent, REQUESTCODE_PICK_DATE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUESTCODE_PICK_DATE && resultCode==RESULT_OK){
			// The returned order replaces mOrder wholesale, so its date number drives both the tip
			// text and the re-query below.
			mOrder=(Orderr) data.getSerializableExtra("order");
			mTipDate.setText(getDateNumText(mOrder.getDate_num()));
			getAvaliableGraphers();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reformats a yyyyMMdd date number as yyyy-MM-dd. An empty or unparsable value yields an empty
	 * string, so the tip text is cleared instead of showing the raw input.
	 */
	private String getDateNumText(String dateNum){
		if(!TextUtils.isEmpty(dateNum)){
			try {
				SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
				Date date = format.parse(dateNum);
				format=new SimpleDateFormat("yyyy-MM-dd");
				return format.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return"";
	}

	/**
	 * Row view holder, stored in each row's tag so that getView looks up the child views only once
	 * per inflated row.
	 */
	private class ListItemHolder {
		RoundedImageView grapherIcon;
		TextView grapherName;
		RatingBar grapherRate;
		TextView grapherIssue;

		public void setData(Grapher grapher) {
			// With an empty head URL no load is issued, so a reused row keeps the image it already
			// showed.
			if (!TextUtils.isEmpty(grapher.getGrapher_head_url()))
				grapherIcon.loadImage(grapher.getGrapher_head_url());
			grapherName.setText(grapher.getGrapher_name());
			grapherRate.setRating(grapher.getGrapher_star());
			// The issue string resource is a format pattern filled with the grapher's order count.
			grapherIssue.setText(String.format(getString(R.string.pick_grapher_grapher_issue), grapher.getGrapher_order_count()));
		}
	}
	
	private void gotoGrapherActivity(int position){
		// position comes from the list click and indexes mGrapherList directly, matching the
		// adapter's getItem.
		Grapher grapher=mGrapherList.get(position);
		int grapherId=grapher.getGrapher_id();
		getGrapherInfo(grapherId);
		
		// mOrder is changed in place, so the grapher id and name also travel with any later
		// date-picker request.
		mOrder.setGrapher_id(grapherId);
		mOrder.setGrapher_name(grapher.getGrapher_name());

		Intent intent=new Intent(mActivity, GrapherActivity.class);
		intent.putExtra("grapher_id", grapherId);
		intent.putExtra("order", mOrder);
		// Started without a request code, so nothing comes back to this screen from it.
		mActivity.startActivity(intent);
	}
	
	private BaseAdapter mAdapter = new BaseAdapter() {

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemHolder holder = null;
			// A new row is inflated and given a holder only when there is no view to recycle;
			// otherwise the holder kept in the recycled view's tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_pick_grapher,
						null);
				holder = new ListItemHolder();
				holder.grapherIcon = (RoundedImageView) convertView
						.findViewById(R.id.grapher_icon);
				holder.grapherName = (TextView) convertView
						.findViewById(R.id.grapher_name);
				holder.grapherRate = (RatingBar) convertView
						.findViewById(R.id.grapher_rate);
				holder.grapherIssue = (TextView) convertView
						.findViewById(R.id.grapher_issue);
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
			holder.setData(getItem(position));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public Grapher getItem(int position) {
			return mGrapherList.get(position);
		}

		@Override
		public int getCount() {
			// Reports zero rows until the first grapher reply has filled mGrapherList.
			return mGrapherList == null ? 0 : mGrapherList.size();
		}
	};
	
	private void refreshView(){
		// notifyDataSetChanged is posted to the list view so it runs on the UI thread whatever
		// thread the network callback used.
		mGrapherListView.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
