/*
 * Builds the about screen from the installed package alone. The icon and label come from the
 * ApplicationInfo, and the version name comes from PackageManager.getPackageInfo, formatted into
 * the profile_about_version string. Nothing is fetched from the network or stored.
 */
package com.mirotra.android.core.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.utils.TitleBarUtils;
import com.mirotra.qzuser.R;

/**
 * About page (ProfileFragment's "profile_update" row): the application's icon, name and version,
 * all read from the installed package.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature is requested after super.onCreate but before setContentView. This works
        // because BaseActivity sets no content. The title layout can only be installed once the
        // content is set, which is why it comes right after.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        TitleBarUtils.initBackTitle(this, getString(R.string.profile_about_title));

        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        ((ImageView) findViewById(R.id.profile_about_icon)).setImageDrawable(appInfo.loadIcon(pm));
        ((TextView) findViewById(R.id.profile_about_name)).setText(appInfo.loadLabel(pm));

        TextView versionView = (TextView) findViewById(R.id.profile_about_version);
        try {
            // Flags 0 asks for no extra sections, since versionName is all this screen reads.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionView.setText(getString(R.string.profile_about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The running package always exists; without it the version line stays empty.
        }
    }
}
