package com.mirotra.android.core.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.qzuser.R;

/**
 * Settings hub, opened only for a signed-in user (HomepageActivity's title button on the me tab,
 * ProfileFragment's header). It is the way to the profile editor and the feedback form.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleLeft;
    private TextView mTitleCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        initTitle();

        findViewById(R.id.profile_setting_edit_row).setOnClickListener(this);
        findViewById(R.id.profile_setting_feedback_row).setOnClickListener(this);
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
        mTitleCenter.setText(getString(R.string.profile_setting_title));
        mTitleCenter.setVisibility(View.VISIBLE);

        findViewById(R.id.title_bar_right).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                break;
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
