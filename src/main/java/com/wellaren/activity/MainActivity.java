/*
 * Main screen with four tabs: a ViewPager of fragments, and a bottom bar of icons and labels kept
 * in step by selectTab. After the views are built, initView closes the login screens, posts the
 * device location once the pager has laid out, logs into the chat service and starts push. Chat
 * and follow tips from EventBus set two flags that together drive the dot on the notify tab.
 * onDestroy removes the message receiver and the connection listener that loginChat registered.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.wellaren.BroadcastReceiver.EM_NewMessageBroadcastReceiver;
import com.wellaren.database.ApplicationInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_LocationInfo;
import com.wellaren.eventbusBean.EventBus_main_chat_tip;
import com.wellaren.eventbusBean.EventBus_main_follow_tip;
import com.wellaren.fragment.Fragment_MainPage;
import com.wellaren.fragment.Fragment_MyInfo;
import com.wellaren.fragment.Fragment_notify;
import com.wellaren.fragment.Fragment_search;
import com.wellaren.fragment.MyFragmentPagerAdapter;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 主界面：首页、附近、通知、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * 百度推送的 api key
     */
    private static final String PUSH_API_KEY = "wellaren";

    /**
     * Index i is tab i. The icon, text and fragment arrays must keep the same order and length,
     * since selectTab indexes them all together.
     */
    private static final int[] TAB_ICON_NORMAL = {R.drawable.ic_main_tab_home_normal,
            R.drawable.ic_main_tab_discover_normal, R.drawable.ic_main_tab_chat_normal,
            R.drawable.ic_main_tab_mine_normal};
    private static final int[] TAB_ICON_SELECT = {R.drawable.ic_main_tab_home_select,
            R.drawable.ic_main_tab_discover_select, R.drawable.ic_main_tab_chat_select,
            R.drawable.ic_main_tab_mine_select};

    private ViewPager mMain_vp_home;
    private ImageView[] tab_icons;
    private TextView[] tab_texts;
    private TextView mMain_tv_notify;

    private Fragment_MainPage fragment_mainPage;
    private EM_NewMessageBroadcastReceiver msgReceiver;
    private EMConnectionListener connectionListener;

    /**
     * Each flag holds one source of the notify dot. The dot shows while either one is true.
     */
    private boolean chat_tip, follow_tip;

    @Override
    int getLayoutId()
    {
        return R.layout.activity_main;
    }

    @Override
    boolean hasEventBus()
    {
        return true;
    }

    @Override
    void initView()
    {
        mMain_vp_home = (ViewPager) findViewById(R.id.main_vp_home);
        mMain_tv_notify = (TextView) findViewById(R.id.main_tv_notify);
        tab_icons = new ImageView[]{(ImageView) findViewById(R.id.main_iv_home),
                (ImageView) findViewById(R.id.main_iv_search),
                (ImageView) findViewById(R.id.main_iv_remind),
                (ImageView) findViewById(R.id.main_iv_my)};
        tab_texts = new TextView[]{(TextView) findViewById(R.id.main_tv_home),
                (TextView) findViewById(R.id.main_tv_nearby), mMain_tv_notify,
                (TextView) findViewById(R.id.main_tv_mine)};
        findViewById(R.id.main_ll_home).setOnClickListener(this);
        findViewById(R.id.main_ll_search).setOnClickListener(this);
        findViewById(R.id.main_ll_remind).setOnClickListener(this);
        findViewById(R.id.main_ll_my).setOnClickListener(this);

        fragment_mainPage = new Fragment_MainPage();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(fragment_mainPage);
        fragments.add(new Fragment_search());
        fragments.add(new Fragment_notify());
        fragments.add(new Fragment_MyInfo());
        // With 4 pages the limit is 3, so every fragment stays alive while the user switches tabs.
        mMain_vp_home.setOffscreenPageLimit(fragments.size() - 1);
        mMain_vp_home.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mMain_vp_home.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Swipes reach selectTab from here. Taps reach it from onClick.
                selectTab(position);
            }
        });
        // Page 0 starts out highlighted.
        selectTab(0);

        // 登录成功：关闭注册、登录界面
        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.LOGIN_SUCCESS));
        // 页面都建好后再发送位置，首页列表等待这个事件
        mMain_vp_home.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateLocation();
            }
        });
        loginChat();
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
    }

    private void selectTab(int position)
    {
        // Only the chosen tab gets the selected icon and the selected text state. The other three
        // are reset.
        for (int i = 0; i < tab_icons.length; i++)
        {
            tab_icons[i].setImageResource(i == position ? TAB_ICON_SELECT[i] : TAB_ICON_NORMAL[i]);
            tab_texts[i].setSelected(i == position);
        }
        // The pager is moved only when it is not already on that page, for example not when this
        // call comes from a swipe.
        if (mMain_vp_home.getCurrentItem() != position)
        {
            // false switches pages without a scroll animation.
            mMain_vp_home.setCurrentItem(position, false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_ll_home:
                selectTab(0);
                break;
            case R.id.main_ll_search:
                selectTab(1);
                break;
            case R.id.main_ll_remind:
                selectTab(2);
                break;
            case R.id.main_ll_my:
                selectTab(3);
                break;
        }
    }

    /**
     * 把设备的位置写入当前的 ApplicationInfo 记录，没有位置时状态为 0
     */
    private void updateLocation()
    {
        Location location = null;
        try
        {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only enabled providers are tried, in order. The first one with a last known fix
            // wins.
            for (String provider : locationManager.getProviders(true))
            {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                {
                    break;
                }
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        ApplicationInfo applicationInfo = dbHelper.read_ApplicationInfo_From_LastNote();
        // A missing fix or a missing ApplicationInfo row both post status 0 and save nothing.
        if (location == null || applicationInfo == null)
        {
            EventBus.getDefault().post(new EventBus_LocationInfo(0));
            return;
        }
        applicationInfo.setLongitude(location.getLongitude());
        applicationInfo.setLatitude(location.getLatitude());
        // The updated coordinates are saved back into the same last record before status 1 is
        // posted.
        dbHelper.addto_ApplicationInfo_forOne(applicationInfo);
        EventBus.getDefault().post(new EventBus_LocationInfo(1));
    }

    /**
     * 登录环信，注册新消息广播和账号冲突监听
     */
    private void loginChat()
    {
        msgReceiver = new EM_NewMessageBroadcastReceiver();
        // New messages reach EM_NewMessageBroadcastReceiver through the chat manager's broadcast
        // action. The receiver lives until onDestroy.
        registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
        connectionListener = new EMConnectionListener()
        {
            @Override
            public void onConnected()
            {
            }

            @Override
            public void onDisconnected(final int error)
            {
                // Only a connection conflict is acted on. Other disconnect errors are ignored.
                if (error == EMError.CONNECTION_CONFLICT)
                {
                    // The notice is posted on the UI thread. Both this activity and ChatActivity
                    // receive it in onEventMainThread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EventBus.getDefault().post(new EventBusNotice(EventBusNotice.CONFICT));
                        }
                    });
                }
            }
        };
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        // Login runs only when no chat session exists yet, with the stored user id and access
        // token.
        if (!EMChat.getInstance().isLoggedIn())
        {
            EMChatManager.getInstance().login(dbHelper.getUID(), dbHelper.getAccessToken(), new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    // Conversations are loaded before the list is asked to update, so it reads the
                    // loaded data.
                    EMChatManager.getInstance().loadAllConversations();
                    EventBus.getDefault().post(new EventBusNotice(EventBusNotice.UPDATE_CONVERSATIONLIST));
                }

                @Override
                public void onError(int code, String message)
                {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The pick result is used only when it was accepted and carries a Uri. It then goes to the
        // page fragment held in fragment_mainPage.
        if (requestCode == Fragment_MainPage.REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            fragment_mainPage.start2HomeReleaseActivity(data.getData());
        }
    }

    public void onEventMainThread(EventBusNotice eventBusNotice)
    {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT)
        {
            // Logout closes this screen too.
            finish();
        }
        else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT)
        {
            ToastUtils.showMsg(this, R.string.connect_conflict);
        }
    }

    public void onEventMainThread(EventBus_main_chat_tip tip)
    {
        chat_tip = tip.getStatus();
        showNotifyTip();
    }

    public void onEventMainThread(EventBus_main_follow_tip tip)
    {
        follow_tip = tip.getStatus();
        showNotifyTip();
    }

    /**
     * 通知标签上的提示点
     */
    private void showNotifyTip()
    {
        // The dot is the right-hand drawable of the notify label. Passing 0 removes it.
        mMain_tv_notify.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                chat_tip || follow_tip ? R.drawable.main_remind_tip_shape : 0, 0);
    }

    @Override
    protected void onDestroy()
    {
        // The receiver and the listener are removed before super.onDestroy, as loginChat added
        // them.
        unregisterReceiver(msgReceiver);
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }
}
