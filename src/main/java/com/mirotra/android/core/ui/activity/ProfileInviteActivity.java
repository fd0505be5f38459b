package com.mirotra.android.core.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

/**
 * "邀请有奖" (ProfileFragment, signed in only): shows the invite text that
 * ServiceProvider.getInviteContent returns, its "title", "content" and "url".
 */
public class ProfileInviteActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleLeft;
    private TextView mTitleCenter;

    private TextView mInviteTitle;
    private TextView mInviteContent;
    private TextView mInviteUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_profile_invite);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        initTitle();

        mInviteTitle = (TextView) findViewById(R.id.profile_invite_title_text);
        mInviteContent = (TextView) findViewById(R.id.profile_invite_content_text);
        mInviteUrl = (TextView) findViewById(R.id.profile_invite_url_text);

        ServiceProvider.getInviteContent(new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
                final JsonObject value = getResponse(obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (value == null) {
                            Methods.showThemeToast(ProfileInviteActivity.this,
                                    getString(R.string.profile_load_failed), false);
                            return;
                        }
                        // An absent key leaves its line empty.
                        mInviteTitle.setText(value.getString("title"));
                        mInviteContent.setText(value.getString("content"));
                        mInviteUrl.setText(value.getString("url"));
                    }
                });
            }
        });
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
        mTitleCenter.setText(getString(R.string.profile_invite_title));
        mTitleCenter.setVisibility(View.VISIBLE);

        findViewById(R.id.title_bar_right).setVisibility(View.INVISIBLE);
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
}
