/*
 * Builds a two-tab notification screen: a ViewPager with a chat page and a follow page, tappable
 * headers, and a bar image that slides under the selected tab. Header taps and swipes both go
 * through the pager, whose listener moves the bar and, for the follow page, hides the badge and
 * posts a refresh notice. Between onCreateView and onDestroyView the fragment is registered with
 * EventBus. While registered, it turns follow-count and chat-unread events into badge changes and
 * true/false tip events for the main screen. A running unread total carries over between those
 * events.
 */
package com.example.fragment;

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

import com.example.bean.EventBusNotice;
import com.example.eventbusBean.EventBus_chartInfoUpdate;
import com.example.eventbusBean.EventBus_followInfoUpdate;
import com.example.eventbusBean.EventBus_main_chat_tip;
import com.example.eventbusBean.EventBus_main_follow_tip;
import com.example.widget.BadgeView;
import com.example.widget.EventBus_badge_decrement;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Fragment_notify extends BaseFragment implements View.OnClickListener
{
	private ImageView iv_selectBar;
	private ViewPager vp;
	private ImageView iv_actionbar_back;
	private ImageView iv_actionbar_right;
	private TextView tv_title;
	private TextView tv_chart;
	private TextView tv_follow;
	private RelativeLayout rl_chart;
	private RelativeLayout rl_follow;
	private ArrayList<Fragment> list_fragments = new ArrayList<Fragment>();
	
	private int bmpw = 0;// 横线图片宽度
	private int offset = 0;// 图片移动的偏移量

	private int currIndex = 0;// 当前页卡编号
	int one, two;
	private int screenW;// 屏幕宽度
	/**
	 * Unread chat count: each EventBus_chartInfoUpdate replaces it, each EventBus_badge_decrement
	 * subtracts from it, and any value at or below zero is reported as no tip.
	 */
	private int total_unReadNumber=0;
	
	/**
	 * Created at the end of initView, so the badge methods and handlers below rely on initView
	 * having run.
	 */
	BadgeView bv_follow;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.fragment_notify, null);
		initView(view);
		// Registration is needed for the onEventMainThread handlers below to receive events; the
		// matching unregister is in onDestroyView.
		EventBus.getDefault().register(this);
		return view;
	}

	public void initView(View view)
	{
		
		this.iv_actionbar_back = (ImageView) view.findViewById(R.id.actionbar_iv_back);
		this.iv_actionbar_right = (ImageView) view.findViewById(R.id.actionbar_iv_rightBtn);
		this.iv_selectBar = (ImageView) view.findViewById(R.id.activity_notify_iv_bar);
		this.vp = (ViewPager) view.findViewById(R.id.activity_notify_vp);
		this.tv_title = (TextView) view.findViewById(R.id.actionbar_tv_title);
		this.tv_chart = (TextView) view.findViewById(R.id.fragment_notify_tv_chart);
		this.tv_follow = (TextView) view.findViewById(R.id.fragment_notify_tv_follow);
		this.rl_chart = (RelativeLayout) view.findViewById(R.id.fragment_notify_rl_chart);
		this.rl_follow = (RelativeLayout) view.findViewById(R.id.fragment_notify_rl_follow);
		
		rl_chart.setOnClickListener(this);
		rl_follow.setOnClickListener(this);
		tv_title.setText(getString(R.string.str_notfity));
		iv_actionbar_back.setVisibility(View.GONE);
		iv_actionbar_right.setVisibility(View.GONE);
		// The list is a field that outlives the view, so clearing it stops a second onCreateView
		// from appending a second pair of pages.
		list_fragments.clear();
		list_fragments.add(new Fragment_chat_());
		list_fragments.add(new Fragment_follow());
		vp.setOffscreenPageLimit(2);
		vp.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),list_fragments));
		vp.setCurrentItem(0);// 设置当前页面显示为第一页
		// The listener is attached after the initial item is set, so that call produces no bar
		// animation.
		vp.setOnPageChangeListener(new MyPageChangeListener());// 注册监听器页面切换监听器
		initCursorPos();
		// 初始化Followbadge
		this.bv_follow = new BadgeView(getActivity(), tv_follow);

	}
	/**
	 * Sizes the bar to half the screen and derives its positions. Example with screenW 1080: the
	 * bar becomes about 540 px wide, offset = (540 - 540) / 2 = 0, and one = 0 * 2 + 540 = 540,
	 * the x of the second tab's slot.
	 */
	public void initCursorPos() 
	{
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.huangnanniu_2x);
		Bitmap newBitmap = resizedBitmap(bitmap, screenW, 2);
		iv_selectBar.setImageBitmap(newBitmap);// 设置动画图片
		bmpw = newBitmap.getWidth();// 获取图片宽度

		offset = (screenW / 2 - bmpw) / 2;// 横线的起始偏移量
		one = offset * 2 + bmpw;// 页卡1 -> 页卡2 偏移量
		two = one * 2;// 页卡1 -> 页卡3 偏移量

		// 模拟矩阵，设置操作方法。然后覆盖原图片属性的matrix。
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 设置动画图片的起始位置 (此处为 暂时的)
		iv_selectBar.setImageMatrix(matrix);// 设置动画(横线)
	}
	
	
	/**
	 * Stretches the bitmap to screenW / tv_count wide and a fixed 15 px tall, ignoring its aspect
	 * ratio. For example, 1080 / 2 gives 540; the source size only sets the two scale factors.
	 */
	public Bitmap resizedBitmap(Bitmap bitmap, int screenW, int tv_count) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int newWidth = screenW / tv_count;
		int newHeight = 15;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		return resizedBitmap;
	}
	/*重新设置bagde*/
	public void setFollowBadge(int followNumber){
		// A count of zero leaves the badge as it is; hiding happens only on a header tap or page
		// selection.
		if(followNumber!=0)
		{
			 bv_follow.setText(followNumber+"");
		     bv_follow.show();
		}
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.fragment_notify_rl_chart:
				vp.setCurrentItem(0);
				break;
			// Besides switching pages, this resets and hides the badge and clears the follow tip
			// on the main screen.
			case R.id.fragment_notify_rl_follow:
				vp.setCurrentItem(1);
			    bv_follow.setText("0");
		     	bv_follow.hide();
		     	EventBus.getDefault().post(new EventBus_main_follow_tip(false));// 去掉关注提示
				break;
			
		}
		
	}
	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		/**
		 * The start and end x depend only on the target page: page 0 slides from one to 0, page 1
		 * from offset to one. setFillAfter keeps the bar drawn at the end point, because the
		 * animation does not move the view itself.
		 */
		@Override
		public void onPageSelected(int position)
		{
			Animation animation = null;
			switch (position)
			{
			case 0:
				animation = new TranslateAnimation(one, 0, 0, 0);
			
				break;
			case 1:
				animation = new TranslateAnimation(offset, one, 0, 0);
				bv_follow.hide();
				// Posted on every selection of the follow page, whether by swipe or by header tap.
				EventBus.getDefault().post(new EventBusNotice("refresh_follow_list"));//通知刷新列表
				break;
			default:
				break;
			}
            
			currIndex = position;
			if(animation!=null)
			{
				animation.setFillAfter(true);
				animation.setDuration(300);
				iv_selectBar.startAnimation(animation);
			}
		}
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Any nonzero count shows it on the badge and sets the main-screen follow tip. Zero clears the
	 * tip but leaves the badge untouched.
	 */
	public void onEventMainThread(EventBus_followInfoUpdate bus)
	{
		int followNum=bus.getFollowNum();
		setFollowBadge(followNum);
		if(followNum==0)
		{
		  EventBus.getDefault().post(new EventBus_main_follow_tip(false));	
		}else{
		  EventBus.getDefault().post(new EventBus_main_follow_tip(true));	
		}
	}
	/**
	 * The event's count overwrites the running total instead of adding to it.
	 */
	public void onEventMainThread(EventBus_chartInfoUpdate bus)
	{
		total_unReadNumber=bus.getFollowNum();
		if(total_unReadNumber<=0)
		{
			EventBus.getDefault().post(new EventBus_main_chat_tip(false));
		}else{
			EventBus.getDefault().post(new EventBus_main_chat_tip(true));
		}
	}
	/**
	 * Example: total 5, decrement 2 gives 3, so the tip is set; a further decrement of 3 gives 0,
	 * so it is cleared.
	 */
	public void onEventMainThread(EventBus_badge_decrement bus)
	{
		int number=bus.getNumber();
		total_unReadNumber=total_unReadNumber-number;
		if(total_unReadNumber<=0)
		{
			EventBus.getDefault().post(new EventBus_main_chat_tip(false));
		}else{
			EventBus.getDefault().post(new EventBus_main_chat_tip(true));
		}
	}
}
