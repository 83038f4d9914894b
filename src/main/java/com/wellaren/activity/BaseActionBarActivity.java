/*
 * Supplies a custom action bar, taken from the activity's own layout, to the activities that
 * extend it. initView finds the bar's views and sends all their clicks through one listener. That
 * listener calls overridable hooks, and by default only the left button acts, by finishing the
 * activity. Subclasses call super.initView() before the setActionBar_* methods, since those
 * methods use the views found there. A resource value of -1 passed to those setters hides the
 * matching element instead of setting it.
 */
package com.wellaren.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetec.wellaren.R;

public abstract class BaseActionBarActivity extends BaseActivity
{
    protected View mActionbar;

    private LinearLayout mActionbar_ll_leftBtn;
    private ImageView mActionbar_iv_leftBtn;

    private TextView mActionbar_tv_title;

    private LinearLayout mActionbar_ll_leftText;
    private TextView mActionbar_tv_leftText;

    private LinearLayout mActionbar_ll_rightbtn;
    private ImageView mActionbar_iv_rightBtn;

    private LinearLayout mActionbar_ll_rightText;
    private TextView mActionbar_tv_rightText;

    /**
     * One listener serves every action bar item. It maps each clicked view id to its hook, so a
     * subclass overrides a hook and never attaches listeners itself.
     */
    View.OnClickListener onActionBarItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.actionbar_ll_leftBtn:
                    onActionbar_LeftBtn_Click(v);
                    break;
                case R.id.actionbar_tv_title:
                    onActionbar_Title1_Click(v);
                    break;
                case R.id.actionbar_ll_rightbtn:
                    onActionbar_RightBtn_Click(v);
                    break;
                case R.id.actionbar_ll_rightText:
                    onActionbar_RightText_Click(v);
                    break;
                case R.id.actionbar_ll_leftText:
                    onActionbar_LeftText_Click(v);
                    break;
                case R.id.actionbar_tv_title2:
                    onActionbar_Title2_Click(v);
                    break;
            }
        }
    };

    @Override
    void initView()
    {
        // The layout must include the action bar with id actionbar. Without it this throws at
        // once, instead of failing later with a NullPointerException in the setters.
        mActionbar = findViewById(R.id.actionbar);
        if (mActionbar == null)
        {
            throw new RuntimeException("if you want to use BaseActionbarActivity,"
                    + "must include layout activity_headview_actionbar and use it after super.onCreate(bundle)");
        }
        bindViews();
    }

    /**
     * All of these views must exist in the included action bar layout, because the visibility
     * calls below dereference them without null checks.
     */
    private void bindViews()
    {
        //获取控件
        mActionbar = findViewById(R.id.actionbar);
        mActionbar_ll_leftBtn = (LinearLayout) findViewById(R.id.actionbar_ll_leftBtn);
        mActionbar_iv_leftBtn = (ImageView) findViewById(R.id.actionbar_iv_leftBtn);
        mActionbar_tv_title = (TextView) findViewById(R.id.actionbar_tv_title);
        mActionbar_ll_leftText = (LinearLayout) findViewById(R.id.actionbar_ll_leftText);
        mActionbar_tv_leftText = (TextView) findViewById(R.id.actionbar_tv_leftText);
        mActionbar_ll_rightbtn = (LinearLayout) findViewById(R.id.actionbar_ll_rightbtn);
        mActionbar_iv_rightBtn = (ImageView) findViewById(R.id.actionbar_iv_rightBtn);
        mActionbar_ll_rightText = (LinearLayout) findViewById(R.id.actionbar_ll_rightText);
        mActionbar_tv_rightText = (TextView) findViewById(R.id.actionbar_tv_rightText);

        //设置显隐
        mActionbar_ll_leftBtn.setVisibility(View.VISIBLE);
        mActionbar_tv_title.setVisibility(View.VISIBLE);
        mActionbar_ll_rightbtn.setVisibility(View.VISIBLE);
        mActionbar_ll_leftText.setVisibility(View.GONE);
        mActionbar_ll_rightText.setVisibility(View.GONE);
        mActionbar_ll_rightbtn.setVisibility(View.GONE);

        //设置点击监听
        mActionbar_ll_leftBtn.setOnClickListener(onActionBarItemClickListener);
        mActionbar_tv_title.setOnClickListener(onActionBarItemClickListener);
        mActionbar_ll_leftText.setOnClickListener(onActionBarItemClickListener);
        mActionbar_ll_rightbtn.setOnClickListener(onActionBarItemClickListener);
        mActionbar_ll_rightText.setOnClickListener(onActionBarItemClickListener);
    }

    protected void onActionbar_LeftText_Click(View v)
    {
    }

    protected void onActionbar_RightText_Click(View v)
    {
    }

    /**
     * The default back behaviour. Override it to intercept the left button, for example to confirm
     * before leaving.
     */
    protected void onActionbar_LeftBtn_Click(View v)
    {
        finish();
    }

    protected void onActionbar_RightBtn_Click(View v)
    {
    }

    protected void onActionbar_Title1_Click(View v)
    {

    }

    protected void onActionbar_Title2_Click(View v)
    {

    }

    /**
     * A hook that returns false by default. Nothing in this class reads it.
     */
    protected boolean isTransparentActionBar()
    {
        return false;
    }

    /**
     * -1 is the sentinel that hides the title. Any other value must be a valid string resource, or
     * getString will throw.
     */
    protected void setActionBar_Title(int res)
    {
        if (res != -1)
        {
            mActionbar_tv_title.setText(getString(res));
            mActionbar_tv_title.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_tv_title.setVisibility(View.GONE);
        }
    }
    
    /**
     * Null and empty strings both hide the title, because of TextUtils.isEmpty.
     */
    protected void setActionBar_Title(String msg)
    {
        if (!TextUtils.isEmpty(msg))
        {
            mActionbar_tv_title.setText(msg);
            mActionbar_tv_title.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_tv_title.setVisibility(View.GONE);
        }
    }

    protected void setActionBar_Title2(int res)
    {
        if (res != -1)
        {
            mActionbar_tv_title.setText(res);
            mActionbar_tv_title.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_tv_title.setVisibility(View.GONE);
        }
    }

    protected void setActionBar_Title2(String msg)
    {
        if (!TextUtils.isEmpty(msg))
        {
            mActionbar_tv_title.setText(msg);
            mActionbar_tv_title.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_tv_title.setVisibility(View.GONE);
        }
    }

    /**
     * The text is set on the TextView, but visibility is toggled on its LinearLayout container,
     * and that container is the element that receives clicks.
     */
    protected void setActionBar_leftText(int res)
    {
        if (res != -1)
        {
            mActionbar_tv_leftText.setText(res);
            mActionbar_ll_leftText.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_ll_leftText.setVisibility(View.GONE);
        }
    }

    /**
     * Showing right text makes the container clickable, and a click reaches
     * onActionbar_RightText_Click.
     */
    protected void setActionBar_RightText(int res)
    {
        if (res != -1)
        {
            mActionbar_tv_rightText.setText(res);
            mActionbar_ll_rightText.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_ll_rightText.setVisibility(View.GONE);
        }
    }

    /**
     * The right button starts out hidden. Calling this with a drawable is what makes it visible
     * and clickable.
     */
    protected void setActionBar_RightDrawable(int res)
    {
        if (res != -1)
        {
            mActionbar_iv_rightBtn.setImageResource(res);
            mActionbar_ll_rightbtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_ll_rightbtn.setVisibility(View.GONE);
        }
    }

    /**
     * Passing -1 hides the left button, which also removes its default click that finishes the
     * activity.
     */
    protected void setActionBar_LeftDrawable(int res)
    {
        if (res != -1)
        {
            mActionbar_iv_leftBtn.setImageResource(res);
            mActionbar_ll_leftBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mActionbar_ll_leftBtn.setVisibility(View.GONE);
        }
    }

}
