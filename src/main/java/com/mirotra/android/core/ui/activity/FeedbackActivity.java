/*
 * Runs the feedback screen: it builds a custom title bar with back and submit actions, links a row
 * to an FAQ page shown in WebBrowerActivity, and sends the typed feedback plus the contact field
 * to the server. Submit is refused while the feedback text is empty; otherwise the progress dialog
 * stays up until mFeedBackResponseHandler runs. That handler records the reply's errorCode, then
 * on the UI thread dismisses the dialog, and only when the code is 0 does it close the screen with
 * a success toast.
 */
package com.mirotra.android.core.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.view.dialogs.ThemeProgressDialog;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTitleLeft;
    private TextView mTitleCenter;
    private TextView mTitleRight;

    private EditText mFeedBackEdit;
    private EditText mQQEdit;

    private ThemeProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to run before setContentView; the custom-title feature
        // requested here is what lets setFeatureInt install title_normal, so the title bar views
        // can be found further down.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_feedback);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        pd = new ThemeProgressDialog(this, "正在提交,请稍候");
        mFeedBackEdit = (EditText) findViewById(R.id.setting_feedback_editText);
        mQQEdit = (EditText) findViewById(R.id.set_qq_mail);


        mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
        mTitleLeft.setText(getString(R.string.pick_date_place_btn_left));
        mTitleLeft.setOnClickListener(this);

        Drawable backBtnImg = getResources().getDrawable(R.drawable.nav_back_normal);
        // setCompoundDrawables draws a drawable only within its bounds, so without these bounds
        // the back arrow would have zero size.
        backBtnImg.setBounds(0, 0, backBtnImg.getMinimumWidth(), backBtnImg.getMinimumHeight());
        mTitleLeft.setCompoundDrawables(backBtnImg, null, null, null);

        mTitleLeft.setOnClickListener(this);
        // This text replaces the resource string set just above, and the listener registered again
        // is the same one.
        mTitleLeft.setText("返回");

        mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
        mTitleCenter.setText("意见反馈");

        mTitleCenter.setVisibility(View.VISIBLE);

        findViewById(R.id.freq_question_layout).setOnClickListener(this);

        mTitleRight = (TextView) findViewById(R.id.title_bar_right);
        mTitleRight.setText("提交");
        mTitleRight.setVisibility(View.VISIBLE);

        mTitleRight.setOnClickListener(this);

        // Clears every compound drawable so the submit action shows as plain text.
        mTitleRight.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                break;
            case R.id.freq_question_layout:
                Intent intent = new Intent(this, WebBrowerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webstr", "http://online.appsite.example/html/faq.html");
                intent.putExtras(bundle); // 记得put进去，不然没传值
                startActivity(intent);
                break;
            case R.id.title_bar_right:
                // TextUtils.isEmpty only checks for length 0, so a single space passes; the
                // contact field is not checked and may be sent empty.
                if (TextUtils.isEmpty(mFeedBackEdit.getText().toString())) {
                    Methods.showThemeToast(this, "请填写反馈信息", false);
                    return;
                }
                pd.setMessage("正在提交,请稍候");
                pd.show();
                // The reply goes to mFeedBackResponseHandler, which is the only place pd is
                // dismissed after a submit.
                ServiceProvider.feedback(mQQEdit.getText().toString(),
                        mFeedBackEdit.getText().toString(), mFeedBackResponseHandler);

                break;

            default:
                break;
        }

    }

    private INetResponse mFeedBackResponseHandler = new INetResponse() {
        // Starts at -1 and lives as long as the handler instance, which is one per activity. It
        // changes only when a reply without "responses" carries an errorCode.
        int error_code = -1;

        @Override
        public void response(INetRequest req, JsonValue obj) {

            // The instanceof test alone already rejects null.
            if (obj != null && obj instanceof JsonObject) {
                JsonObject map = (JsonObject) obj;
                if (map.containsKey("responses")) {

                } else {
                    if (map.containsKey("errorCode")) {
                        error_code = (int) map.getNum("errorCode");
                    } else {
                        Methods.showToast("网络失败" + map.toString(), false);
                    }
                }
            }
                // This runs for every reply, including a null one. For example, {"errorCode":0}
                // sets error_code to 0, so the screen finishes and the success toast appears;
                // {"errorCode":5} only dismisses the dialog.
                FeedbackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        if (error_code == 0) {
                            finish();
                            Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
    };
}
