/*
 * Edits the signed-in user's profile (avatar, name, sex, birthday, signature), keeping the views,
 * the local user table and the server in step. On start the views are filled from the local row
 * for the current UID, then a server "info" request refreshes both the table and the views. Every
 * edit path ends in upLoadUserData, which reads the views as they stand and posts them all as one
 * "edit" request. Only after the server answers code 1 is the same data written to the local row.
 * Avatar changes go their own way: a picked or captured image is cropped or taken as a bitmap,
 * saved to the media store, resolved to a file path and posted as "upload_avatar".
 */
package com.wellaren.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.application.HomeApplication;
import com.wellaren.database.UserInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.StringUtil;
import com.wellaren.utils.ToastUtils;
import com.wellaren.widget.popupwindow.PopupWindow_Birthday;
import com.wellaren.widget.popupwindow.PopupWindow_PickPic;
import com.wellaren.widget.popupwindow.Popupwindow_selectSex;
import com.jalmetec.wellaren.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

public class EditUserInfoActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult tells the flows apart by them, so
     * each value must stay distinct (0 to 3 here).
     */
    static final int REQUEST_SIGN = 0;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 3;
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    public static final int REQUEST_CODE_CROP_PIC = 2;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private LinearLayout mActivity_edit_userinfo;
    private RelativeLayout mEdit_userinfo_rl_headpic;
    private ImageView mEdit_userinfo_iv_headpic;
    private RelativeLayout mEdit_userinfo_rl_name;
    private EditText mEdit_userinfo_ed_name;
    private RelativeLayout mEdit_userinfo_rl_sex;
    private TextView mEdit_userinfo_tv_sex;
    private RelativeLayout mEdit_userinfo_rl_birthday;
    private TextView mEdit_userinfo_tv_birthday;
    private RelativeLayout mEdit_userinfo_rl_sign;
    private TextView mEdit_userinfo_tv_sign;
    PopupWindow_Birthday popupWindow_Birthday;
    Popupwindow_selectSex popupwindow_selectSex;
    PopupWindow_PickPic popupWindow_PickPic;
    /**
     * Picker start date used when neither the local row nor the server gives a birthday;
     * setBirthday and the picker's OK button overwrite these, and the month is kept 1-based as
     * parsed from the date text.
     */
    int birthday_year = 1992;
    int birthday_month = 7;
    int birthday_day = 21;
    /**
     * 1 means man and 2 means woman in the popup; upLoadUserData sends this field, not the sex
     * TextView, to the server.
     */
    int sex=1;
    /**
     * Last avatar file written by bitmap2File for the camera or crop result.
     */
    File file = null;

    /**
     * bindViews must run before initView2, because initView2 reads and wires the views it looks
     * up.
     */
    @Override
    void initView() {
        super.initView();
        bindViews();
        initView2();
    }

    /**
     * Looks up every row and value view and routes row clicks to onClick; the name row is
     * registered too, but onClick has no case for it, so the name is only edited in place in its
     * EditText.
     */
    private void bindViews() {
        mActivity_edit_userinfo = (LinearLayout) findViewById(R.id.activity_edit_userinfo);
        mEdit_userinfo_rl_headpic = (RelativeLayout) findViewById(R.id.edit_userinfo_rl_headpic);
        mEdit_userinfo_iv_headpic = (ImageView) findViewById(R.id.edit_userinfo_iv_headpic);
        mEdit_userinfo_rl_name = (RelativeLayout) findViewById(R.id.edit_userinfo_rl_name);
        mEdit_userinfo_ed_name = (EditText) findViewById(R.id.edit_userinfo_ed_name);
        mEdit_userinfo_rl_sex = (RelativeLayout) findViewById(R.id.edit_userinfo_rl_sex);
        mEdit_userinfo_tv_sex = (TextView) findViewById(R.id.edit_userinfo_tv_sex);
        mEdit_userinfo_rl_birthday = (RelativeLayout) findViewById(R.id.edit_userinfo_rl_birthday);
        mEdit_userinfo_tv_birthday = (TextView) findViewById(R.id.edit_userinfo_tv_birthday);
        mEdit_userinfo_rl_sign = (RelativeLayout) findViewById(R.id.edit_userinfo_rl_sign);
        mEdit_userinfo_tv_sign = (TextView) findViewById(R.id.edit_userinfo_tv_sign);

        mEdit_userinfo_rl_name.setOnClickListener(this);
        mEdit_userinfo_rl_headpic.setOnClickListener(this);
        mEdit_userinfo_rl_sex.setOnClickListener(this);
        mEdit_userinfo_rl_birthday.setOnClickListener(this);
        mEdit_userinfo_rl_sign.setOnClickListener(this);
    }

    /**
     * Dispatches the four row types to their popup or screen; any other id, including the name
     * row, does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_userinfo_rl_headpic:
                genearatePickPicWindow();
                break;
            case R.id.edit_userinfo_rl_sex:
                mEdit_userinfo_rl_sex();
                break;
            case R.id.edit_userinfo_rl_birthday:
                generateBirthdayPopWindow();
                break;
            case R.id.edit_userinfo_rl_sign:
                mEdit_userinfo_rl_sign();
                break;
        }
    }

    /**
     * Shows the locally stored profile before any listener is attached, so this first fill does
     * not trigger an upload; the server refresh in loadData runs last and does pass through the
     * name watcher.
     */
    public void initView2() {
        setActionBar_Title(R.string.str_edit_userinfo);
        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        updateView(userInfo);

        // Seeds the birthday picker from the stored text, e.g. "1992-07-21" gives year 1992, month
        // 7, day 21; a blank value keeps the defaults.
        if (!StringUtil.isBlank(userInfo.getBirthday())) {
            setBirthday(userInfo.getBirthday());
        }
        // Tapping anywhere on the root makes it focusable and takes focus away from the name
        // field, which fires the focus listener below and uploads; returning false lets the touch
        // carry on to the views beneath.
        mActivity_edit_userinfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mActivity_edit_userinfo.setFocusable(true);
                mActivity_edit_userinfo.setFocusableInTouchMode(true);
                mActivity_edit_userinfo.requestFocus();
                return false;
            }
        });

        mEdit_userinfo_ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    upLoadUserData();
                }
            }
        });

        // afterTextChanged runs on every change, so typing "Ann" sends three edit requests, one
        // per character, each with the full current profile.
        mEdit_userinfo_ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                upLoadUserData();
            }
        });
        loadData();
    }

    /*
       性别修改
     */
    public void mEdit_userinfo_rl_sex() {
        // Each choice stores the code in sex, shows the matching label, closes the popup and
        // uploads at once; the dismiss listener then removes the background dimming the popup
        // adds.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.popupwindow_select_sex_tv_man:
                        sex=1;
                        mEdit_userinfo_tv_sex.setText(R.string.string_edit_user_man);
                        popupwindow_selectSex.dismiss();
                        upLoadUserData();
                        break;
                    case R.id.popupwindow_select_sex_tv_woman:
                        sex=2;
                        mEdit_userinfo_tv_sex.setText(R.string.string_edit_user_woman);
                        popupwindow_selectSex.dismiss();
                        upLoadUserData();
                        break;
                    default:
                        break;
                }
            }
        };
        popupwindow_selectSex = new Popupwindow_selectSex(this, itemsOnClick);
        popupwindow_selectSex.showAtLocation(mActivity_edit_userinfo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupwindow_selectSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupwindow_selectSex.clearBackgroundGray(EditUserInfoActivity.this);
            }
        });
    }

    /**
     * Opens NoteActivity with type 2 and the current signature; the edited text comes back in the
     * "info" extra under REQUEST_SIGN.
     */
    public void mEdit_userinfo_rl_sign() {
        Intent intent = new Intent(this, NoteActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("desc", mEdit_userinfo_tv_sign.getText().toString());
        startActivityForResult(intent, REQUEST_SIGN);
    }

    /*
        头像设置
     */
    public void genearatePickPicWindow() {
        // Either choice starts its picker activity first and then closes the popup; the result
        // arrives later in onActivityResult.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.pickpic_tv_album:
                        selectPicFromAlbum();
                        popupWindow_PickPic.dismiss();
                        break;
                    case R.id.pickpic_tv_camera:
                        takePhoto();
                        popupWindow_PickPic.dismiss();
                        break;
                    default:
                        break;
                }

            }
        };

        popupWindow_PickPic = new PopupWindow_PickPic(this, itemsOnClick);
        popupWindow_PickPic.showAtLocation(mActivity_edit_userinfo, Gravity.BOTTOM, 0, 0);
    }

    /**
     * With no output extra the camera returns a small bitmap in the "data" extra, which
     * onActivityResult reads the same way as a crop result.
     */
    public void takePhoto() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * The chosen image's content URI comes back under REQUEST_CODE_PICK_IMAGE and is passed to
     * cropPic rather than used directly.
     */
    public void selectPicFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /*
           通过网络加载数据
     */
    private void loadData() {
        // Asks the server for the profile of the current UID with the stored access token; a
        // failure is ignored and the views keep the local values.
        RequestParams params = new RequestParams();
        params.add("op", "info");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(this, Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String context = new String(responseBody);
                System.out.println(context);
                JSONObject jsonObject = null;
                try {
                    // The profile sits under the response's "data" key; a missing key or a body
                    // that is not JSON ends in the catch with the views unchanged.
                    jsonObject = new JSONObject(context).getJSONObject("data");
                    UserInfo userInfo = analyzeJson(jsonObject);
                    /**
                     * 更新view
                     */
                    updateView(userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Merges the server fields into the local row for the current UID and saves it before
     * returning it, so the table matches the server before updateView runs.
     */
    private UserInfo analyzeJson(JSONObject jsonObject) {
        String id = jsonObject.optString("id");
        String name = jsonObject.optString("name");
        String img = jsonObject.optString("img");
        String sex = jsonObject.optString("sex");
        String birthday = jsonObject.optString("birthday");
        String sign = jsonObject.optString("sign");
        // Also moves the birthday picker's start date to the server value when one is given.
        if (!StringUtil.isBlank(birthday)) {
            setBirthday(birthday);
        }
        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        userInfo.setUserId(id);
        userInfo.setName(name);
        userInfo.setAvatar(img);
        // Expects sex to be an integer string, since Integer.parseInt accepts nothing else;
        // optString yields "" for a missing key.
        userInfo.setSex(Integer.parseInt(sex));
        userInfo.setBirthday(birthday);
        userInfo.setSign(sign);
        dbHelper.addto_UserInfoTable_forOne(userInfo);
        return userInfo;
    }

    /**
     * Copies a UserInfo into the views and into the sex field; any sex other than 1 is shown as
     * woman.
     */
    private void updateView(UserInfo userInfo) {
        sex = userInfo.getSex();
        imageLoader.displayImage(userInfo.getAvatar(), mEdit_userinfo_iv_headpic, HomeApplication.getCircleImageOptions());
        mEdit_userinfo_tv_sex.setText(userInfo.getSex() == 1 ? R.string.string_edit_user_man : R.string.string_edit_user_woman);
        mEdit_userinfo_tv_birthday.setText(userInfo.getBirthday());
        mEdit_userinfo_tv_sign.setText(userInfo.getSign());
        // Last: the name's watcher uploads what the views hold, so birthday and sign are set first.
        mEdit_userinfo_ed_name.setText(userInfo.getName());
    }

    /*生日*/
    public void generateBirthdayPopWindow() {
        // On OK the picked date is shown as year-month-day with the month padded to two digits,
        // e.g. {2001, 3, 15} gives "2001-03-15" and {2001, 11, 5} gives "2001-11-5"; the date is
        // stored for the next opening and then uploaded.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.pop_btn_ok:
                        int[] date = popupWindow_Birthday.getValue();
                        if (date[1] < 10) {
                            mEdit_userinfo_tv_birthday.setText(date[0] + "-0" + date[1] + "-" + date[2]);
                        } else {
                            mEdit_userinfo_tv_birthday.setText(date[0] + "-" + date[1] + "-" + date[2]);
                        }
                        birthday_day = date[2];
                        birthday_month = date[1];
                        birthday_year = date[0];
                        popupWindow_Birthday.dismiss();
                        upLoadUserData();
                        break;
                    default:
                        break;
                }
            }
        };
        popupWindow_Birthday = new PopupWindow_Birthday(this, itemsOnClick);
        popupWindow_Birthday.showAtLocation(mActivity_edit_userinfo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The picker gets one less than the stored month, e.g. stored month 7 is passed as 6,
        // while date[1] from getValue is used as the month unchanged.
        popupWindow_Birthday.setInitDate(new int[]{birthday_year, birthday_month - 1, birthday_day});
        popupWindow_Birthday.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_Birthday.clearBackgroundGray(EditUserInfoActivity.this);
            }
        });
    }

    /**
     * Expects at least three "-" separated numeric parts in year, month, day order; fewer parts or
     * non-digits make it throw.
     */
    public void setBirthday(String birthday) {
        String[] strings = birthday.split("-");
        birthday_day = Integer.parseInt(strings[2]);
        birthday_month = Integer.parseInt(strings[1]);
        birthday_year = Integer.parseInt(strings[0]);
    }

    /**
     * Sign, pick and crop/capture results are told apart by request code; a cancelled result is
     * dropped in every branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN) {
            if (resultCode == RESULT_OK && data != null) {
                String desc = data.getStringExtra("info");
                mEdit_userinfo_tv_sign.setText(desc);
                upLoadUserData();
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // Album picks are not uploaded as they are: the URI goes through cropPic, whose bitmap
            // comes back under REQUEST_CODE_CROP_PIC.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri_pic = data.getData();
                cropPic(uri_pic);
            }
        } else if (requestCode == REQUEST_CODE_CROP_PIC || requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
            if (resultCode == RESULT_OK) {
                // Both the crop (with return-data) and the camera hand back the image as a Bitmap
                // in the "data" extra; it is shown at once, before the upload finishes.
                Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
                mEdit_userinfo_iv_headpic.setImageBitmap(bmap);
                file = bitmap2File(bmap);
                uploadPic(file);
            }
        }
    }

    /*
            BItmap的转换
        */
    public File bitmap2File(Bitmap bitmap) {
        // insertImage stores the bitmap in the media store titled "headpic" and returns its
        // content URI as a string, which uri2File turns into a path on disk.
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "headpic", null));
        System.out.println(uri.getPath());
        return uri2File(uri);
    }

    public File uri2File(Uri uri) {
        String path = uri2path(uri);
        File file = new File(path);
        return file;
    }

    /**
     * Reads the DATA column of the media store row for the URI, which holds the image's file path;
     * it returns null when the query finds no row.
     */
    private String uri2path(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 150 by 150 and, with return-data set,
     * for the result as a bitmap in the intent rather than a file.
     */
    public void cropPic(Uri uri_pic) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri_pic, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_PIC);
    }

    /**
     * 上传个人信息到服务器
     */
    private void saveInfo2Server(final String birthday, final String name, final String sex, final String sign) {
        // Sends all four editable fields together, so every change re-posts the whole profile as
        // read from the views.
        RequestParams params = new RequestParams();
        params.add("op", "edit");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("birthday", birthday);
        params.add("name", name);
        params.add("sex", sex);
        params.add("sign", sign);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(getApplicationContext(), Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String context = new String(responseBody);
                System.out.println(context);
                try {
                    JSONObject jsonObject = new JSONObject(context);
                    int code = jsonObject.optInt("code");

                    // The local row is updated only when the server answers code 1; any other code
                    // leaves the table as it was, while the views keep the new values.
                    if (code == 1) {
                        Log.e("edituserInfoActivity","upload_success");
                        saveInfo2DB(birthday, name, sex, sign);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only shows a toast; the edit stays in the views and is not
                // retried.
                ToastUtils.showMsg(EditUserInfoActivity.this, getString(R.string.netWorkError));
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Overwrites the four profile fields of the stored row and leaves id and avatar as they were;
     * sex arrives as the string upLoadUserData built and is parsed back to an int.
     */
    private void saveInfo2DB(String birthday, String name, String sex, String sign) {
        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        userInfo.setSex(Integer.parseInt(sex));
        userInfo.setBirthday(birthday);
        userInfo.setSign(sign);
        userInfo.setName(name);
        dbHelper.addto_UserInfoTable_forOne(userInfo);
    }

    /*上传个人信息数据到服务器*/
    private void upLoadUserData() {
        // The views are the source of truth here, so callers must set a view before calling, as
        // the sex, birthday and sign handlers do.
        String birthday = mEdit_userinfo_tv_birthday.getText().toString();
        String name = mEdit_userinfo_ed_name.getText().toString();
        String sign = mEdit_userinfo_tv_sign.getText().toString();
        // Turns the int into text for the request, e.g. 2 becomes "2".
        String str_sex = sex + "";
        saveInfo2Server(birthday, name, str_sex, sign);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_edit_userinfo;
    }

    /**
     * Returns true, marking this screen as one that takes EventBus notices.
     */
    @Override
    boolean hasEventBus() {
        return true;
    }

    /**
     * By EventBus naming this runs on the main thread; a logout closes the screen, and a CONFICT
     * notice opens MainActivity without closing this one.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Posts the avatar file under "avatar" with op "upload_avatar"; if the file cannot be opened
     * the exception is printed and the request is still sent.
     */
    public void uploadPic(File file) {
        RequestParams params = new RequestParams();
        params.add("op", "upload_avatar");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        try {
            params.put("avatar", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(getApplicationContext(), Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String context = new String(responseBody);
                System.out.println(context);
                hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(context);
                    // On code 1 only the avatar URL returned by the server is saved to the local
                    // row; the ImageView already shows the new bitmap and is not reloaded.
                    if (jsonObject.optInt("code") == 1) {
                        String pic_url = jsonObject.optString("avatar");
                        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
                        userInfo.setAvatar(pic_url);
                        dbHelper.addto_UserInfoTable_forOne(userInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDialog();
                ToastUtils.showMsg(EditUserInfoActivity.this, R.string.netWorkError);

            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog shown here is hidden in both onSuccess and onFailure, so it
                // ends with either outcome.
                showProgressDialog(R.string.string_update);
            }
        });
    }
}
