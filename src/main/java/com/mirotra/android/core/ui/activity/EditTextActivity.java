/*
 * Single-field text editor opened for result by the profile screen. onCreate reads the edit type
 * and starting text from the intent extras, shows a label for name, introduction or school, and
 * fills the field. The submit button and the back key both return RESULT_OK with the typed text
 * under content and the edit type under address_name. The title bar back button finishes with no
 * result.
 */
package com.mirotra.android.core.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.qzuser.R;

public class EditTextActivity extends BaseActivity {

    /**
     * Extra keys under which the caller passes the edit type and the starting text.
     */
    public static final String EXTRA_EDIT_TYPE = "extra";
    public static final String EXTRA_TEXT = "temp";
    /**
     * These values serve both as edit types in EXTRA_EDIT_TYPE and as request codes. SEX is used
     * only as the request code for SelectSexActivity.
     */
    public static final int NAME_USER = 1;
    public static final int SEX = 2;
    public static final int ADDRESS = 3;
    public static final int NAME_DESC = 4;
    public static final int SCHOOL = 5;
    /**
     * The edit types double as the caller's request codes, and ADDRESS also goes through this
     * screen.
     */
    private TextView mLeftView;

    private TextView mRightView;

    private int mEditType = 1;

    private EditText mEditText;

    private String mText;

    private TextView mTextView;

    private TextView mTVname;

    private TextView mTVschool;

    private TextView mTVintro;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_edit_text);

        // ADDRESS matches no case, so it gets no extra label and the layout's default visibility
        // stands.
        final int editType = this.getIntent().getExtras().getInt(EXTRA_EDIT_TYPE);
        switch (editType) {
            case NAME_USER:
                mTVname = (TextView) findViewById(R.id.profile_edit_name_tv);
                mTVname.setVisibility(View.VISIBLE);
                break;
            case NAME_DESC:
                mTVintro = (TextView) findViewById(R.id.profile_edit_intro_tv);
                mTVintro.setVisibility(View.VISIBLE);
                break;
            case SCHOOL:
                mTVschool = (TextView) findViewById(R.id.profile_edit_school_tv);
                mTVschool.setVisibility(View.VISIBLE);
                break;
        }

        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);

        mRightView = (TextView) findViewById(R.id.title_bar_right);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setText("提交");
        mRightView.setCompoundDrawables(null, null, null, null);

        mLeftView = (TextView) findViewById(R.id.title_bar_left);
        Drawable drawable = getResources().getDrawable(R.drawable.nav_back_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mLeftView.setCompoundDrawables(drawable, null, null, null);
        mLeftView.setText(getResources().getString(R.string.back));

        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here sets no result, so the caller gets RESULT_CANCELED and keeps its
                // old value.
                finish();
            }
        });

        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // address_name carries the edit type back for every field; the profile screen
                // routes on the request code instead.
                bundle.putInt("address_name", mEditType);
                bundle.putString("content", mEditText.getEditableText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mEditText = (EditText) findViewById(R.id.edit_text);
        if (this.getIntent() != null) {
            // The edit type is read again here into the field that the result bundle uses.
            mEditType = this.getIntent().getExtras().getInt(EXTRA_EDIT_TYPE);
            mText = this.getIntent().getExtras().getString(EXTRA_TEXT);
        }
        // With no EXTRA_TEXT, mText is null and the field starts empty.
        mEditText.setText(mText);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter is written only when mTextView is set.
                int length = s.length();
                if (mTextView != null) {
                    mTextView.setText("" + length + "/150");
                }
            }
        });
    }


    /**
     * The back key confirms instead of cancelling: the caller gets RESULT_OK with the current
     * text, just as with the submit button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("address_name", mEditType);
        bundle.putString("content", mEditText.getEditableText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
