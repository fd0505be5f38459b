/*
 * Logs a user in by phone number and SMS code. Tapping the check view validates the number and
 * opens a confirmation dialog; confirming requests a code, locks the check view and number field,
 * and starts a one-second countdown in mCountdownHandler. The login button sends the number and
 * code to verify_phone. A reply that carries session data is stored in the UserInfo singleton, and
 * LOGIN is then posted to mHandler, which signs in to the chat manager with the stored IM name and
 * secret. On success it hands the credentials to MirotraApplication, sets RESULT_OK, registers the
 * push alias and finishes. Editing the number clears the code field.
 */
package com.mirotra.android.core.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.view.dialogs.ThemeDialog;
import com.mirotra.android.core.ui.view.dialogs.ThemeProgressDialog;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    // 修改昵称
    public static final int REQUEST_CODE_SETNICK = 1;
    public static final int REQUEST_START_LOGIN = 900;

    private EditText passwordEditText;
    private EditText usernameEditText;
    private ThemeProgressDialog mThemeProgressDialog;
    private TextView mCheckView;
    private TextView mLoginView;
    private TextView mCancelLogin;

    private ThemeDialog mAlertDialog;

    /**
     * Counts one-second ticks and is reset to 60 when it reaches 0, ready for the next send.
     */
    private int mCountdown = 60;// 验证码倒计时

    /**
     * The message code that mHandler turns into the chat login.
     */
    private static final int LOGIN = 100;

    private String phone_num;
    private String verify_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mThemeProgressDialog = new ThemeProgressDialog(this, "正在登录");
        // Stops a touch outside the dialog from dismissing it while a request is in flight.
        mThemeProgressDialog.setCanceledOnTouchOutside(false);
        usernameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        mCheckView = (TextView) findViewById(R.id.check_view);
        mCancelLogin = (TextView) findViewById(R.id.cancel_login);
        mCheckView.setOnClickListener(this);
        mCancelLogin.setOnClickListener(this);

        usernameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every edit of the number, even a single character, empties the code field, so a
                // code typed for one number is discarded once the number changes.
                passwordEditText.setText(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLoginView = (TextView) findViewById(R.id.login_button);
        mLoginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_view:
                // isNumeric accepts any run of digits with no length check, so "12" passes while
                // "138a" is rejected.
                if (TextUtils.isEmpty(usernameEditText.getText())
                        || !isNumeric(usernameEditText.getText().toString())) {
                    Methods.showThemeToast(this, "请输入手机号码", false);
                    return;
                }
                showLoginDialog();
                break;
            case R.id.login_button:
                Log.d("LGISSSSSSSSSS","{{{{{{{{{{{" + usernameEditText.getText().toString() + "}}}}}}}}}}}}}");
                // Only the code field is validated here; it must be non-empty and all digits. The
                // number is sent exactly as it stands in its field.
                if (TextUtils.isEmpty(passwordEditText.getText())
                        || !isNumeric(passwordEditText.getText().toString())) {
                    Methods.showThemeToast(this, "请正确输入手机号码及验证码", false);
                    return;
                }
                mThemeProgressDialog.setMessage("正在登录");
                mThemeProgressDialog.show();
                ServiceProvider.verify_phone(usernameEditText.getEditableText().toString(),
                        passwordEditText.getEditableText().toString(), mVerifyCodeHandler);
                break;
            case R.id.cancel_login:
                finish();
            default:
                break;
        }
    }

    private void showLoginDialog() {
        // Closes any dialog already showing, so repeated taps on the check view replace the dialog
        // instead of stacking them.
        dismissDialog();
        mAlertDialog = new ThemeDialog(this, 3)
                .setTitleText("发送验证码到")
                .setContentText(usernameEditText.getText().toString())
                .setConfirmText("确定发送")
                .setConfirmClickListener(
                        new ThemeDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(ThemeDialog sDialog) {
                                // Locking both views keeps the number shown equal to the one the
                                // code was sent to until the countdown ends. The first tick
                                // arrives 1000 ms after the send.
                                mCheckView.setClickable(false);
                                usernameEditText.setEnabled(false);
                                ServiceProvider.send_phone_code(usernameEditText.getText()
                                        .toString(), mLoginResponseHandler);
                                Message message = mCountdownHandler.obtainMessage(1);
                                mCountdownHandler.sendMessageDelayed(message, 1000);
                                mAlertDialog.dismiss();
                            }
                        });
        mAlertDialog.show();
    }

    private void dismissDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Reply to the code request. Only errorCode 0 shows no failure toast; a refused request also
     * ends the countdown, so the number can be corrected and sent again.
     */
    private INetResponse mLoginResponseHandler = new INetResponse() {

        @Override
        public void response(INetRequest req, JsonValue obj) {
            if (obj != null && obj instanceof JsonObject) {
                JsonObject map = (JsonObject) obj;
                // A reply counts as accepted only when errorCode is present and equal to 0; a
                // non-object reply shows no toast at all.
                if (map.containsKey("errorCode") && (int) map.getNum("errorCode") == 0) {

                } else {
                    Methods.showThemeToast(LoginActivity.this, "登录失败, 请重新登录", false);
                    // The next countdown tick reaches 0 and unlocks the button and the number field.
                    mCountdown = 1;
                }
            }
            // This runs for every reply, so the check view is re-enabled and the progress dialog
            // is closed whether or not the request succeeded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCheckView.setEnabled(true);
                    mThemeProgressDialog.dismiss();
                }
            });

        }
    };

    /**
     * Reply to code verification. Success is read from the key "respones", spelled as checked
     * here. A null or non-object reply is reported as a failed login. The progress dialog is
     * dismissed on every reply.
     */
    private INetResponse mVerifyCodeHandler = new INetResponse() {
        @Override
        public void response(INetRequest req, JsonValue obj) {
            JsonObject submap;
            if (obj != null && obj instanceof JsonObject) {
                submap = (JsonObject) obj;
                // In a successful reply the session fields sit in a nested object under this key;
                // each one is copied into UserInfo before login is marked true.
                if (submap.containsKey("respones")) {
                    JsonObject respones = submap.getJsonObject("respones");

                    String im_name = respones.getString("im_name");
                    String im_secret = respones.getString("im_secret");
                    String user_id = String.valueOf(respones.getNum("user_id"));
                    String user_name = respones.getString("user_name");
                    String user_head_img = respones.getString("user_head_img");

                    String sess_key = respones.getString("session_key");
                    String secret_key = respones.getString("secret_key");

                    UserInfo.getInstance().setIMName(im_name);
                    UserInfo.getInstance().setIMSecret(im_secret);
                    UserInfo.getInstance().setUser_id(user_id);
                    UserInfo.getInstance().setUserName(user_name);
                    // The user_name value from the reply is stored both as the name and as the
                    // phone.
                    UserInfo.getInstance().setUserPhone(user_name);
                    UserInfo.getInstance().setHeadURL(user_head_img);
                    UserInfo.getInstance().setSessionKey(sess_key);
                    UserInfo.getInstance().setSecretKey(secret_key);
                    UserInfo.getInstance().saveUserInfo2DB();
                    UserInfo.getInstance().setLogin(true);
                    // The chat login is posted through mHandler rather than called here, so it
                    // starts from the thread that created mHandler.
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOGIN;
                    mHandler.sendMessage(msg);
                } else if (submap.containsKey("errorCode")) {
                    // A reply with errorCode is expected to carry its reason in errorDesc, which
                    // is appended to the toast.
                    String error_msg = submap.getString("errorDesc");
                    Methods.showThemeToast(LoginActivity.this, "登录失败: " + error_msg, false);
                } else {
                    Methods.showThemeToast(LoginActivity.this, "登录失败, 请重新登录" + submap.toString(), false);
                }
            } else {
                Methods.showThemeToast(LoginActivity.this, "登录失败, 请重新登录", false);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mThemeProgressDialog.dismiss();
                }
            });
        }
    };


    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN:

                    // Uses the IM name and secret that mVerifyCodeHandler stored just before
                    // posting LOGIN.
                    EMChatManager.getInstance().login(UserInfo.getInstance().getImName(), UserInfo.getInstance().getImSecret(),
                            new EMCallBack() {

                                @Override
                                public void onSuccess() {
                                    MirotraApplication.getInstance().setUserName(UserInfo.getInstance().getImName());
                                    MirotraApplication.getInstance().setPassword(
                                            UserInfo.getInstance().getImSecret());
                                    // The result is set before finish() so the caller receives
                                    // RESULT_OK; onError leaves the result unset and keeps the
                                    // screen open.
                                    setResult(RESULT_OK);
                                    // 注册推送成功 设置用户id为别名
                                    UserInfo.getInstance().registerPushAlias();
                                    LoginActivity.this.finish();
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(int code, String message) {
                                    // The toast shows the chat manager's own error message, and
                                    // the user can press login again.
                                    Methods.showThemeToast(LoginActivity.this, message, false);
                                }
                            });
                    break;

                default:
                    // Message codes other than LOGIN only log.
                    Log.i(TAG, "Refreash UI");
                    break;
            }
        }
    };

    /**
     * Countdown: each message 1 decrements mCountdown, shows it, and reschedules while mCountdown > 0.
     * Starting from 60, the first tick shows "59". The 60th tick, about 60 s in, reaches 0,
     * restores the label and unlocks the button and number field.
     */
    final Handler mCountdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mCountdown--;
                    mCheckView.setText("" + mCountdown);
                    if (mCountdown > 0) {
                        Message message = mCountdownHandler.obtainMessage(1);
                        mCountdownHandler.sendMessageDelayed(message, 1000);

                    } else {
                        // Resetting here means the next confirmed send again counts down from 60.
                        mCountdown = 60;
                        mCheckView.setText(getString(R.string.check_view));
                        mCheckView.setClickable(true);
                        usernameEditText.setEnabled(true);
                    }
                    break;
            }
            // Messages with a code other than 1 are passed to the base Handler without any
            // countdown work.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        mCountdownHandler.removeMessages(1);
        super.onDestroy();
    }

    public boolean isNumeric(String str) {
        // "[0-9]*" also matches the empty string, and matches() requires the whole input to be
        // digits, so callers test for empty separately. The pattern is compiled anew on each call.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
