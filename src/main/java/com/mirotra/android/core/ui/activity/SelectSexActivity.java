/*
 * Shows two rows, with a check mark on the current value, and closes at the first tap with that
 * row's value. The marks only reflect the incoming extra: a tap does not move them, and returnSex
 * ends the screen at once. The two constants are the values shared with the caller.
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
 * Sex picker for EditProfileActivity. It reads the current value from the int extra "sex" (1 male,
 * 2 female; anything else marks neither) and answers a tap with RESULT_OK and the chosen value in
 * the int extra "sex". Back leaves with RESULT_CANCELED, so nothing changes.
 */
public class SelectSexActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_SEX = "sex";
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_select_sex);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        TitleBarUtils.initBackTitle(this, getString(R.string.profile_sex_title));

        // 0 when the caller passed nothing. That matches neither constant, so no row is marked.
        int sex = getIntent().getIntExtra(EXTRA_SEX, 0);
        findViewById(R.id.profile_sex_male_check)
                .setVisibility(sex == SEX_MALE ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.profile_sex_female_check)
                .setVisibility(sex == SEX_FEMALE ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.profile_sex_male_row).setOnClickListener(this);
        findViewById(R.id.profile_sex_female_row).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two rows carry this listener, so they never reach the default branch.
        switch (v.getId()) {
            case R.id.profile_sex_male_row:
                returnSex(SEX_MALE);
                break;
            case R.id.profile_sex_female_row:
                returnSex(SEX_FEMALE);
                break;
            default:
                break;
        }
    }

    /**
     * The caller reads data.getExtras().getInt("sex", ...), so the value goes in as an extra and
     * the extras are never null.
     */
    private void returnSex(int sex) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SEX, sex);
        setResult(RESULT_OK, intent);
        finish();
    }
}
