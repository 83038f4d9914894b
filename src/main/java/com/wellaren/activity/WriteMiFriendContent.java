/*
 * A screen for writing and publishing a post, with an optional "#topic#" tag, one picture and an
 * anonymous flag. bindViews and initView2 wire the views; a TextWatcher then calls setMessageColor
 * on each edit to colour the text between the first and last '#'. The picture button opens a popup
 * that starts a camera or album intent. onActivityResult passes the resulting URI to
 * upLoadPic2Server, which stores the server's reply in picURL. The action-bar release text calls
 * sendMessage2Server, which sends the text, message_type and picURL.real_img (when set), posts two
 * EventBus notices and finishes the screen.
 */
package com.wellaren.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.BitmapUtils;
import com.wellaren.widget.popupwindow.PopupWindow_PickPic;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * initView, getLayoutId and hasEventBus override hooks of BaseActionBarActivity; dbHelper,
 * showProgressDialog, hideProgressDialog, closeKeyBoard and the action-bar setters come from that
 * base class.
 */
public class WriteMiFriendContent extends BaseActionBarActivity implements View.OnClickListener {

    private RelativeLayout mActivity_write_mifriend_content_rl;

    private LinearLayout mWrite_mifriend_content_ll_content;
    private EditText mWrite_mifriend_content_ed_content;
    private RelativeLayout mWrite_mifriend_content_rl_content;
    private ImageView mWrite_mifriend_content_iv_content;

    private CheckBox mWrite_mifriend_content_cb;

    private ImageView mWrite_mifriend_content_iv_pic;
    private ImageView mWrite_mifriend_content_iv_tag;

    /**
     * These values are sent as the "state" request parameter; the checkbox listener switches
     * message_type between them.
     */
    private final int TYPE_NORMAL = 1;
    private final int TYPE_ANONYMOUS = 2;
    /**
     * onActivityResult uses these request codes to tell a camera result from an album pick.
     */
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 0;
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    private TextView mItem_tv_ok;
    private TextView mItem_tv_cancel;
    private EditText mItem_ed_input;

    /**
     * Set to true just before setMessageColor calls setText, so the afterTextChanged that setText
     * triggers skips recolouring and clears the flag; without it each recolour would fire another
     * recolour.
     */
    public boolean text_change_flag = false;
    /**
     * Records whether the last pass coloured a tag, so the next pass that finds no valid tag knows
     * to lay a black span from the first '#'.
     */
    public boolean has_flag_text = false;
    private String img_path = null;

    /**
     * Starts as normal, matching the checkbox that initView2 unchecks.
     */
    private int message_type = TYPE_NORMAL;

    /**
     * Both fields start null and are replaced by the parsed upload reply; sendMessage2Server adds
     * the img parameter only when real_img is non-null.
     */
    private PicURL picURL = new PicURL();

    /**
     * Gson fills these fields by name from the "data" object of the upload reply; this class reads
     * real_img when posting.
     */
    class PicURL {
        String img;
        String real_img;
    }

    /**
     * Kept as a field so the item listener built in PickPicTopWindow can dismiss it; a new popup
     * is created on every open.
     */
    PopupWindow_PickPic popupWindow;

    @Override
    void initView() {
        // The base setup runs first, then bindViews, because initView2 uses the views that
        // bindViews finds.
        super.initView();

        bindViews();
        initView2();

    }

    private void bindViews() {

        // findViewById
        mActivity_write_mifriend_content_rl = (RelativeLayout) findViewById(R.id.activity_write_mifriend_content_rl);

        mWrite_mifriend_content_ll_content = (LinearLayout) findViewById(R.id.write_mifriend_content_ll_content);
        mWrite_mifriend_content_ed_content = (EditText) findViewById(R.id.write_mifriend_content_ed_content);
        mWrite_mifriend_content_rl_content = (RelativeLayout) findViewById(R.id.write_mifriend_content_rl_content);
        mWrite_mifriend_content_iv_content = (ImageView) findViewById(R.id.write_mifriend_content_iv_content);

        mWrite_mifriend_content_cb = (CheckBox) findViewById(R.id.write_mifriend_content_cb);

        mWrite_mifriend_content_iv_pic = (ImageView) findViewById(R.id.write_mifriend_content_iv_pic);
        mWrite_mifriend_content_iv_tag = (ImageView) findViewById(R.id.write_mifriend_content_iv_tag);

        // setViews
        mWrite_mifriend_content_iv_pic.setOnClickListener(this);

        mWrite_mifriend_content_ll_content.setOnClickListener(this);
        mWrite_mifriend_content_iv_tag.setOnClickListener(this);
    }

    public void initView2() {
        setActionBar_Title(R.string.string_mifriend_actionbarTitle);
        // Unchecked before the listener is attached, so no callback fires and message_type stays
        // TYPE_NORMAL.
        mWrite_mifriend_content_cb.setChecked(false);
        mWrite_mifriend_content_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    message_type = TYPE_ANONYMOUS;
                } else {
                    message_type = TYPE_NORMAL;

                }
            }
        });

        // This right-hand text acts as the release button and is handled in
        // onActionbar_RightText_Click.
        setActionBar_RightText(R.string.string_mifriend_release);

        mWrite_mifriend_content_ed_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A user edit recolours the text; the edit caused by setMessageColor's own setText
                // only resets the flag.
                if (!text_change_flag) {
                    Log.e("afterTextChanged", "setMessageColor");
                    setMessageColor();
                } else {
                    Log.e("afterTextChanged", "Not setMessageColor");
                    text_change_flag = false;
                }
            }
        });

    }

    @Override
    protected void onActionbar_RightText_Click(View v) {
        super.onActionbar_RightText_Click(v);
        // 点击发送按钮
        String content = mWrite_mifriend_content_ed_content.getText().toString();
        // Empty text posts nothing and shows no message. If the picture upload has not finished,
        // picURL.real_img is still null and the post goes without an image.
        if (!TextUtils.isEmpty(content)) {
            sendMessage2Server(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_mifriend_content_ll_content:
                mWrite_mifriend_content_ll_content();
                break;
            case R.id.write_mifriend_content_iv_pic:
                mWrite_mifriend_content_iv_pic();
                break;
            case R.id.write_mifriend_content_iv_tag:
                mWrite_mifriend_content_iv_tag();
                break;

            default:
                break;
        }
    }

    public void mWrite_mifriend_content_iv_pic() {
        // Hides the keyboard before the picker popup opens at the bottom of the screen.
        closeKeyBoard(mWrite_mifriend_content_ed_content);
        PickPicTopWindow();

    }

    public void mWrite_mifriend_content_ll_content() {
        // A tap anywhere in the content container makes the EditText focusable, gives it focus and
        // opens the soft keyboard.
        mWrite_mifriend_content_ed_content.setFocusable(true);
        mWrite_mifriend_content_ed_content.setFocusableInTouchMode(true);
        mWrite_mifriend_content_ed_content.requestFocus();
        openKeyBoard();

    }

    private void openKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) mWrite_mifriend_content_ed_content
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the EditText with no extra flags.
        inputManager.showSoftInput(mWrite_mifriend_content_ed_content, 0);
    }

    /**
     * Shows a dialog with a single input. On confirm, the input is wrapped as "#text# " and
     * inserted at the start of the post, and the cursor moves to the end. For example, "sports" on
     * "hello" gives "#sports# hello". The insert fires the TextWatcher, which colours positions
     * 0–7. An empty input gives "## ", where the '#' signs are adjacent and stay uncoloured.
     */
    public void mWrite_mifriend_content_iv_tag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_sendmifriend_tag, null);
        final EditText item_ed_input = (EditText) view.findViewById(R.id.item_ed_input);
        builder.setTitle(R.string.string_write_mifriend_tag);
        builder.setView(view);
        builder.setPositiveButton(R.string.string_write_mifriend_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String flagString = "#" + item_ed_input.getText().toString() + "# ";
                        item_ed_input.getText().toString();
                        mWrite_mifriend_content_ed_content.getText().insert(0, flagString);
                        mWrite_mifriend_content_ed_content.setSelection(mWrite_mifriend_content_ed_content
                                .getText().toString().length());
                    }
                });
        builder.setNegativeButton(R.string.string_write_mifriend_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a listener that, when flagString is non-null, turns the whole EditText
     * comment_flag_color and replaces its text with "#" + flagString + "#".
     */
    private DialogInterface.OnClickListener getDialogPositiveBtnDeal(final String flagString) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flagString != null) {
                    Log.e("WriteMiFriendContent", "flagString:" + flagString);
                    // 将“#话题#”显示出来
                    mWrite_mifriend_content_ed_content.setTextColor(getResources().getColor(
                            R.color.comment_flag_color));
                    mWrite_mifriend_content_ed_content.setText("#" + flagString + "#");
                }
            }
        };

        return listener;
    }

    /**
     * 给话题设置颜色
     */
    private void setMessageColor() {
        // The SpannableString is rebuilt from plain text, so earlier colour spans are dropped and
        // each pass colours from scratch.
        String message = mWrite_mifriend_content_ed_content.getText().toString();
        if (message != null) {
            int first_tag_position = message.indexOf("#");
            int last_tag_position = message.lastIndexOf("#");
            SpannableString ss = new SpannableString(message);
            // Example: "hi #a# yo" has first = 3 and last = 5, so characters 3 to 5 ("#a#") are
            // coloured; the end is last + 1 because setSpan's end is exclusive.
            if (anaylseFlag(first_tag_position, last_tag_position)) {
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.comment_flag_color)), first_tag_position, last_tag_position + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                has_flag_text = true;
            } else {

                if (has_flag_text) {
                    // 没有“#”时无需恢复颜色
                    if (first_tag_position != -1) {
                        // Runs on the pass after a tag stops being valid, for example when one '#'
                        // of "#a#" is deleted, painting black from the remaining '#' to the end.
                        ss.setSpan(new ForegroundColorSpan(Color.BLACK), first_tag_position, message.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    has_flag_text = false;
                }

            }
            // setText moves the cursor, so the position is saved first and restored afterwards;
            // text_change_flag is raised so the resulting watcher call does not recurse.
            int selection = mWrite_mifriend_content_ed_content.getSelectionStart();
            text_change_flag = true;
            mWrite_mifriend_content_ed_content.setText(ss);
            mWrite_mifriend_content_ed_content.setSelection(selection);
            Log.e("WriteMiFriendContent", "first_tag_position:" + first_tag_position);
            Log.e("WriteMiFriendContent", "last_tag_position:" + last_tag_position);
        }
    }

    // 分析话题内容
    private boolean anaylseFlag(int first_tag_position, int last_tag_position) {
        if (first_tag_position != -1 && last_tag_position != -1
                && last_tag_position != first_tag_position) {
            if (last_tag_position - first_tag_position >= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the image cannot be read; both exceptions are printed and not rethrown.
     */
    private Bitmap uri2Bitmap(Uri bitmapUri) {
        ContentResolver resolver = WriteMiFriendContent.this.getContentResolver();
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(resolver, bitmapUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void upLoadPic2Server(Uri bitmapUri, Context context) {
        // A null URI is ignored, so a pick that returns no data uploads nothing.
        if (bitmapUri != null) {
            Bitmap bitmap = uri2Bitmap(bitmapUri);
            RequestParams requestParams = new RequestParams();
            // The form carries op=pub_img, the user id and token, and the bitmap written to a file
            // by BitmapUtils.bitmap2File as the "img" part.
            requestParams.add("op", "pub_img");
            requestParams.add("id", WriteMiFriendContent.this.dbHelper.getUID());
            requestParams.add("token", WriteMiFriendContent.this.dbHelper.getAccessToken());
            try {
                requestParams.put("img",
                        BitmapUtils.bitmap2File(bitmap, WriteMiFriendContent.this));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The preview is shown from the local URI straight away, before the server answers.
            mWrite_mifriend_content_iv_content.setImageURI(bitmapUri);
            final ProgressBar progressBar = new ProgressBar(this);
            RelativeLayout.LayoutParams pb_rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pb_rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(pb_rl);
            // Each upload adds a new centred ProgressBar to the image container; the callbacks
            // only hide it, never remove it.
            mWrite_mifriend_content_rl_content.addView(progressBar);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(Constants.SERVER + "/message.php", requestParams,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String content = new String(responseBody);
                            Log.e("WriteMiFriendContent", content);
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(content);
                                // On code 1 the "data" object replaces picURL and the bar is
                                // hidden. Any other code leaves picURL as it was and the bar
                                // visible.
                                if (jsonObject.optInt("code") == 1) {
                                    Gson gson = new Gson();
                                    picURL = gson.fromJson(jsonObject.optString("data"),
                                            PicURL.class);
                                    progressBar.setVisibility(View.INVISIBLE);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // On a network failure the bar is hidden, a toast is shown and picURL
                            // keeps its previous value.
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(WriteMiFriendContent.this, R.string.netWorkError,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    private void sendMessage2Server(String content) {
        RequestParams params = new RequestParams();
        params.add("op", "add");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        // message_type is sent as a decimal string, "1" or "2".
        params.add("state", "" + message_type);
        // Location comes from dbHelper, so the post carries the stored longitude and latitude.
        params.add("longitude", dbHelper.getlongitude());
        params.add("latitude", dbHelper.getlatitude());
        if (picURL.real_img != null) {
            params.add("img", picURL.real_img);
        }
        params.add("content", content);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/message.php", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideProgressDialog();
                        String content = new String(responseBody);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(content);
                            // The progress dialog is hidden whatever the reply; only code 1 shows
                            // success, notifies and closes the screen, otherwise the text stays
                            // for another try.
                            if (jsonObject.optInt("code") == 1) {
                                Toast.makeText(WriteMiFriendContent.this,
                                        R.string.string_write_mifriend_release_success,
                                        Toast.LENGTH_SHORT).show();

                                // These two notices tell other screens to refresh the post list
                                // and the user's info.
                                EventBus.getDefault().post(
                                        new EventBusNotice(EventBusNotice.REFRESH_MIFRIENDLIST));
                                EventBus.getDefault().post(
                                        new EventBusNotice(EventBusNotice.MIFRIENDINFOCHANGE));

                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the progress dialog as the request starts; both result callbacks
                        // hide it.
                        showProgressDialog(R.string.string_release);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // Failure only hides the dialog; the user stays on the screen with their
                        // text.
                        hideProgressDialog();
                    }
                });
    }

    public void PickPicTopWindow() {
        // 实例化PopupWindow_PickPic
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.pickpic_tv_album:
                        selectPicFromAlbum();
                        popupWindow.dismiss();
                        break;
                    case R.id.pickpic_tv_camera:
                        takePhoto();

                        popupWindow.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };
        popupWindow = new PopupWindow_PickPic(WriteMiFriendContent.this, itemsOnClick);
        // 显示窗口
        popupWindow.showAtLocation(mActivity_write_mifriend_content_rl, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    public void takePhoto() {
        // No output URI is supplied, so the camera may return only a thumbnail bitmap under the
        // "data" extra; onActivityResult handles both that case and a returned URI.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
    }

    public void selectPicFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from external image storage, filtered to any image type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; a cancelled pick or capture normally returns null data, which is
        // skipped here.
        if (data != null) {

            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                Uri uri_pic = data.getData();
                upLoadPic2Server(uri_pic, WriteMiFriendContent.this);
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
                // Some camera apps return a content URI directly, which is uploaded as is;
                // otherwise the thumbnail in the extras is used.
                Uri uri = data.getData();
                if (uri == null) {
                    Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        // 缩略
                        Bitmap photo = (Bitmap) bundle.get("data");
                        // insertImage stores the thumbnail in the MediaStore and returns its URI
                        // as a string, giving upLoadPic2Server a URI it can read.
                        Uri uri_pic = Uri.parse(MediaStore.Images.Media.insertImage(
                                getContentResolver(), photo, null, null));
                        upLoadPic2Server(uri_pic, WriteMiFriendContent.this);
                    } else {// 出现异常
                        // A camera result with neither a URI nor extras is reported to the user
                        // with a long toast.
                        Toast.makeText(getApplicationContext(),
                                R.string.string_write_mifriend_take_photo_error, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    upLoadPic2Server(uri, WriteMiFriendContent.this);
                }

            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard when the screen closes, including after a successful post.
        closeKeyBoard(mWrite_mifriend_content_ed_content);
    }

    @Override
    boolean hasEventBus() {
        // Returns false; this class posts events through EventBus.getDefault() but has no
        // subscriber methods.
        return false;
    }

    @Override
    int getLayoutId() {
        // The layout that holds every view looked up in bindViews.
        return R.layout.activity_write_mifriend_content;
    }

}
