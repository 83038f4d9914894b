/*
 * Builds a search screen with a text box and four category pages held in a pager whose paging is
 * switched off through setPagingEnabled(false). Taps on the four header labels change pages. Each
 * page change slides a bar from the old tab's slot to the new one. Every text edit toggles a clear
 * icon and posts the full current text as a TextChange through EventBus, and an empty TextChange
 * is posted once at setup. Unlike the notify screen, this fragment posts events but does not
 * register to receive any.
 */
package com.example.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.database.DBHelper;
import com.example.eventbusBean.TextChange;
import com.example.widget.CustomViewPager;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Fragment_search extends BaseFragment implements View.OnClickListener {
	ImageView search_iv_slectBar;
	ImageView search_iv_del;
	TextView search_tv_all, search_tv_village, search_tv_metro,search_tv_busStation;
	CustomViewPager search_vp_home;
	EditText search_ed_input;
	private ArrayList<Fragment> list_fragments;

	private int bmpw = 0;// 横线图片宽度
	private int offset = 0;// 图片移动的偏移量

	private int currIndex = 0;// 当前页卡编号
	int one, two, three, four;
	private int screenW;// 屏幕宽度
	private DBHelper dbHelper;
	//用来给textview的宽度设定成一样
	private ArrayList<TextView> textViews=new ArrayList<TextView>();
	
	/**
	 * Order matters here: labels are collected into textViews before initCursorPos, which sizes
	 * every label in that list. The adapter is set only after the cursor and text box are ready.
	 */
	public void initView(View view){
		dbHelper=DBHelper.getInstance(getActivity());
		this.search_iv_slectBar = (ImageView) view.findViewById(R.id.search_iv_slectBar);
		this.search_tv_all = (TextView) view.findViewById(R.id.search_tv_all);
		this.search_tv_village = (TextView) view.findViewById(R.id.search_tv_village);
		this.search_tv_metro = (TextView) view.findViewById(R.id.search_tv_metro);
		this.search_tv_busStation=(TextView) view.findViewById(R.id.search_tv_busStation);
		this.search_vp_home = (CustomViewPager) view.findViewById(R.id.homeinfoContext_vp_pic);
		this.search_ed_input=(EditText) view.findViewById(R.id.search_ed_input);
		this.search_iv_del=(ImageView) view.findViewById(R.id.search_iv_del);
		search_iv_del.setOnClickListener(this);
		// Starts hidden because the input starts empty; the text watcher toggles it after that.
		search_iv_del.setVisibility(View.INVISIBLE);
		textViews.add(search_tv_all);
		textViews.add(search_tv_village);
		textViews.add(search_tv_metro);
		textViews.add(search_tv_busStation);
		list_fragments = new ArrayList<Fragment>();
		list_fragments.add(new Fragment_search_All());
		list_fragments.add(new Fragment_search_Village());
		list_fragments.add(new Fragment_search_Metro());
		list_fragments.add(new Fragment_search_BusStation());
		initCursorPos();
		initEditText();
		// With four pages, a limit of 3 keeps every page alive whichever one is shown.
		search_vp_home.setOffscreenPageLimit(3);
		search_vp_home.setPagingEnabled(false);
		// 给ViewPager设置适配器
		search_vp_home.setAdapter(new MyFragmentPagerAdapter(this
				.getChildFragmentManager(), list_fragments));
		search_vp_home.setCurrentItem(0);// 设置当前页面显示为第一页
		search_vp_home.setOnPageChangeListener(new MyPageChangeListener());// 注册监听器
		search_tv_all.setOnClickListener(this);
		search_tv_village.setOnClickListener(this);
		search_tv_metro.setOnClickListener(this);
		search_tv_busStation.setOnClickListener(this);
		// Gives subscribers an empty query as the starting state before any typing.
		EventBus.getDefault().post(new TextChange(""));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.framgent_search, null);
		initView(view);
		return view;
	}

	/**
	 * Each label gets an equal quarter of the screen. For example, 1080 gives 270 each; integer
	 * division drops any remainder, so 1081 also gives 270.
	 */
	private void setTvWidth(ArrayList<TextView> textViews,int screenWidth) {
		for(TextView textView:textViews){
			textView.setWidth(screenWidth/4);
		}
		
	}

	/******************* 初始化工具类 ********************/

	public void initCursorPos() {
		// Example with screenW 1080: the bar is scaled to about 270 px, so offset = (270 - 270) /
		// 2 = 0, one = 270, two = 540, three = 810, and tab i starts at one * i.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.huangnanniu_2x);
		Bitmap newBitmap = resizedBitmap(bitmap, screenW, 4);
		search_iv_slectBar.setImageBitmap(newBitmap);// 设置动画图片
		bmpw = newBitmap.getWidth();// 获取图片宽度

		offset = (screenW / 4 - bmpw) / 2;// 横线的起始偏移量
		one = offset * 2 + bmpw;// 页卡1 -> 页卡2 偏移量
		two = one * 2;// 页卡1 -> 页卡3 偏移量
		three = one * 3;// 页卡1 -> 页卡4 偏移量
		four = one * 4;
		
		setTvWidth(textViews,screenW);

		// 模拟矩阵，设置操作方法。然后覆盖原图片属性的matrix。
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 设置动画图片的起始位置 (此处为 暂时的)
		search_iv_slectBar.setImageMatrix(matrix);// 设置动画(横线)
	}

	/**
	 * Same scaling as the notify screen but split four ways: 1080 / 4 gives a 270 px wide, 15 px
	 * tall bar.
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

	/******************* 初始化工具类 结束********************/

	/******************* Viewpage监听类********************/
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The animation is built from the last selected page to the new one, so currIndex must
		 * hold the previous page until setAnimation has read it.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = setAnimation(currIndex, position);
			currIndex = position;
			search_iv_slectBar.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/******************* Viewpage监听类 结束********************/

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/****************** 初始化EditText **********************/
	public void initEditText() {
		search_ed_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the clear icon; any text shows it.
				if (s.toString().length() == 0) {
					search_iv_del.setVisibility(View.INVISIBLE);

				} else {
					search_iv_del.setVisibility(View.VISIBLE);

				}
				// Posted on every change, deletions included, so subscribers always get the whole
				// current query rather than a delta.
				EventBus.getDefault().post(new TextChange(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_iv_del:
			// Setting empty text fires the watcher, which hides the icon and posts an empty
			// TextChange.
			search_ed_input.setText("");
			break;
		case R.id.search_tv_all:
			search_vp_home.setCurrentItem(0);
			break;
		case R.id.search_tv_village:
			search_vp_home.setCurrentItem(1);
			break;
		case R.id.search_tv_metro:
		search_vp_home.setCurrentItem(2);
		break;
		case R.id.search_tv_busStation:
			search_vp_home.setCurrentItem(3);
			break;
		}
	}

	/**
	 * Maps a (from, to) tab pair to a horizontal slide between slot positions. For example, from 1
	 * to 3 gives one to three, 270 to 810 on a 1080 px screen. Leaving tab 0 starts at offset, and
	 * arriving at tab 0 ends at 0. Pairs not listed, such as from equal to to, return null.
	 */
	public Animation setAnimation(int currIndex, int targetIndex) {
		Animation animation = null;
		System.out.println("currIndex:" + currIndex + "targetIndex:"
				+ targetIndex);
		switch (currIndex) {
		case 0:
			switch (targetIndex) {
			case 1:
				animation = new TranslateAnimation(offset, one, 0, 0);
				break;
			case 2:
				animation = new TranslateAnimation(offset, two, 0, 0);
				break;
			case 3:
				animation = new TranslateAnimation(offset, three, 0, 0);
				break;
			}
			// The parameter shadows the field, so this.currIndex is needed to record the new page
			// on the fragment.
			this.currIndex = targetIndex;
			break;
		case 1:
			switch (targetIndex) {
			case 0:
				animation = new TranslateAnimation(one, 0, 0, 0);
				break;
			case 2:
				animation = new TranslateAnimation(one, two, 0, 0);
				break;
			case 3:
				animation = new TranslateAnimation(one, three, 0, 0);
				break;

			}
			this.currIndex = targetIndex;
			break;
		case 2:
			switch (targetIndex) {
			case 0:
				animation = new TranslateAnimation(two, 0, 0, 0);
				break;
			case 1:
				animation = new TranslateAnimation(two, one, 0, 0);
				break;
			case 3:
				animation = new TranslateAnimation(two, three, 0, 0);
				break;

			}
			this.currIndex = targetIndex;
			break;
		case 3:
			switch (targetIndex) {
			case 0:
				animation = new TranslateAnimation(three, 0, 0, 0);
				break;
			case 1:
				animation = new TranslateAnimation(three, one, 0, 0);
				break;
			case 2:
				animation = new TranslateAnimation(three, two, 0, 0);
				break;

			}
			this.currIndex = targetIndex;
			break;
		}
		// Fill-after keeps the bar at the target slot once the 200 ms slide ends.
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(200);
		}
		return animation;
	}

}
