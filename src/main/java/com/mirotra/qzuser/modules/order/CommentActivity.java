/*
 * Lets the user rate and comment on an order passed in the "order" extra. onCreate reads the
 * order, builds the views with a custom title bar, and wires up the back and commit buttons.
 * Commit sends the rating and text through ServiceProvider. A successful reply ends the activity
 * with RESULT_OK.
 */
package com.mirotra.qzuser.modules.order;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Comment;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

public class CommentActivity extends Activity {

	private Activity mActivity;

	private AutoAttachRecyclingImageView mGrapherIcon;
	private TextView mContent;
	private EditText mComment;
	private View mCommitBtn;

	private TextView mTitleLeft;
	private TextView mTitleCenter;
	private TextView mCost;
	private RatingBar mRatingBar;

	private Orderr mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView runs in initViews;
		// setFeatureInt later supplies the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		initMemberVariables();
		initViews();
		bindListeners();
	}

	private void initMemberVariables() {
		mActivity = this;
		// The order supplies the price, the summary text and the id used when sending the comment.
		mOrder = (Orderr) getIntent().getSerializableExtra("order");
	}

	private void initViews() {
		setContentView(R.layout.activity_comment);

		mCost = (TextView) findViewById(R.id.cost);
		mCost.setText(getString(R.string.payment_cost_prefix) + mOrder.getPrice() + "元");

		mContent = (TextView) findViewById(R.id.content);
		mContent.setText(getContent());

		mComment = (EditText) findViewById(R.id.comment);
		mRatingBar = (RatingBar)findViewById(R.id.grapher_rate);
		mCommitBtn = findViewById(R.id.btn_commit); 

		// The title views below live in the title_normal layout, so they are looked up only after
		// that layout is installed.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_normal);
		mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
		mTitleLeft.setText(getString(R.string.comment_btn_left));
		Drawable drawable = getResources().getDrawable(R.drawable.nav_back_normal);
		// Bounds must be set first, because setCompoundDrawables does not draw a drawable that has
		// no bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		mTitleLeft.setCompoundDrawables(drawable, null, null, null);
		mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
		mTitleCenter.setText(getString(R.string.comment_title));
		mTitleCenter.setVisibility(View.VISIBLE);

		mGrapherIcon = (AutoAttachRecyclingImageView) findViewById(R.id.grapher_icon);

	}

	private void bindListeners() {
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mCommitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = mComment.getText().toString();
				// An empty comment shows a toast and sends nothing, so a rating can never be
				// submitted on its own.
				if(TextUtils.isEmpty(comment)){
					Toast.makeText(mActivity, "还没有输入评论哦", Toast.LENGTH_SHORT).show();
				}else{
					sendComment(comment);
				}
			}
		});
	}

	/**
	 * Builds the order summary from the payment_content format string. An empty date, an empty
	 * place or a zero time each fall back to payment_content_null. The time is an hhmm integer:
	 * 930 becomes "9:30" and 1405 becomes "14:05".
	 */
	private String getContent() {
		
		String date = mOrder.getDate_num();
		if(TextUtils.isEmpty(date)){
			date = getString(R.string.payment_content_null);
		}
		
		String place = mOrder.getPlace();
		if(TextUtils.isEmpty(place)){
			place = getString(R.string.payment_content_null);
		}
		
		int time = mOrder.getTime_num();
		String timeString;
		if(time == 0){
			timeString = getString(R.string.payment_content_null);
		}else{
			timeString = time/100 + ":" + String.format("%02d", time%100);
		}
		return String.format(getString(R.string.payment_content),
				mOrder.getService_name(),
				mOrder.getGrapher_name(),
				date,
				timeString,
				place);
	}
	
	private void sendComment(String comment){
		// Sends the RatingBar's float value together with the order id and the comment text.
		ServiceProvider.add_order_comment(mOrder.getOrder_id(), mRatingBar.getRating(), comment, new INetResponse() {
			@Override
			public void response(INetRequest req, JsonValue obj) {
				JsonObject responses = getResponse(obj);
				if(responses != null && responses.containsKey("comment")){
					// The parsed result is not kept; the presence of a "comment" key is what marks
					// success.
					Comment.parse(responses.getJsonObject("comment"));
					returnPayment();
				}else{
					onNetworkError();
				}
			}
		});
	}

	/**
	 * Unwraps the server envelope. Returns the "respones" object only when the reply is a
	 * JsonObject whose errorCode is 0. A missing errorCode, a nonzero code, a missing inner object
	 * or a non-object reply all give null.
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

	private void returnPayment() {
		// RESULT_OK tells the launching activity that the comment was accepted before this screen
		// closes.
		setResult(RESULT_OK);
		finish();
	}
}
