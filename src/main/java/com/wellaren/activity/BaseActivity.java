/*
 * A base activity that runs the shared setup in a fixed order inside onCreate. It clears saved
 * fragment state, caches the screen size once, sets the window features, optionally registers with
 * EventBus, obtains the DBHelper and progress dialog, then inflates getLayoutId() and calls
 * initView(). Subclasses provide the layout, the view setup and whether they use EventBus.
 * EventBus registration is matched with unregistration in onDestroy, and analytics sessions follow
 * onResume and onPause. It also offers helpers for the progress dialog, closing the keyboard,
 * parsing user JSON and caching user nicknames and avatars.
 */
package com.wellaren.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.wellaren.database.DBHelper;
import com.wellaren.database.UserInfo;
import com.wellaren.database.User_Id_Nick_Headimg;
import com.wellaren.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity
{
    public DBHelper dbHelper;
    /**
     * 声明全局UIL
     */
    protected final ImageLoader imageLoader = ImageLoader.getInstance();
    ProgressDialog progressDialog;
    /**
     * The key that the support library uses to store fragment state in the saved Bundle.
     */
    static final String FRAGMENTS_TAG = "android:support:fragments";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setting that entry to null before super.onCreate stops the support library from
        // restoring old fragments, so each activity rebuilds its fragments from scratch.
        if (savedInstanceState != null)
        {
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);

        // The screen size is measured only once per process, by whichever activity is created
        // first, and every later activity reuses Constants.screenWidth and screenHeight.
        if (Constants.screenWidth <= 0)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Constants.screenWidth = dm.widthPixels;
            Constants.screenHeight = dm.heightPixels;
        }

        // Window features have to be requested before setContentView, which is why these steps run
        // before the layout is inflated below.
        if (this.isFullScreen())
        {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        }

        if (ishideSystemActionBar())
        {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (hasEventBus())
        {
            // Subscribers must declare onEventMainThread methods such as those in the subclasses.
            // The matching unregister is in onDestroy, which prevents a destroyed activity from
            // being kept alive.
            EventBus.getDefault().register(this);
        }
        /**
         * 获取dbhelper实例
         */
        dbHelper = DBHelper.getInstance(getApplicationContext());

        progressDialog = new ProgressDialog(this, R.style.DialogStyle);

        // The layout must be set before initView, because subclasses find their views in initView.
        setContentView(getLayoutId());
        initView();

    }

    public boolean isFullScreen()
    {
        return false;
    }

    public boolean ishideSystemActionBar()
    {
        return true;
    }

    abstract boolean hasEventBus();

    abstract int getLayoutId();

    abstract void initView();

    /**
     * Uses the field's window token to hide the keyboard and then clears the focus. A null field
     * does nothing.
     */
    protected void closeKeyBoard(TextView editText)
    {
        if (editText != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editText.clearFocus();
            }
        }
    }

    protected void showProgressDialog(String msg)
    {
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * -1 means no message, so nothing is shown and the dialog's state stays as it was.
     */
    protected void showProgressDialog(int msg)
    {
        if (msg != -1)
        {
            progressDialog.setMessage(getString(msg));
            progressDialog.show();
        }
    }

    /**
     * The dismiss is skipped once the activity is finishing, so callbacks that arrive after
     * finish() do not touch the dialog.
     */
    protected void hideProgressDialog()
    {
        if (!this.isFinishing())
        {
        	progressDialog.dismiss();
        }
    }

    public DBHelper getDbHelper()
    {
        return dbHelper;
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
        if (hasEventBus())
            EventBus.getDefault().unregister(this);
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * @param json 用户信息的json
     * @return UserInfo（用户信息的bean）
     */
    public UserInfo getUserInfoBean(String json)
    {
        // If parsing fails, a UserInfo that is partly or completely unfilled is returned instead
        // of null. Keys that are missing become "" or 0 because of optString and optInt.
        UserInfo userInfo = new UserInfo();
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            userInfo.setAvatar(jsonObject.optString("avatar"));
            userInfo.setId(null);
            userInfo.setMember_type(jsonObject.optString("member_type"));
            userInfo.setName(jsonObject.optString("name"));
            userInfo.setToken(jsonObject.optString("token"));
            userInfo.setUserId(jsonObject.optString("id"));
            userInfo.setSex(jsonObject.optInt("sex"));
            userInfo.setMember_type(jsonObject.optString("member_type"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * 把用户的id、昵称和头像保存到本地数据库，已有记录时更新昵称和头像
     * @param uid
     * @param nick
     * @param img
     */
    protected void save_id_nick_img(String uid, String nick, String img)
    {
        // This lookup decides between update and insert. An existing record keeps its identity and
        // has only its nick and image replaced, so one uid never gets a second row here.
        User_Id_Nick_Headimg user_Id_Nick_Headimg = dbHelper.read_User_Id_Nick_Headimg(uid);
        if (user_Id_Nick_Headimg == null)
        {
            user_Id_Nick_Headimg = new User_Id_Nick_Headimg(null, uid, nick, img);
        }
        else
        {
            user_Id_Nick_Headimg.setNick(nick);
            user_Id_Nick_Headimg.setHeadImg(img);
        }
        dbHelper.addto_User_Id_Name_Headimg(user_Id_Nick_Headimg);
    }
}
