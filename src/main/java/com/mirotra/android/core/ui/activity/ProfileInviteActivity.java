/*
 * Sends one getInviteContent request as the screen opens and writes the reply's three strings into
 * three text views on the UI thread. The views are looked up once, before the request, and the
 * callback captures them as final. A failed reply, an error code or a non-object reply leaves all
 * three views empty and shows the load-failed toast. There is no progress dialog and no retry; the
 * request is sent again only when the screen is opened again.
 */
package com.mirotra.android.core.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.utils.ResponseUtils;
import com.mirotra.android.core.ui.utils.TitleBarUtils;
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
public class ProfileInviteActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_profile_invite);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        TitleBarUtils.initBackTitle(this, getString(R.string.profile_invite_title));

        final TextView inviteTitle = (TextView) findViewById(R.id.profile_invite_title_text);
        final TextView inviteContent = (TextView) findViewById(R.id.profile_invite_content_text);
        final TextView inviteUrl = (TextView) findViewById(R.id.profile_invite_url_text);

        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
        // view updates are correct whichever thread delivers the reply.
        ServiceProvider.getInviteContent(new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
                // Null for any error reply, which the UI branch turns into the toast.
                final JsonObject value = ResponseUtils.getResponse(obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (value == null) {
                            Methods.showThemeToast(ProfileInviteActivity.this,
                                    getString(R.string.profile_load_failed), false);
                            return;
                        }
                        // An absent key leaves its line empty.
                        inviteTitle.setText(value.getString("title"));
                        inviteContent.setText(value.getString("content"));
                        inviteUrl.setText(value.getString("url"));
                    }
                });
            }
        });
    }
}
