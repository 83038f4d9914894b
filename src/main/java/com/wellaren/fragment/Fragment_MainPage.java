/*
 * Hosts the home screen: a ViewPager with two child pages, rent listings and a friend feed, bound
 * to a tab strip, under an action bar. The left button opens a popup to post a house or write a
 * mood; the right button opens the listing filter or the tag screen, depending on the current
 * mode. EventBus events drive that mode and can jump to the friend page; registration in
 * onCreateView is paired with unregistering in onDestroyView. Posting a house first checks the
 * stored member type, sending unverified users to phone confirmation and verified ones to the
 * image picker.
 */
package com.wellaren.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaren.activity.ChooseActivity4Home;
import com.wellaren.activity.ConfirmPhoneActivity;
import com.wellaren.activity.ReleaseHomeActivity;
import com.wellaren.activity.TagActivity;
import com.wellaren.activity.WriteMiFriendContent;
import com.wellaren.database.UserInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_MainPage_Change;
import com.wellaren.utils.ToastUtils;
import com.wellaren.widget.CategoryTabStrip;
import com.wellaren.widget.popupwindow.PopupWindow_sendHouseOrFriend;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class Fragment_MainPage extends BaseFragment implements View.OnClickListener
{
	/**
	 * 选择图片相关
	 */
	public final static int REQUEST_CODE_PICK_IMAGE = 1;
	public final static String IMAGE_UNSPECIFIED = "image/*";
	public final static int REQUEST_CODE_CAPTURE_CAMEIA = 0;
	private ViewPager vp_homepage;

	private CategoryTabStrip categoryTabStrip;

	private View actionbar;

	private TextView actionbar_tv1;
	private LinearLayout actionbar_left;
	private LinearLayout actionbar_right;
	private ImageView iv_left_btn;
	private ImageView iv_right_btn;

	private String[] title_names;

	private List<Fragment> fragments;

	private final int Type_getRentHome = 0;
	private final int Type_getFriend = 1;

	private PopupWindow_sendHouseOrFriend sendHouseOrFriend;

	/**
	 * Chooses what the right button opens; starts in rent-listing mode to match page 0.
	 */
	private int rightBtn_type = Type_getRentHome;

	public Fragment_MainPage()
	{
		// Created once per fragment instance; onCreateView clears and refills it so a recreated
		// view does not duplicate pages.
		fragments = new LinkedList<Fragment>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Must stay paired with unregister in onDestroyView, because EventBus rejects a second
		// registration of the same subscriber.
		EventBus.getDefault().register(this);// 注册eventBus
		View view = inflater.inflate(R.layout.fragment_mainpage, null);
		
		vp_homepage = (ViewPager) view.findViewById(R.id.homePage_vp);
		actionbar = view.findViewById(R.id.actionbar);
		actionbar_right = (LinearLayout) view
				.findViewById(R.id.actionbar_ll_rightbtn);
		actionbar_left = (LinearLayout) view
				.findViewById(R.id.actionbar_ll_leftBtn);
		actionbar_tv1 = (TextView) view
				.findViewById(R.id.actionbar_tv_title);
		iv_right_btn = (ImageView) view
				.findViewById(R.id.actionbar_iv_rightBtn);
		iv_left_btn = (ImageView) view
				.findViewById(R.id.actionbar_iv_leftBtn);
		iv_left_btn.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_action_new_secret));

		categoryTabStrip = (CategoryTabStrip) view
				.findViewById(R.id.categorytabstrip);

		categoryTabStrip.setVisibility(View.VISIBLE);

		actionbar_tv1.setVisibility(View.GONE);
		actionbar_right.setOnClickListener(this);
		actionbar_left.setOnClickListener(this);

		fragments.clear();
		fragments.add(new Fragment_getRentHouse());
		fragments.add(new Fragment_getMiFriend());
		title_names = new String[]{getString(R.string.string_main_fragment_rentHouse),
				getString(R.string.string_main_fragment_mifriend)};

		// Child fragment manager, because the pages are nested inside this fragment.
		vp_homepage.setAdapter(new ViewPagerAdapter(getChildFragmentManager(),
				fragments, title_names));

		// Bind the tabs to the ViewPager
		categoryTabStrip.setViewPager(vp_homepage);
		// Sets the right-button icon and mode for page 0, which is selected next.
		setMode(0);
		vp_homepage.setCurrentItem(0);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only 0 and 1 change the mode; any other index leaves the icon and mode as they were.
	 */
	private void setMode(int index)
	{
		if (index == 0)
		{
			rightBtn_type = Type_getRentHome;
			iv_right_btn.setImageDrawable(getResources().getDrawable(
					R.drawable.shaixuan_2x));
		}else if(index==1)
		{
			rightBtn_type = Type_getFriend;
			iv_right_btn.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_mifriend_righticon));
		}
	}

	public void onEventMainThread(EventBusNotice eventBusNotice)
	{
		// A friend-list refresh notice brings the friend page forward, skipping the call when it
		// is already showing.
		if (eventBusNotice.getNoticeCode() == EventBusNotice.REFRESH_MIFRIENDLIST&&vp_homepage.getCurrentItem() != 1)
		{
			vp_homepage.setCurrentItem(1);
		}
	}
	/**
	 * The right button's mode changes only through this event; swiping pages here does not call
	 * setMode.
	 */
	public void onEventMainThread(EventBus_MainPage_Change eventBus_MainPage_Change){
		setMode(eventBus_MainPage_Change.getNo());
	}
	class ViewPagerAdapter extends FragmentPagerAdapter
	{
		List<Fragment> fragments;
		String[] title_name;

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments,
				String[] title_name)
		{
			super(fm);
			this.fragments = fragments;
			this.title_name = title_name;
		}

		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter calls this only when it has no existing fragment for the
			// position, so the list order fixes which page is which.
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return title_names[position];
		}
	}

	/**
	 * Builds a new popup on every left-button tap, dropped down under the action bar; each choice
	 * dismisses it after starting its screen.
	 */
	private void generatePopWindow()
	{
		View.OnClickListener itemsOnClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.popupwindow_send_house:// 发房
					send_house();
					sendHouseOrFriend.dismiss();
					break;
				case R.id.popupwindow_send_friend:// 写心情

					send_MiFriend();
					sendHouseOrFriend.dismiss();
					break;
				default:
					break;
				}
			}
		};

		sendHouseOrFriend = new PopupWindow_sendHouseOrFriend(getActivity(),
				itemsOnClick);
		// 显示窗口
		// 设置好参数之后再show
		sendHouseOrFriend.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		sendHouseOrFriend.showAsDropDown(actionbar);
	}

	/**
	 * 写心情
	 * 
	 */
	private void send_MiFriend()
	{
		Intent intent = new Intent(getActivity(), WriteMiFriendContent.class);
		startActivity(intent);
	}

	/**
	 * A null or "1" member type sends the user to phone confirmation first; "2" goes on to pick a
	 * picture; any other value does nothing.
	 */
	public void send_house()
	{
		UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper
				.getUID());
		if (userInfo.getMember_type() == null)
		{
			ToastUtils.showMsg(getActivity(),
					R.string.string_checkPhoneNumber_before_release);
			Intent intent = new Intent(getActivity(),
					ConfirmPhoneActivity.class);
			startActivity(intent);
		}
		else if (userInfo.getMember_type().equals("1"))
		{
			ToastUtils.showMsg(getActivity(),
					R.string.string_checkPhoneNumber_before_release);
			Intent intent = new Intent(getActivity(),
					ConfirmPhoneActivity.class);
			startActivity(intent);
		}
		else if (userInfo.getMember_type().equals("2"))
		{
			selectPicFromAlbum();
			Log.e("selectPicFromAlbum", "send_house");
		}

	}

	/**
	 * Opens the release screen with the chosen picture's URI as a string and mode 0.
	 */
	public void start2HomeReleaseActivity(Uri uri_pic)
	{
		Intent intent = new Intent(getActivity(), ReleaseHomeActivity.class);
		intent.putExtra("str_uri_headpic", uri_pic.toString());
		intent.putExtra("mode", 0);
		startActivity(intent);
	}

	public void selectPicFromAlbum()
	{
		Log.e("selectPicFromAlbum", "selectPicFromAlbum");
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		// Started on the activity rather than the fragment, so the result goes to the activity's
		// request-code handling.
		getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.actionbar_ll_rightbtn:
			if (rightBtn_type == Type_getFriend)
			{
				Intent intent = new Intent(getActivity(), TagActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(getActivity(),
						ChooseActivity4Home.class);
				startActivity(intent);
			}
			break;
		case R.id.actionbar_ll_leftBtn:
			generatePopWindow();
			break;
		// The title views select page 0 and page 1; the second case runs on into default, which
		// only breaks.
		case R.id.actionbar_tv_title:
			vp_homepage.setCurrentItem(0);

			break;
		case R.id.actionbar_tv_title2:
			vp_homepage.setCurrentItem(1);
			default:
			break;
		}
	}
}
