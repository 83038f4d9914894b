/*
 * Lays out tag views in wrapping rows and keeps their look in step with a list of Tag objects.
 * addTag appends a Tag and its view in the same order, so index i in tags matches child i.
 * onTagClick flips a mark, redraws every tag, then calls the listener. onMeasure and onLayout walk
 * the visible children with the same wrap rule, so the measured size matches the rows placed.
 */
package com.wellaren.widget.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmetec.wellaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: TagView
 * Tags laid out in rows that wrap at the view's width. A tap on a tag marks it, or unmarks a
 * marked one; in a unique group marking a tag unmarks the others. The listener is called after
 * the marks have changed. getNo()/setNo() keep the index of the group the view shows.
 */
public class TagView extends ViewGroup {
    private final List<Tag> tags = new ArrayList<Tag>();
    private OnTagClickListener onTagClickListener;
    private boolean unique = false;
    /**
     * Only stored and returned; nothing in this view reads it.
     */
    private int no;
    /**
     * Both values are in pixels: lineMargin is the gap between rows and tagMargin the gap between
     * tags in a row.
     */
    private int lineMargin;
    private int tagMargin;
    private int textPaddingLeft;
    private int textPaddingRight;
    private int textPaddingTop;
    private int textPaddingBottom;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to a dp default when it is absent. The TypedArray is recycled
        // once read and must not be used after that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        lineMargin = a.getDimensionPixelSize(R.styleable.TagView_lineMargin, dp(5));
        tagMargin = a.getDimensionPixelSize(R.styleable.TagView_tagMargin, dp(5));
        textPaddingLeft = a.getDimensionPixelSize(R.styleable.TagView_textPaddingLeft, dp(8));
        textPaddingRight = a.getDimensionPixelSize(R.styleable.TagView_textPaddingRight, dp(8));
        textPaddingTop = a.getDimensionPixelSize(R.styleable.TagView_textPaddingTop, dp(5));
        textPaddingBottom = a.getDimensionPixelSize(R.styleable.TagView_textPaddingBottom, dp(5));
        a.recycle();
    }

    /**
     * Truncates to whole pixels: 5 dp at density 1.5 is 7.5 and becomes 7.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void addTag(final Tag tag) {
        tags.add(tag);
        // Inflating with this view as parent but not attached gives the layout its params; addView
        // then attaches it once.
        View tagLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_tagview, this, false);
        TextView text = (TextView) tagLayout.findViewById(R.id.tv_tag_item_contain);
        text.setText(tag.text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        text.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
        tagLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClick(tag);
            }
        });
        addView(tagLayout);
        drawTag(tagLayout, tag);
    }

    private void onTagClick(Tag tag) {
        // Example in a unique group where tag 1 is marked. Tapping tag 2 clears every mark, then
        // marks tag 2. Tapping tag 2 again only unmarks it, leaving no tag marked.
        boolean mark = !tag.isMark;
        if (unique && mark) {
            for (Tag other : tags) {
                other.isMark = false;
            }
        }
        tag.isMark = mark;
        // Redraws every tag because the unique rule may have unmarked others. This relies on child
        // i being the view of tags.get(i).
        for (int i = 0; i < tags.size(); i++) {
            drawTag(getChildAt(i), tags.get(i));
        }
        if (onTagClickListener != null) {
            // indexOf matches by identity, since Tag does not override equals; a Tag added twice
            // reports its first index.
            onTagClickListener.onTagClick(this, tag, tags.indexOf(tag));
        }
    }

    /** A marked tag is filled with its text colour and has white text; an unmarked one is outlined. */
    private void drawTag(View tagLayout, Tag tag) {
        TextView text = (TextView) tagLayout.findViewById(R.id.tv_tag_item_contain);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(tag.radius));
        background.setStroke(dp(tag.layoutBorderSize), tag.layoutBorderColor);
        if (tag.isMark) {
            background.setColor(tag.tagTextColor);
            text.setTextColor(Color.WHITE);
        } else {
            background.setColor(tag.layoutColor);
            text.setTextColor(tag.tagTextColor);
        }
        text.setBackgroundDrawable(background);
        tagLayout.setSelected(tag.isMark);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean getUnique() {
        return unique;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getNo() {
        return no;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every tag fits on one row. Otherwise the width left after this
        // view's padding is the row limit.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int usedWidth = 0;
        int height = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A tag is measured at most as wide as a row, so one over-long tag is capped; its
            // height is not limited.
            child.measure(widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // A tag wraps only if its row already holds a tag, so the first tag never wraps.
            // Example: limit 300, tags 120 wide, tagMargin 10. Tags one and two end at 250; the
            // third would end at 380, so it starts a new row.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + lineMargin;
                x = 0;
                lineHeight = 0;
            }
            x += w + tagMargin;
            // Drops the row's trailing tagMargin, so in that example the first row counts as 250
            // wide, not 260.
            usedWidth = Math.max(usedWidth, x - tagMargin);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The loop adds a row's height only when the next row starts, so the last row's height is
        // added here, with no trailing lineMargin.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same wrap rule as onMeasure, shifted by padding: x starts at the left padding rather
        // than 0, so the rows match the measured ones.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + lineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + tagMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
