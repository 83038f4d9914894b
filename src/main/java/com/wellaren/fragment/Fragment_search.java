/*
 * Hosts a search screen with a text field, a clear button and four tab labels over a four-page
 * pager. Each text change, and one empty search when the view is built, is posted on the default
 * EventBus as an EventBus_TextChange for the child pages to act on. Tab clicks pick the page. The
 * page listener then animates a cursor image between four equal slots, whose offsets are computed
 * once from the screen width in initCursorPos. The fragment posts events but never registers
 * itself on the bus.
 */
package com.wellaren.fragment;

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

import com.wellaren.eventbusBean.EventBus_TextChange;
import com.wellaren.widget.CustomViewPager;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Fragment_search extends BaseFragment implements View.OnClickListener {

    /**
     * Page order here (all, village, metro, bus station) must match the tab order in textViews and
     * the indices in onClick.
     */
    private ArrayList<Fragment> list_fragments;
    ImageView search_iv_slectBar;
    TextView  search_tv_all, search_tv_village, search_tv_metro, search_tv_busStation;
    CustomViewPager search_vp_home;

    EditText search_ed_input;
    ImageView search_iv_del;

    private int bmpw = 0;
    private int offset = 0;
    private int currIndex = 0;
    private int screenW;

    /**
     * The four tab labels, whose widths are set in initCursorPos, so the list must be filled
     * before that call.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();


    @Override
    public void initView(View view) {
        search_iv_slectBar = (ImageView) view.findViewById(R.id.search_iv_slectBar);
        search_tv_all = (TextView) view.findViewById(R.id.search_tv_all);
        search_tv_village = (TextView) view.findViewById(R.id.search_tv_village);
        search_tv_metro = (TextView) view.findViewById(R.id.search_tv_metro);
        search_tv_busStation = (TextView) view.findViewById(R.id.search_tv_busStation);

        // The pager is looked up by the id homeinfoContext_vp_pic as it stands.
        search_vp_home = (CustomViewPager) view.findViewById(R.id.homeinfoContext_vp_pic);
        search_ed_input = (EditText) view.findViewById(R.id.search_ed_input);
        search_iv_del = (ImageView) view.findViewById(R.id.search_iv_del);
        search_iv_del.setOnClickListener(this);
        // The clear button stays hidden until the field has text; onTextChanged toggles it.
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

        // Runs after textViews is filled, because it sizes those labels to a quarter of the screen
        // each.
        initCursorPos();

        initEditText();
        search_vp_home.setOffscreenPageLimit(3);
        // setPagingEnabled(false) is called on the custom pager; onClick calls setCurrentItem to
        // pick the page from the tabs.
        search_vp_home.setPagingEnabled(false);
        search_vp_home.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list_fragments));
        search_vp_home.setCurrentItem(0);
        search_vp_home.setOnPageChangeListener(new MyPageChangeListener());


        search_tv_all.setOnClickListener(this);
        search_tv_village.setOnClickListener(this);
        search_tv_metro.setOnClickListener(this);
        search_tv_busStation.setOnClickListener(this);

        // 初始化时调用一次搜索(空)
        EventBus.getDefault().post(new EventBus_TextChange(""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        initView(view);
        return view;
    }

    /**
     * Integer division drops any remainder. Example: width 1081 gives 270 per label, leaving 1 px
     * unused.
     */
    private void setTvWidth(ArrayList<TextView> textViews, int screenWidth) {
        for (TextView textView : textViews) {
            textView.setWidth(screenWidth / 4);
        }
    }

    /**
     * Lays out four equal slots. Example: screenW 1080 gives a bitmap about 270 wide and offset
     * (270 - 270) / 2 = 0. The slot offsets then come out as one 270, two 540, three 810 and four
     * 1080.
     */
    public void initCursorPos() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huangnanniu_2x);
        Bitmap newBitmap = resizedBitmap(bitmap, screenW, 4);
        search_iv_slectBar.setImageBitmap(newBitmap);
        bmpw = newBitmap.getWidth();
        offset = (screenW / 4 - bmpw) / 2;

        // Each slot is offset + bitmap + offset wide, so slot k starts at k * one.
        one = offset * 2 + bmpw;
        two = one * 2;
        three = one * 3;
        four = one * 4;
        setTvWidth(textViews, screenW);
        Matrix matrix = new Matrix();
        // Starts the cursor under the first tab; later moves come only from the animations, which
        // keep their end position.
        matrix.postTranslate(offset, 0);
        search_iv_slectBar.setImageMatrix(matrix);
    }

    /**
     * Scales the source to screenW / tv_count wide and a fixed 15 px high. Example: a 200x10
     * source, screenW 1080 and tv_count 4 give scales 1.35 and 1.5, about 270x15.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initEditText() {
        // Every change, including a cleared field, posts a new search, so the child pages see each
        // keystroke.
        search_ed_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 设置del图片的显示与否
                if (s.toString().length() == 0) {
                    // The clear button is hidden exactly when the text is empty.
                    search_iv_del.setVisibility(View.INVISIBLE);
                } else {
                    search_iv_del.setVisibility(View.VISIBLE);
                }
                // 搜索事件
                EventBus.getDefault().post(new EventBus_TextChange(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab indices 0 to 3 line up with the order of list_fragments.
        switch (v.getId()) {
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
            case R.id.search_iv_del:
                // Setting empty text fires onTextChanged, which hides this button and posts an
                // empty search.
                search_ed_input.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Slot offsets set by initCursorPos; the animations read one, two and three as the start and
     * end x values.
     */
    int one;
    int two;
    int three;
    int four;

    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int targetIndex) {
            // setAnimation picks the slide from the previous index to the new one, so currIndex
            // must still hold the old page when it is called.
            Animation animation = setAnimation(currIndex, targetIndex);
            currIndex = targetIndex;
            search_iv_slectBar.startAnimation(animation);
        }
    }

    /**
     * Picks a TranslateAnimation from the current slot to the target slot. A slide from slot 0
     * starts at offset, and a slide from slot k > 0 starts at k * one. Example: moving from 1 to 3
     * slides from one to three, 270 to 810 on a 1080 px screen. It returns null when the target
     * equals the current index or either index is outside 0..3.
     */
    public Animation setAnimation(int currIndex, int targetIndex) {
        Animation animation = null;
        System.out.println("currIndex:" + currIndex + "targetIndex:" + targetIndex);
        // The parameter currIndex shadows the field, so the switch reads the value passed in,
        // while this.currIndex below writes the field.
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
                    default:
                        break;
                }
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
                    default:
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
                    default:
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
                    default:
                        break;
                }
                this.currIndex = targetIndex;
                break;
            default:
                break;
        }
        // Settings apply only when a move was chosen; the end position is kept after the animation
        // finishes.
        if (null != animation) {
            animation.setFillAfter(true);// True:图标停在动画结束位置
            animation.setDuration(200);
        }
        return animation;
    }
}
