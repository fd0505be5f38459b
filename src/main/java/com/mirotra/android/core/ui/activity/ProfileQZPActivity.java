/*
 * Reuses WebBrowerActivity's web view and changes only where the address comes from. The title is
 * pinned before any page can set it; then the server is asked for the user's page and the url it
 * returns is loaded. A missing url, an empty one or an error reply shows a toast and leaves the
 * page blank.
 */
package com.mirotra.android.core.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mirotra.android.core.ui.utils.ResponseUtils;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

/**
 * "我的QZP" (ProfileFragment, signed in only): asks the server for this user's page with
 * ServiceProvider.getMyQZPData and shows the page named by the reply's "url" in the web view.
 */
public class ProfileQZPActivity extends WebBrowerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because the title bar exists only after that. The call also
        // stops page titles from replacing this one.
        setFixedTitle(getString(R.string.profile_qzp_title));

        // Only opened for a signed-in user, whose id is a numeric string.
        ServiceProvider.getMyQZPData(Integer.parseInt(UserInfo.getInstance().getUser_id()), new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
                JsonObject value = ResponseUtils.getResponse(obj);
                // A missing key and an error reply both reach the UI branch as a null url.
                final String url = value == null ? null : value.getString("url");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            Methods.showThemeToast(ProfileQZPActivity.this,
                                    getString(R.string.profile_load_failed), false);
                        } else {
                            loadPage(url);
                        }
                    }
                });
            }
        });
    }
}
