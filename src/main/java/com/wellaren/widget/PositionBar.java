/*
 * Stores a page count and a current index set by the caller, and redraws when either changes.
 * onMeasure asks for one dot spacing per page in width and one spacing in height, plus padding.
 * onDraw centres the row inside the view.
 */
package com.wellaren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ClassName: PositionBar
 * A row of dots under a picture pager, one for each picture; the dot of the current picture is
 * drawn in another colour. A count under 1 draws nothing.
 */
public class PositionBar extends View {
    private static final int COLOR_CURRENT = Color.rgb(0x2E, 0x9E, 0x6B);
    private static final int COLOR_OTHER = Color.rgb(0xCC, 0xCC, 0xCC);
    private int pageCount = 0;
    private int currentPage = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;

    public PositionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotSpacing = 12 * density;
    }

    public void setPageCount(int n) {
        // Negative counts become 0. requestLayout is needed because the measured width depends on
        // the count.
        pageCount = Math.max(0, n);
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int index) {
        // The index is not range-checked; an index outside 0 to count-1 leaves every dot in the
        // other colour.
        currentPage = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dotSpacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount < 1) {
            return;
        }
        // Each dot sits in the middle of its own spacing slot. For example, 3 dots at 12 px
        // spacing in a 100 px view are drawn at (100 - 36) / 2 + 6 = 38, then 50 and 62.
        float startX = (getWidth() - pageCount * dotSpacing) / 2 + dotSpacing / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(startX + i * dotSpacing, y, dotRadius, paint);
        }
    }
}
