/*
 * Screen for viewing and editing the signed-in user's profile (avatar, name, sex, birthday and
 * signature). It first shows the copy stored in the local database, then asks the user service for
 * a fresh copy, saves that copy locally and shows it again. Each edit of name, sex, birthday or
 * signature collects all four current values from the screen and posts them together; the local
 * record is written only when the server answers with code 1. A new avatar comes from the album
 * (then cropped) or the camera. It is shown at once, stored in the media store, resolved to a file
 * path and uploaded on its own. EventBus is registered in initView and unregistered in onDestroy,
 * so logout and conflict notices reach this screen only while it exists.
 */
package com.example.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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

import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
import com.example.database.UserInfo;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtils;
import com.example.widget.PopupWindow_Birthday;
import com.example.widget.PopupWindow_PickPic;
import com.example.widget.Popupwindow_selectSex;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_edit_userinfo)
@NoTitle
public class EditUserInfoActivity extends BaseActivity {
    /**
     * Each field name must equal a view id in the layout, because binding is by name.
     */
    @ViewById
    ImageView actionbar_iv_back, actionbar_iv_rightBtn;
    @ViewById
    TextView actionbar_tv_title, actionbar_tv_rightText, edit_userinfo_tv_birthday, edit_userinfo_tv_sex, edit_userinfo_tv_sign;
    @ViewById
    RelativeLayout edit_userinfo_rl_name, edit_userinfo_rl_birthday, edit_userinfo_rl_headpic, edit_userinfo_rl_sex, edit_userinfo_rl_sign;
    @ViewById
    LinearLayout activity_edit_userinfo;
    @ViewById
    SmartImageView edit_userinfo_iv_headpic;
    @ViewById
    EditText edit_userinfo_ed_name;

    /**
     * The popups are created again on every tap, so these fields always point at the window opened
     * most recently, which its own listeners then dismiss.
     */
    PopupWindow_Birthday popupWindow_Birthday;
    PopupWindow_PickPic popupWindow_PickPic;
    Popupwindow_selectSex popupwindow_selectSex;
    /**
     * The request codes must differ from one another: onActivityResult tells the sign editor,
     * album pick, crop and camera results apart only by this number.
     */
    static final int REQUEST_SIGN = 0;
    /**
     * These hold the date that seeds the birthday picker. setBirthday overwrites them from the
     * stored or server record, and the picker's OK button overwrites them again.
     */
    int birthday_year = 1992, birthday_month = 7, birthday_day = 21;
    /**
     * Sex code sent to the server. The screen shows 男 for 1 and 女 for any other value, and the sex
     * popup sets 2 or 1.
     */
    int sex = 1;

    public final static int REQUEST_CODE_CAPTURE_CAMEIA = 3;
    public final static int REQUEST_CODE_PICK_IMAGE = 1;
    public final static int REQUEST_CODE_CROP_PIC = 2;
    private final static String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Holds the last avatar file passed to uploadPic.
     */
    File file = null;

    @Click
    public void actionbar_ll_back() {
        finish();
    }

    @Click
    public void edit_userinfo_rl_name() {

    }

    @Click
    public void edit_userinfo_rl_headpic() {
        genearatePickPicWindow();
    }

    /**
     * Opens the sex chooser at the bottom of the root layout. Only the two option ids are handled;
     * any other tap on the popup leaves it open.
     */
    @Click
    public void edit_userinfo_rl_sex() {
        //修改性别
        // 实现popupwindow的onClick的响应方法
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.popupwindow_select_sex_tv_woman:
                        // The field is set before upLoadUserData, because that method sends this
                        // field and not the label text.
                        sex = 2;
                        edit_userinfo_tv_sex.setText("女");
                        popupwindow_selectSex.dismiss();
                        upLoadUserData();
                        break;
                    case R.id.popupwindow_select_sex_tv_man:
                        sex = 1;
                        edit_userinfo_tv_sex.setText("男");
                        popupwindow_selectSex.dismiss();
                        upLoadUserData();
                        break;
                    default:
                        break;
                }
            }

        };

        // 实例化性别选择弹窗
        popupwindow_selectSex = new Popupwindow_selectSex(EditUserInfoActivity.this, itemsOnClick);
        // 显示窗口
        popupwindow_selectSex.showAtLocation(activity_edit_userinfo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        // 设置pop消失的监听（监听点击了非 取消 确认按钮）
        popupwindow_selectSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Restores the background that clearBackgroundGray resets whenever the window closes,
            // whether by an option or by tapping outside.
            @Override
            public void onDismiss() {
                popupwindow_selectSex.clearBackgroundGray(EditUserInfoActivity.this);
            }
        });


    }

    @Click
    public void edit_userinfo_rl_birthday() {
        generatePopWindow();
    }

    @Click
    public void edit_userinfo_rl_sign() {
        // Opens the note editor in mode 2 with the current signature. Its result comes back under
        // REQUEST_SIGN and is read from the "info" extra.
        Intent intent = new Intent(EditUserInfoActivity.this, NoteActivity_.class);
        intent.putExtra("type", 2);
        intent.putExtra("desc", edit_userinfo_tv_sign.getText().toString());
        startActivityForResult(intent, REQUEST_SIGN);
    }

    /**
     * Album and camera both end in onActivityResult; the album path first passes through cropPic.
     */
    public void genearatePickPicWindow() {
        // 实现popupWindow_PickPic的onClick的响应方法
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pickpic_tv_album:
                        // 选择图片  
                        selectPicFromAlbum();
                        popupWindow_PickPic.dismiss();
                        break;
                    case R.id.pickpic_tv_camera:
                        // 拍取照片  
                        takePhoto();
                        popupWindow_PickPic.dismiss();
                        break;
                    default:
                        break;
                }
            }

        };

        // 实例化选择图片弹窗  
        popupWindow_PickPic = new PopupWindow_PickPic(EditUserInfoActivity.this, itemsOnClick);
        // 显示窗口  
        popupWindow_PickPic.showAtLocation(activity_edit_userinfo, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置  

    }

    public void takePhoto() {

        // No output URI is given, so only the small bitmap in the result's "data" extra is used
        // later.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

        startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * 从相册选择图片
     */
    public void selectPicFromAlbum() {
        // Picks one image from external media; the chosen content URI is then handed to the crop
        // step.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }


    /**
     * Runs after view binding. dbHelper must be assigned here before updateView, loadData or any
     * upload reads the uid and token from it.
     */
    @AfterViews
    public void initView() {
        //注册eventBus
        EventBus.getDefault().register(this);
        dbHelper = DBHelper.getInstance(getApplicationContext());
        actionbar_iv_rightBtn.setVisibility(View.GONE);

        actionbar_tv_title.setText(getString(R.string.str_edit_userinfo));


        // The local record is shown at once, so the screen is filled before the network reply
        // arrives.
        UserInfo user = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        updateView(user);
        // The picker fields are parsed only from a non-blank birthday, since setBirthday needs
        // three dash-separated numbers.
        if (!StringUtil.isBlank(user.getBirthday())) {
            setBirthday(user.getBirthday());
        }
        // Moving focus to the root on any touch takes it away from the name field, which fires the
        // focus listener below and saves the name. Returning false lets the touch go on to the
        // normal handlers.
        activity_edit_userinfo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activity_edit_userinfo.setFocusable(true);
                activity_edit_userinfo.setFocusableInTouchMode(true);
                activity_edit_userinfo.requestFocus();
                return false;
            }
        });

        edit_userinfo_ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name is sent only when focus leaves the field, not on each keystroke.
                if (!hasFocus)
                    upLoadUserData();
            }
        });

        loadData();

    }


    /**
     * Fetches the profile with op=info plus the stored uid and token. On success the "data" object
     * is merged into the local record and shown again; a failed request leaves the locally loaded
     * values on screen.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.add("op", "info");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(this, "https://api.userservice.example/user.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String content = new String(arg2);
                System.out.println(content);
                try {
                    // A reply without a "data" object throws JSONException, which is only printed,
                    // so the screen keeps its current values.
                    JSONObject jsonObject = new JSONObject(content).getJSONObject("data");
                    UserInfo userInfo = analyzeJson(jsonObject);
                    updateView(userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

            }


        });


    }

    /**
     * Reads the fields with optString, so a missing key gives an empty string. It also updates the
     * birthday picker fields. It writes the server values into the existing local record, stores
     * that record and returns it for display.
     */
    private UserInfo analyzeJson(JSONObject jsonObject) {
        String id;
        String name;
        String pic_url;
        String sex;
        String birthday;
        String sign;
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        pic_url = jsonObject.optString("img");
        sex = jsonObject.optString("sex");
        birthday = jsonObject.optString("birthday");
        sign = jsonObject.optString("sign");

        if (!StringUtil.isBlank(birthday)) {
            setBirthday(birthday);
        }
        // The stored record is loaded first, so any fields not set below keep their local values.
        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        userInfo.setUserId(id);
        userInfo.setName(name);
        userInfo.setAvatar(pic_url);
        // The server's sex value must be numeric text, because Integer.parseInt throws on anything
        // else and only JSONException is caught by the caller.
        userInfo.setSex(Integer.parseInt(sex));
        userInfo.setBirthday(birthday);
        userInfo.setSign(sign);

        dbHelper.addto_UserInfoTable_forOne(userInfo);
        return userInfo;
    }

    /**
     * Also copies the record's sex into the sex field, so a later upload sends the value the
     * screen shows.
     */
    private void updateView(UserInfo userInfo) {
        sex = userInfo.getSex();
        edit_userinfo_iv_headpic.setImageUrl(userInfo.getAvatar());
        edit_userinfo_iv_headpic.setRoundRect(true);
        edit_userinfo_ed_name.setText(userInfo.getName());
        edit_userinfo_tv_sex.setText(userInfo.getSex() == 1 ? "男" : "女");
        edit_userinfo_tv_birthday.setText(userInfo.getBirthday());
        edit_userinfo_tv_sign.setText(userInfo.getSign());
    }


    //生成选择出生日期popWindow
    public void generatePopWindow() {
        // 实现popWindow的onClick的响应方法  
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pop_btn_ok:
                        // Month gets a leading zero but day does not; for example {1990, 3, 5}
                        // shows as "1990-03-5", and that text is what upLoadUserData sends.
                        int[] date = popupWindow_Birthday.getValue();
                        if (date[1] < 10) {
                            edit_userinfo_tv_birthday.setText(date[0] + "-0" + date[1] + "-" + date[2]);
                        } else {
                            edit_userinfo_tv_birthday.setText(date[0] + "-" + date[1] + "-" + date[2]);
                        }
                        // The chosen date is kept so the next time the picker opens it starts on
                        // it.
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

        // 实例化生日选择弹窗  
        popupWindow_Birthday = new PopupWindow_Birthday(EditUserInfoActivity.this, itemsOnClick);
        // 显示窗口  
        popupWindow_Birthday.showAtLocation(activity_edit_userinfo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置  
        // The picker is seeded with the month minus one, e.g. stored month 7 is passed as 6, while
        // the month read back from getValue is shown as it is.
        popupWindow_Birthday.setInitDate(new int[]{birthday_year, birthday_month - 1, birthday_day});
        popupWindow_Birthday.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_Birthday.clearBackgroundGray(EditUserInfoActivity.this);
            }
        });

    }


    /**
     * Expects "year-month-day"; "1990-03-05" gives year 1990, month 3, day 5. Fewer than three
     * parts, or non-numeric parts, make this throw.
     */
    public void setBirthday(String birthday) {
        String[] strings = birthday.split("-");
        birthday_day = Integer.parseInt(strings[2]);
        birthday_month = Integer.parseInt(strings[1]);
        birthday_year = Integer.parseInt(strings[0]);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with data updates the signature and triggers an upload; a
        // cancelled editor changes nothing.
        if (requestCode == REQUEST_SIGN) {
            if (resultCode == RESULT_OK && data != null) {
                String info = data.getStringExtra("info");
                edit_userinfo_tv_sign.setText(info);
                //上传数据到服务器  
                upLoadUserData();
            }

            // Returns early so the image branches below never see the sign request code.
            return;
        }

        // An album pick is not uploaded directly. Its URI goes to cropPic, whose result arrives
        // later under REQUEST_CODE_CROP_PIC.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {

            if (resultCode == RESULT_OK && data != null) {
                Uri uri_pic = data.getData();
                cropPic(uri_pic);
            }

        } else if ((requestCode == REQUEST_CODE_CROP_PIC || requestCode == REQUEST_CODE_CAPTURE_CAMEIA) && resultCode == RESULT_OK) {
            // Crop and camera results both carry the bitmap in the "data" extra, which is why the
            // two codes share this branch.
            Bitmap bmap = (Bitmap) data.getParcelableExtra("data"); // 剪切后的图片或相机拍的照片  
            edit_userinfo_iv_headpic.setImageBitmap(bmap);
            // The bitmap must first become a file on disk, because uploadPic sends a File.
            file = bitmap2File(bmap);
            uploadPic(file);
        }

    }

    /**
     * insertImage stores the bitmap in the media store and returns its content URI as a string.
     * uri2File then looks up the file path behind that URI.
     */
    public File bitmap2File(Bitmap bitmap) {

        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "headpic", null));
        System.out.println(uri.getPath());
        return uri2File(uri);
    }

    /**
     * The returned File wraps the path found by uri2path.
     */
    public File uri2File(Uri uri) {

        File file = null;
        String path = uri2path(uri);
        file = new File(path);
        return file;

    }


    /**
     * Queries the media store's DATA column for the URI and returns the path in the first row, or
     * null when the cursor has no rows.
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
     * Asks a crop activity for a square crop (aspect 1:1) scaled to 150 by 150 pixels.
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
        // return-data makes the cropped bitmap come back inline in the result's "data" extra,
        // which onActivityResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_PIC);
    }


    /**
     * Posts op=edit with all four profile values. The local database is updated only after the
     * server replies with code 1, so a failed or rejected edit leaves the stored record unchanged
     * while the screen still shows the edited values.
     */
    private void saveInfo2Server(final String birthday, final String name, final String sex, final String sign) {
        RequestParams params = new RequestParams();
        params.add("op", "edit");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("birthday", birthday);
        params.add("name", name);
        params.add("sex", sex);
        params.add("sign", sign);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The application context is used for the request, so the request does not hold on to this
        // activity.
        asyncHttpClient.post(getApplicationContext(), "https://api.userservice.example/user.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                JSONObject jsonObject;
                String content = new String(arg2);
                System.out.println(content);
                try {
                    jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    // Any code other than 1 is ignored without telling the user; only a network
                    // failure shows a toast.
                    if (code == 1) {
                        Log.e("edituserInfoActivity", "upload_success");
                        saveInfo2DB(birthday, name, sex, sign);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                ToastUtils.showMsg(EditUserInfoActivity.this, getString(R.string.netWorkError));
            }

            @Override
            public void onStart() {

                super.onStart();
            }
        });
    }

    /**
     * sex arrives as text from upLoadUserData and is parsed back to an int. The avatar is not
     * touched here, since uploadPic saves it separately.
     */
    private void saveInfo2DB(String birthday, String name, String sex, String sign) {
        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        userInfo.setSex(Integer.parseInt(sex));
        userInfo.setBirthday(birthday);
        userInfo.setSign(sign);
        userInfo.setName(name);
        dbHelper.addto_UserInfoTable_forOne(userInfo);

    }

    /**
     * Unregistering matches the register call in initView; it must happen before the activity is
     * gone so EventBus stops sending it notices.
     */
    @Override
    protected void onDestroy() {
        //注销EventBus  
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the current name, birthday and signature from the screen and the sex field, so every
     * single edit resends the whole profile.
     */
    private void upLoadUserData() {
        String birthday = edit_userinfo_tv_birthday.getText().toString();
        String name = edit_userinfo_ed_name.getText().toString();
        String sign = edit_userinfo_tv_sign.getText().toString();
        // Converts the int to text, e.g. 2 becomes "2", because the request takes string
        // parameters.
        String str_sex = sex + "";
        saveInfo2Server(birthday, name, str_sex, sign);


    }

    //处理EventBus  
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        // A logout notice closes this screen.
        if (eventBusNotice.getNoticeType().equals("logout")) {
            finish();
        } else if (eventBusNotice.getNoticeType().equals("confict")) {
            // A conflict notice opens MainActivity_ and leaves this screen open.
            Intent intent = new Intent(this, MainActivity_.class);
            startActivity(intent);

        }
    }

    /**
     * Posts op=upload_avatar with the file attached and shows a progress dialog while the request
     * runs. On code 1 the avatar URL from the reply is saved to the local record.
     */
    public void uploadPic(File file) {
        RequestParams params = new RequestParams();
        params.add("op", "upload_avatar");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());

        try {
            // If the file cannot be found, the exception is only printed and the request is still
            // sent without the avatar.
            params.put("avatar", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(getApplicationContext(), "https://api.userservice.example/user.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String content = new String(arg2);
                System.out.println(content);
                JSONObject jsonObject;
                // The dialog shown in onStart is hidden before parsing, so it closes even when the
                // reply is not valid JSON.
                hideProgressDialog();
                try {
                    jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {

                        // The image view already shows the new bitmap, so only the stored record
                        // is updated with the returned URL.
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
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                hideProgressDialog();
                ToastUtils.showMsg(EditUserInfoActivity.this, R.string.netWorkError);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("数据更新中...");
            }
        });

    }

}
