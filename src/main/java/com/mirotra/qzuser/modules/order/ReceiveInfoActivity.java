/*
 * Collects the receiver's name, phone and address for the order passed in the "order" extra and
 * saves them on the server. Fields are prefilled from the order where it already has values, and
 * the right title button validates them and submits through update_order_receive. On success the
 * updated order parsed from the reply goes back to the caller as RESULT_OK under "order". The left
 * title button and the back key close the screen without setting a result.
 */
package com.mirotra.qzuser.modules.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

public class ReceiveInfoActivity extends Activity {
	private Activity mActivity;
	private TextView mTitleLeft;
	private TextView mTitleRight;
	private TextView mTitleCenter;
	private EditText mReceiveName;
	private EditText mReceivePhone;
	private EditText mReceiveAddress;
	private Orderr mOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		initMemberVariables();
		initViews();
		bindListeners();
	}
	
	private void initMemberVariables() {
		mActivity = this;
		// The caller must pass an Orderr under "order"; initViews reads it right away to prefill
		// the fields, which is why this runs first.
		mOrder = (Orderr) getIntent().getSerializableExtra("order");
	}
	
	private void initViews(){
		setContentView(R.layout.activity_receiveinfo);
		
		mReceiveName=(EditText) findViewById(R.id.receive_name);
		// Each field is filled only when the order holds a non-empty value; otherwise the field
		// keeps the layout's content.
		if(!TextUtils.isEmpty(mOrder.getOwner_name()))
			mReceiveName.setText(mOrder.getOwner_name());
		mReceivePhone=(EditText) findViewById(R.id.receive_phone);
		if(!TextUtils.isEmpty(mOrder.getOwner_phone()))
			mReceivePhone.setText(mOrder.getOwner_phone());
		mReceiveAddress=(EditText) findViewById(R.id.receive_address);
		if(!TextUtils.isEmpty(mOrder.getOwner_address()))
		mReceiveAddress.setText(mOrder.getOwner_address());
		
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
		mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
		mTitleLeft.setText(getString(R.string.comment_btn_left));
		Drawable drawable = getResources().getDrawable(
				R.drawable.nav_back_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitleLeft.setCompoundDrawables(drawable, null, null, null);
		mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
		mTitleCenter.setText(getString(R.string.receive_title));
		mTitleCenter.setVisibility(View.VISIBLE);
		mTitleRight = (TextView) findViewById(R.id.title_bar_right);
		mTitleRight.setTextColor(Color.parseColor("#63d1c3"));
		mTitleRight.setText(R.string.receive_title_right);
		mTitleRight.setVisibility(View.VISIBLE);
	}
	
	private void bindListeners(){
		mTitleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateReceive();
			}
		});
		mTitleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void updateReceive(){
		String receiveName=mReceiveName.getText().toString();
		String receivePhone=mReceivePhone.getText().toString();
		String receiveAddress=mReceiveAddress.getText().toString();
		// All three values are required; if any is empty a toast is shown and no request is sent.
		if(TextUtils.isEmpty(receiveName) || TextUtils.isEmpty(receivePhone) || TextUtils.isEmpty(receiveAddress)){
			Methods.showThemeToast(this, "请填写完成填写收货信息", false);
			return;
		}
		ServiceProvider.update_order_receive(mOrder.getOrder_id(), receiveName, receivePhone, receiveAddress, new INetResponse() {
			@Override
			public void response(INetRequest req, JsonValue obj) {
				JsonObject responses=getResponse(obj);
				// The reply must carry the updated "order". It replaces mOrder and is what the
				// caller receives, so the caller gets the server's version rather than the typed
				// text.
				if(responses!=null && responses.containsKey("order")){
					mOrder=Orderr.parse(responses.getJsonObject("order"));
					Intent data=new Intent();
					data.putExtra("order", mOrder);
					setResult(RESULT_OK, data);
					finish();
				}else{
					onNetworkError();
				}
			}
		});
	}
	
	/**
	 * Only a JsonObject with an "errorCode" of 0 and a "respones" member yields the payload; any
	 * other reply gives null.
	 */
	private JsonObject getResponse(JsonValue obj){
		if(obj!=null && obj instanceof JsonObject){
			JsonObject jObject= (JsonObject) obj;
			if(jObject.containsKey("errorCode")){
				int errorCode=(int) jObject.getNum("errorCode");
				if(errorCode==0 && jObject.containsKey("respones"))
					return jObject.getJsonObject("respones");
			}
		}
		return null;
	}
	
	private void onNetworkError(){
		// The toast is posted through a view so it is shown on the UI thread even when the network
		// callback runs on another thread.
		mReceiveName.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, "网络有问题了", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
