/*
 * Lets a newly signed-up user choose a head picture and upload it. The flow is: pick from the
 * album, crop to a square, save the bitmap to a file, post it to the server. A successful reply
 * stores the returned avatar URL in the user record and opens MainActivity. The file field links
 * the crop result to the upload and stays null until a crop succeeds.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.database.UserInfo;
import com.wellaren.utils.BitmapUtils;
import com.wellaren.utils.Constants;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the phone sign-up: pick a head picture from the album, crop it, upload it
 * (user.php op=upload_avatar, as EditUserInfoActivity does), store the avatar and go on to
 * MainActivity.
 */
public class Upload_HeadPic extends BaseActivity implements View.OnClickListener {
    /**
     * The request codes tell the two results apart in onActivityResult: a pick result leads to
     * cropping, a crop result to the saved file.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    public static final int REQUEST_CODE_CROP_PIC = 2;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private ImageView mUpload_headpic_iv_add;
    private Button mUpload_headpic_btn_ok;
    /**
     * Null until a cropped bitmap has been written to a file, so the OK button can tell whether a
     * picture exists.
     */
    File file = null;

    @Override
    void initView() {
        mUpload_headpic_iv_add = (ImageView) findViewById(R.id.upload_headpic_iv_add);
        mUpload_headpic_btn_ok = (Button) findViewById(R.id.upload_headpic_btn_ok);
        mUpload_headpic_iv_add.setOnClickListener(this);
        mUpload_headpic_btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_headpic_iv_add:
                selectPicFromAlbum();
                break;
            case R.id.upload_headpic_btn_ok:
                // Without a picture yet, the button picks one first.
                if (file == null) {
                    selectPicFromAlbum();
                } else {
                    uploadPic(file);
                }
                break;
        }
    }

    public void selectPicFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    public void cropPic(Uri uri_pic) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri_pic, "image/*");
        // A 1:1 aspect with a 150 by 150 output gives a small square bitmap. return-data asks for
        // the bitmap in the "data" extra that onActivityResult reads.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing, so file keeps its previous value.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // The picked image goes straight on to the crop screen.
            cropPic(data.getData());
        } else if (requestCode == REQUEST_CODE_CROP_PIC) {
            Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
            if (bmap == null) {
                return;
            }
            try {
                // The preview is set only after the bitmap is written to a file. If writing fails,
                // the preview and file keep their old values.
                file = BitmapUtils.bitmap2File(bmap, this);
                mUpload_headpic_iv_add.setImageBitmap(bmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadPic(File file) {
        RequestParams params = new RequestParams();
        // The request carries op, the user id, the access token and the avatar file, taken from
        // the stored login.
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
                    // Code 1 means success. Any other code shows an error toast and keeps this
                    // screen open.
                    if (jsonObject.optInt("code") == 1) {
                        String pic_url = jsonObject.optString("avatar");
                        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
                        // The returned URL is written into the current user's record before
                        // MainActivity opens.
                        userInfo.setAvatar(pic_url);
                        dbHelper.addto_UserInfoTable_forOne(userInfo);
                        startActivity(new Intent(Upload_HeadPic.this, MainActivity.class));
                        finish();
                    } else {
                        ToastUtils.showMsg(Upload_HeadPic.this, R.string.error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure hides the dialog and shows a toast, so the user can press OK
                // again.
                hideProgressDialog();
                ToastUtils.showMsg(Upload_HeadPic.this, R.string.netWorkError);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opens here and is hidden by both the success and failure
                // callbacks.
                showProgressDialog(R.string.string_update);
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_upload_headpic;
    }

    @Override
    boolean hasEventBus() {
        return false;
    }
}
