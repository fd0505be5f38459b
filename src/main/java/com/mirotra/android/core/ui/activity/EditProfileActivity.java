/*
 * Loads the signed-in user's profile, shows it in labels, lets each field change through a child
 * screen or dialog, and posts the full profile back. Text fields and sex go through
 * EditTextActivity or SelectSexActivity with startActivityForResult, and the request code picks
 * the field in onActivityResult. Birthday goes through a date dialog that writes mYear, mMonth and
 * mDay. A picked gallery image is uploaded under a token fetched from the server, and its URL is
 * left in mHeadUserUrl. The user fields, label texts, mCurrentSex, the date fields and
 * mHeadUserUrl are the shared state that updateUserInfo reads when saving.
 */
package com.mirotra.android.core.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Profile editor for the signed-in user. The profile is loaded from the server in onCreate. Each
 * field is edited in a child activity that reports back through onActivityResult. Once the profile
 * has loaded, everything is posted back to the server from onDestroy, so every way of leaving the
 * screen saves.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
    private TextView mLeftView, mTitleView;

    /**
     * Sex code shown by refreshUI and sent on save; it starts as male, then takes the server value
     * and any result from SelectSexActivity.
     */
    private int mCurrentSex = SelectSexActivity.SEX_MALE;


    private RoundedImageView mHeaderView;

    private ImageView mHeaderViewBg;

    private TextView mSexView;

    /**
     * Labels filled from the loaded profile; the text of mNameLabel, not user.mName, is what
     * updateUserInfo sends as the name.
     */
    private TextView mNameLabel, mBirLabel, mSchoolLabel, mDescLabel, mAddressLabel;

    /**
     * mYear, mMonth and mDay hold the birthday: today until the profile loads, then the server
     * birthday, then whatever the picker sets; mMonth is 0-based, as in Calendar.
     */
    private int mYear;

    private int mMonth;

    private int mDay;

    /**
     * Profile values from the server; school, address and mDesc are sent back on save, while sex
     * and name are sent from mCurrentSex and the name label.
     */
    User user = new User();

    /** Set once the server profile is in the fields; before that a save would wipe it. */
    private boolean mProfileLoaded;

    /**
     * Id that the birthday row passes to showDialog; onCreateDialog ignores the id and builds a
     * date picker.
     */
    static final int DATE_DIALOG_ID = 2;
    /**
     * Request code for the image picker; it differs from EditTextActivity's codes 1 to 5 so
     * onActivityResult can tell the results apart.
     */
    public static final int REQUEST_CODE_LOCAL = 19;
    /**
     * File path of the last picked image, read again inside the token callback when the upload
     * bytes are built.
     */
    private String picturePath;


    /**
     * Stays empty until an upload token response arrives, and is emptied again when the image
     * file can't be read or the upload fails. While it is empty, updateUserInfo falls back to the cached head URL.
     */
    private String mHeadUserUrl;
    // 头像上传路径的后缀
    private String headAppend = String.valueOf(System.currentTimeMillis());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // applies the title layout after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_profile_info);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        initView();

        // Birthday fields default to today so the picker has a date even if the profile never
        // loads.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        // The user id string is parsed as an int, and a non-numeric id throws
        // NumberFormatException here. Each key is copied only when present, so absent keys keep
        // User's defaults of null strings and 0.
        ServiceProvider.get_user_info(Integer.parseInt(UserInfo.getInstance().getUser_id()), new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
                JsonObject value = getResponse(obj);
                if (value == null || !value.containsKey("userInfo")) {
                    return;
                }
                JsonObject object = value.getJsonObject("userInfo");
                if (object.containsKey("address")) {
                    user.address = object.getString("address");
                }
                if (object.containsKey("birthday")) {
                    // Birthday arrives as epoch milliseconds and is split into date fields in the
                    // device time zone.
                    user.mBir = object.getNum("birthday");
                    // The picker and the save start from the loaded birthday, not from today.
                    Calendar bir = Calendar.getInstance();
                    bir.setTimeInMillis(user.mBir);
                    mYear = bir.get(Calendar.YEAR);
                    mMonth = bir.get(Calendar.MONTH);
                    mDay = bir.get(Calendar.DAY_OF_MONTH);
                }
                if (object.containsKey("introduction")) {
                    user.mDesc = object.getString("introduction");
                }
                if (object.containsKey("headImg")) {
                    user.headImg = object.getString("headImg");
                }
                if (object.containsKey("name")) {
                    user.mName = object.getString("name");
                }
                if (object.containsKey("school")) {
                    user.school = object.getString("school");
                }
                if (object.containsKey("sex")) {
                    // The server number is cast to int and becomes both the shown and the saved
                    // sex.
                    user.mSex = (int) object.getNum("sex");
                    mCurrentSex = user.mSex;
                }
                // Set here, before the label update is posted, so a save from onDestroy from this
                // point on carries the loaded values.
                mProfileLoaded = true;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mDescLabel.setText(user.mDesc);
                        mNameLabel.setText(user.mName);
                        mSchoolLabel.setText(user.school);
                        // With no birthday key, mBir stays 0 and the label shows the epoch date in
                        // the device time zone.
                        mBirLabel.setText(timeToDate(user.mBir));
                        mAddressLabel.setText(user.address);
                        mHeaderView.loadImage(user.headImg);
                        refreshUI();
                    }
                });
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        mLeftView = (TextView) findViewById(R.id.title_bar_left);
        mLeftView.setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.title_bar_center);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText("编辑个人资料");


        Drawable drawable = getResources().getDrawable(R.drawable.nav_back_normal);
        // setCompoundDrawables needs explicit bounds, so the back arrow gets its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mLeftView.setCompoundDrawables(drawable, null, null, null);
        mLeftView.setText(getResources().getString(R.string.back));
        mLeftView.setOnClickListener(this);


        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.bir_layout).setOnClickListener(this);
        findViewById(R.id.school_layout).setOnClickListener(this);
        findViewById(R.id.desc_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);

        mHeaderView = (RoundedImageView) findViewById(R.id.ivPortrait);

        mNameLabel = (TextView) findViewById(R.id.name_label);
        mSexView = (TextView) findViewById(R.id.sex_view);
        mBirLabel = (TextView) findViewById(R.id.bir_label);
        mSchoolLabel = (TextView) findViewById(R.id.school_label);
        mDescLabel = (TextView) findViewById(R.id.desc_label);
        mAddressLabel = (TextView) findViewById(R.id.address_label);

        mHeaderViewBg = (ImageView) findViewById(R.id.profile_settings);
        mHeaderViewBg.setBackgroundResource(R.drawable.cover_bg);
        mHeaderView.setImageResource(R.drawable.cover_bg);
        mHeaderViewBg.setOnClickListener(this);

        // Until the profile loads, the name label shows the cached UserInfo name.
        mNameLabel.setText(UserInfo.getInstance().getUserName());

        // This replaces the click listener set on bir_layout above, so onClick never receives that
        // row; tapping it opens the date dialog.
        setDialogOnClickListener(R.id.bir_layout, DATE_DIALOG_ID);

        refreshUI();

    }

    private void refreshUI() {
        // 1 男，2 女
        if (mCurrentSex == SelectSexActivity.SEX_MALE) {
            mSexView.setText("男");
        } else if (mCurrentSex == SelectSexActivity.SEX_FEMALE) {
            mSexView.setText("女");
        }

    }

    private void setDialogOnClickListener(int buttonId, final int dialogId) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showDialog builds the dialog once through onCreateDialog and reuses it, calling
                // onPrepareDialog before each showing.
                showDialog(dialogId);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id isn't checked; DATE_DIALOG_ID is the only id passed to showDialog in this class.
        return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    }

    /**
     * Resyncs the reused dialog with the current date fields, which can change after it was built,
     * for example when the server birthday loads.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving happens here, after the activity is already being destroyed, including when the
        // back title button calls finish; not before the profile has loaded.
        if (mProfileLoaded) {
            updateUserInfo();
        }
    }

    private void updateUserInfo() {

        // Empty means no picked image or a failed upload; sending the cached head URL keeps the
        // existing avatar.
        if (TextUtils.isEmpty(mHeadUserUrl)) {
            mHeadUserUrl = UserInfo.getInstance().getHeadURL();
        }

        // Argument order: name from the label, head URL, sex code, birthday as local midnight
        // millis, school, address, an empty string, then the introduction.
        ServiceProvider.update_user_info(
                mNameLabel.getText().toString(),
                mHeadUserUrl,
                mCurrentSex,
                dateToLong(),
                user.school,
                user.address,
                "", user.mDesc,
                new INetResponse() {
                    @Override
                    public void response(INetRequest req, JsonValue obj) {
                        // Only a successful response updates the cached name and head URL, and a
                        // head URL is also written to the local store.
                        JsonObject value = getResponse(obj);
                        if (value == null) {
                            return;
                        }
                        value = value.getJsonObject("userInfo");
                        if (value.containsKey("name")) {
                            UserInfo.getInstance().setUserName(value.getString("name"));
                        }
                        if (value.containsKey("sex")) {
                        }
                        if (value.containsKey("headImg")) {
                            Log.d("profiledebug", value.getString("headImg"));
                            UserInfo.getInstance().setHeadURL(value.getString("headImg"));
                            UserInfo.getInstance().saveUserInfo2DB();
                        }
                        // finish is called only after a successful response, and on the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                break;
            case R.id.profile_settings:
                selectPicFromLocal();
                break;
            // The name editor starts from the cached UserInfo name, while school, introduction and
            // address start from the loaded user fields. Each request code equals the edit type,
            // so onActivityResult routes on it.
            case R.id.name_layout:
                Intent intent = new Intent(this, EditTextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(EditTextActivity.EXTRA_EDIT_TYPE, EditTextActivity.NAME_USER);
                bundle.putString(EditTextActivity.EXTRA_TEXT, UserInfo.getInstance().getUserName());
                intent.putExtras(bundle);
                startActivityForResult(intent, EditTextActivity.NAME_USER);
                break;
            case R.id.sex_layout:
                Intent intentSex = new Intent(this, SelectSexActivity.class);
                intentSex.putExtra("sex", mCurrentSex);
                // SEX is only a request code here; SelectSexActivity receives the current code
                // under the sex extra.
                startActivityForResult(intentSex, EditTextActivity.SEX);
                break;
            case R.id.school_layout:
                Intent intentSchool = new Intent(this, EditTextActivity.class);
                Bundle bundleSchool = new Bundle();
                bundleSchool.putString(EditTextActivity.EXTRA_TEXT, user.school);
                bundleSchool.putInt(EditTextActivity.EXTRA_EDIT_TYPE, EditTextActivity.SCHOOL);
                intentSchool.putExtras(bundleSchool);
                startActivityForResult(intentSchool, EditTextActivity.SCHOOL);
                break;
            case R.id.desc_layout:
                Intent intentDesc = new Intent(this, EditTextActivity.class);
                Bundle bundleDesc = new Bundle();
                bundleDesc.putString(EditTextActivity.EXTRA_TEXT, user.mDesc);
                bundleDesc.putInt(EditTextActivity.EXTRA_EDIT_TYPE, EditTextActivity.NAME_DESC);
                intentDesc.putExtras(bundleDesc);
                startActivityForResult(intentDesc, EditTextActivity.NAME_DESC);
                break;
            case R.id.address_layout:
                Intent addressIntent = new Intent(this, EditTextActivity.class);
                Bundle addressBundle = new Bundle();
                addressBundle.putInt(EditTextActivity.EXTRA_EDIT_TYPE, EditTextActivity.ADDRESS);
                addressBundle.putString(EditTextActivity.EXTRA_TEXT, user.address);
                addressIntent.putExtras(addressBundle);
                addressIntent.putExtra(EditTextActivity.EXTRA_EDIT_TYPE, EditTextActivity.ADDRESS);
                startActivityForResult(addressIntent, EditTextActivity.ADDRESS);
                break;
            default:
                break;
        }
    }

    /**
     * Unwraps the server envelope. It returns the respones object only when errorCode is present
     * and 0 and that key exists, and null otherwise, so callers treat null as failure; for
     * example, errorCode 1 gives null.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditTextActivity returns RESULT_OK from both its submit button and the back key, so
        // leaving the editor either way stores its text. Its title bar back button sets no result
        // and stops here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case EditTextActivity.NAME_USER:
                user.mName = data.getExtras().getString("content");
                mNameLabel.setText(user.mName);
                break;
            case EditTextActivity.SEX:
                // Without a sex extra, the current value is kept.
                mCurrentSex = data.getExtras().getInt("sex", mCurrentSex);
                refreshUI();
                break;
            case EditTextActivity.ADDRESS:
                user.address = data.getExtras().getString("content");
                mAddressLabel.setText(user.address);
                break;

            case EditTextActivity.NAME_DESC:
                user.mDesc = data.getExtras().getString("content");
                mDescLabel.setText(user.mDesc);
                break;
            case EditTextActivity.SCHOOL:
                user.school = data.getExtras().getString("content");
                mSchoolLabel.setText(user.school);
                break;
            case EditProfileActivity.REQUEST_CODE_LOCAL:
                // 选中的本地图片作为头像上传
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // The Uri is queried with no projection, and the DATA column index is
                        // looked up rather than assumed.
                        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                        String pickPicturesError = this.getResources().getString(R.string.cant_find_pictures);
                        if (cursor != null) {
                            // Only the first row of the query is read; no row or no data column
                            // gives no path.
                            boolean hasRow = cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            cursor.close();
                            // A path equal to the text null is handled like a missing path and
                            // shows the error toast.
                            if (picturePath != null && !picturePath.equals("null")) {
                                // The preview is shown at once, before the token request and the
                                // upload.
                                mHeaderView.setImageBitmap(BitmapFactory.decodeFile(picturePath));

                                // headAppend is fixed for this activity's life, so repeated picks
                                // upload under the same key, userId/headAppend.
                                final String picName = UserInfo.getInstance().getUser_id() + "/" + headAppend;
                                ServiceProvider.getPicToken(picName, new INetResponse() {
                                    @Override
                                    public void response(INetRequest req, JsonValue obj) {
                                        JsonObject value = getResponse(obj);
                                        if (value == null || !value.containsKey("uploadToken")) {
                                            return;
                                        }
                                        String token = value.getString("uploadToken");

                                        // The URL is the server's path prefix plus the same key as
                                        // picName. It is set before the upload finishes, so a save
                                        // in that window already sends it, and it is also passed
                                        // as the upload key.
                                        mHeadUserUrl = value.getString("path") + UserInfo.getInstance().getUser_id() + "/" + headAppend;

                                        try {
                                            UploadManager uploadManager = new UploadManager();
                                            // The whole file is read into memory before the
                                            // upload, and the outcome arrives in the completion
                                            // handler.
                                            uploadManager.put(Methods.toByteArray(new FileInputStream(new File(picturePath))), mHeadUserUrl, token,
                                                    new UpCompletionHandler() {
                                                        @Override
                                                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                            // On failure the URL is cleared, so a later save
                                                            // falls back to the cached head URL.
                                                            if (!responseInfo.isOK()) {
                                                                mHeadUserUrl = null;
                                                            }
                                                        }
                                                    }, null);

                                        } catch (Exception e) {
                                            // Reading the file or starting the upload failed;
                                            // clearing the URL makes the save use the cached one.
                                            mHeadUserUrl = null;
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            } else {
                                Toast toast = Toast.makeText(this, pickPicturesError, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                }
                break;
            default:

                break;
        }

    }

    public void selectPicFromLocal() {
        Intent intent;
        // Before KitKat any image content is requested; from KitKat on, the picker targets
        // external media images. Both results are resolved to a path through the DATA column.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }


    /**
     * Holds the values loaded from the server; mSex and headImg are only read at load time.
     */
    public static class User {
        public String mName;
        public int mSex;
        public long mBir;
        public String mDesc;
        public String address;
        public String headImg;
        public String school;
    }


    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picked date leaves user.mBir untouched; the save reads only these three fields.
            mYear = year;
            // mMonth stays 0-based, like Calendar.MONTH. The label is unpadded, so 5 March 1990
            // shows as 1990/3/5.
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            mBirLabel.setText(mYear + "/" + (mMonth + 1) + "/" + mDay);
        }
    };


    /**
     * Builds "yyyy-MM-dd 00:00:00" and parses it in the device time zone, giving midnight local
     * time in epoch milliseconds. mMonth is 0-based, so mYear 1990, mMonth 2 and mDay 5 give
     * "1990-03-05 00:00:00".
     */
    private long dateToLong() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sb = new StringBuffer();
        sb.append(mYear).append("-");
        if (mMonth + 1 < 10) {
            sb.append("0");
        }
        sb.append(mMonth + 1);
        sb.append("-");
        if (mDay < 10) {
            sb.append("0");
        }
        sb.append(mDay).append(" 00:00:00");
        // Stays 0, the epoch, if parsing throws.
        long millis = 0;

        try {
            Date date = format.parse(sb.toString());
            millis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }


    private String timeToDate(long beginDate) {
        // Zero-padded and in the device zone, so 5 March 1990 shows as 1990/03/05, unlike the
        // picker's unpadded 1990/3/5.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date(beginDate));
    }
}
