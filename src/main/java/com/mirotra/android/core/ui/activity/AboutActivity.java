package com.mirotra.android.core.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.qzuser.R;

/**
 * About page (ProfileFragment's "profile_update" row): the application's icon, name and version,
 * all read from the installed package.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleLeft;
    private TextView mTitleCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        initTitle();

        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        ((ImageView) findViewById(R.id.profile_about_icon)).setImageDrawable(appInfo.loadIcon(pm));
        ((TextView) findViewById(R.id.profile_about_name)).setText(appInfo.loadLabel(pm));

        TextView versionView = (TextView) findViewById(R.id.profile_about_version);
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionView.setText(getString(R.string.profile_about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The running package always exists; without it the version line stays empty.
            versionView.setText("");
        }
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
        mTitleCenter.setText(getString(R.string.profile_about_title));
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
}
