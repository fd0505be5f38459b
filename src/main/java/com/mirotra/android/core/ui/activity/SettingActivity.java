/*
 * A fixed menu: onCreate wires two rows to onClick, which starts the profile editor or the
 * feedback form. Both are started plainly, with no extras and no result expected, so this screen
 * stays below them on the back stack.
 */
package com.mirotra.android.core.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.utils.TitleBarUtils;
import com.mirotra.qzuser.R;

/**
 * Settings hub, opened only for a signed-in user (HomepageActivity's title button on the me tab,
 * ProfileFragment's header). It is the way to the profile editor and the feedback form.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        TitleBarUtils.initBackTitle(this, getString(R.string.profile_setting_title));

        // These row ids must match the cases in onClick. A row without a case would take the tap
        // and do nothing.
        findViewById(R.id.profile_setting_edit_row).setOnClickListener(this);
        findViewById(R.id.profile_setting_feedback_row).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_setting_edit_row:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case R.id.profile_setting_feedback_row:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }
}
