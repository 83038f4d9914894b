/*
 * Hosts a two-page notification screen, a chat page and a follow page, in a ViewPager with a
 * sliding cursor image under the two tabs and a badge on the follow tab. initView builds the pager
 * and the cursor, and the page listener and tab clicks move the cursor and clear the follow badge.
 * While the view exists, the fragment listens on the default EventBus for follow and chat update
 * events. It posts matching tip events back on the bus so the main screen's tab markers follow the
 * counts.
 */
package com.wellaren.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_badge_decrement;
import com.wellaren.eventbusBean.EventBus_chartInfoUpdate;
import com.wellaren.eventbusBean.EventBus_followInfoUpdate;
import com.wellaren.eventbusBean.EventBus_main_chat_tip;
import com.wellaren.eventbusBean.EventBus_main_follow_tip;
import com.wellaren.widget.BadgeView;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Fragment_notify extends BaseFragment implements View.OnClickListener{

	/**
	 * Badge drawn over tv_follow; it is created at the end of initView, so the event handlers and
	 * clicks that use it depend on the view having been built first.
	 */
	BadgeView bv_follow;
	private TextView tv_chart;
	private ImageView iv_actionbar_back;
	private ImageView iv_actionbar_right;
	private ImageView iv_selectBar;
	private ViewPager vp;
	private RelativeLayout rl_chart,rl_follow;
	private TextView tv_title,tv_follow;
	/**
	 * Page order matters: index 0 is chat and index 1 is follow, matching the switch cases in
	 * onPageSelected and onClick.
	 */
	private ArrayList<Fragment> list_fragments = new ArrayList<>();
	/**
	 * Width in pixels of the scaled cursor bitmap, filled in by initCursorPos.
	 */
	private int bmpw = 0;
	private int offset = 0	;
	private int currIndex = 0;
	private int screenW;
	
	/**
	 * Running chat unread total: replaced by each chat update event and reduced by each decrement
	 * event, so it can drop below zero when decrements outnumber it.
	 */
	private int total_unReadNumber = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notify, null);
		initView(view);

		// Registration is paired with the unregister in onDestroyView, so the onEventMainThread
		// handlers only run while the views they touch exist.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void initView(View view) {
		iv_actionbar_back = (ImageView)view.findViewById(R.id.actionbar_iv_leftBtn);
		iv_actionbar_right = (ImageView)view.findViewById(R.id.actionbar_iv_rightBtn);
		iv_selectBar = (ImageView)view.findViewById(R.id.activity_notify_iv_bar);
		vp = (ViewPager)view.findViewById(R.id.activity_notify_vp);
		tv_title = (TextView)view.findViewById(R.id.actionbar_tv_title);
		tv_chart = (TextView)view.findViewById(R.id.fragment_notify_tv_chart);
		tv_follow = (TextView)view.findViewById(R.id.fragment_notify_tv_follow);
		rl_chart = (RelativeLayout)view.findViewById(R.id.fragment_notify_rl_chart);
		rl_follow = (RelativeLayout)view.findViewById(R.id.fragment_notify_rl_follow);

		rl_chart.setOnClickListener(this);
		rl_follow.setOnClickListener(this);
		tv_title.setText(getString(R.string.str_notfity));
		iv_actionbar_back.setVisibility(View.GONE);
		iv_actionbar_right.setVisibility(View.GONE);

		// Clearing first keeps the list at exactly two pages when the view is recreated, since the
		// list is a field that outlives the view.
		list_fragments.clear();
		list_fragments.add(new Fragment_chat());
		list_fragments.add(new Fragment_follow());

		// A limit of 2 keeps both child pages alive, so switching tabs never recreates them.
		vp.setOffscreenPageLimit(2);
		vp.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list_fragments));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new MyPageChangeListener());

		// Must run after iv_selectBar is found, because it sets that view's bitmap and matrix.
		initCursorPos();

		bv_follow = new BadgeView(getActivity(), tv_follow);
	}

	/**
	 * Sizes the cursor to half the screen and computes the slot offsets. Example: screenW 1080
	 * gives a bitmap about 540 wide, offset (540 - 540) / 2 = 0, one = 540 and two = 1080.
	 */
	public void initCursorPos(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huangnanniu_2x);
		Bitmap newBitmap = resizedBitmap(bitmap,screenW, 2);
		iv_selectBar.setImageBitmap(newBitmap);
		bmpw = newBitmap.getWidth();
		// offset centres the cursor inside its half; it is zero when the bitmap fills the half
		// exactly.
		offset = (screenW / 2 - bmpw) / 2;

		// one is the distance from the left edge of slot 0 to the left edge of slot 1; it is the
		// end point of the slide to page 1.
		one = offset * 2 + bmpw;
		two = one * 2;

		Matrix matrix = new Matrix();
		// Places the cursor under the first tab before any page change.
		matrix.postTranslate(offset, 0);
		iv_selectBar.setImageMatrix(matrix);

	}

	/**
	 * Scales the source to screenW / tv_count wide and a fixed 15 px high. Example: a 200x10
	 * source with screenW 1080 and tv_count 2 scales by 2.7 and 1.5 to about 540x15.
	 */
	public Bitmap resizedBitmap(Bitmap bitmap, int screenW, int tv_count) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = screenW / tv_count;
		int newHeight = 15;
		float scaleWidth = newWidth / (float) width;
		float scaleHeight = newHeight / (float) height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		return resizedBitmap;
	}

	/**
	 * Set in initCursorPos; read when animating the cursor.
	 */
	int two,one;

	class MyPageChangeListener implements ViewPager.OnPageChangeListener{   
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 slides the cursor back from one to 0, and page 1 slides it from offset to
			// one. Any other index leaves animation null, so nothing is started.
			Animation animation = null;
			switch (arg0) { 
			case 0:   
				animation = new TranslateAnimation(one, 0, 0, 0);   
				break;   
			case 1:   
				animation = new TranslateAnimation(offset, one, 0, 0); 
				// Opening the follow page clears its badge and asks listeners to reload the follow
				// list.
				bv_follow.hide();
				EventBus.getDefault().post(new EventBusNotice(EventBusNotice.REFRESH_FOLLOW_LIST));
				break;   

			default:   
				break;   
			}   

			currIndex = arg0;   
			if(null != animation){  
				animation.setFillAfter(true);// True:图片停在动画结束位置   
				animation.setDuration(300);   
				iv_selectBar.startAnimation(animation);   
			} 
		}   
	}

	/**
	 * 设置关注消息提示
	 * @param followNumber
	 */
	public void setFollowBadge(int followNumber){
		// A zero count leaves the badge as it is; it does not hide it.
		if(followNumber != 0){	
			bv_follow.setText(""+followNumber);
			bv_follow.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Selecting a different page here also fires onPageSelected, which plays the cursor
		// animation.
		switch (v.getId()) {
		case R.id.fragment_notify_rl_chart:
			vp.setCurrentItem(0);
			break;
		case R.id.fragment_notify_rl_follow:
			vp.setCurrentItem(1);
			// Besides hiding the badge, this resets its text and clears the main screen's follow
			// tip.
			bv_follow.setText("0");
			bv_follow.hide();
			EventBus.getDefault().post(new EventBus_main_follow_tip(false));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregister here so that no events reach views that have been destroyed.
		EventBus.getDefault().unregister(this);
	}

	
	//更新关注的信息
	public void onEventMainThread(EventBus_followInfoUpdate bus_followInfoUpdate){
		// The badge is only updated for a non-zero count, while the main tip is switched on or off
		// for every count.
		int followNumber = bus_followInfoUpdate.getFollowNum();
		setFollowBadge(followNumber);
		// 更改MainActivity的关注标签提示
		if(followNumber == 0){
			EventBus.getDefault().post(new EventBus_main_follow_tip(false));
		}
		else{
			EventBus.getDefault().post(new EventBus_main_follow_tip(true));
		}
	}

	// 更新聊天的信息
	public void onEventMainThread(EventBus_chartInfoUpdate eventBus_chartInfoUpdate){
		// The whole chat total is replaced, not added to, so later decrement events count down
		// from this value.
		total_unReadNumber = eventBus_chartInfoUpdate.getFollowNum();
		// 更改MainActivity的聊天标签提示
		if(total_unReadNumber <= 0){
			EventBus.getDefault().post(new EventBus_main_chat_tip(false));
		}
		else{
			EventBus.getDefault().post(new EventBus_main_chat_tip(true));
		}
	}

	// chartFragment聊天中减号
	public void onEventMainThread(EventBus_badge_decrement eventBus_badge_decrement){
		// Example: a total of 3 and a decrement of 5 give -2, which the check below treats the
		// same as zero.
		int number = eventBus_badge_decrement.getNumber();
		total_unReadNumber = total_unReadNumber - number;
		// 更改MainActivity的聊天标签提示
		if(total_unReadNumber <= 0){
			EventBus.getDefault().post(new EventBus_main_chat_tip(false));
		}
		else{
			EventBus.getDefault().post(new EventBus_main_chat_tip(true));
		}
	}
}
