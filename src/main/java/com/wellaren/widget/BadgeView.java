/*
 * Styles a count TextView and, in its constructor, inserts it into the target view's parent so it
 * overlays the target. Callers set the count with setText and switch it with show and hide.
 */
package com.wellaren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ClassName: BadgeView
 * A small red round count shown on the top right corner of a target view. It is hidden until
 * show(). In a RelativeLayout the badge is added beside the target, aligned to its corner;
 * elsewhere the target is wrapped in a FrameLayout that holds the target and the badge.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        // Sizes are given in dp and multiplied by density; for example, the 10 dp corner radius
        // becomes 20 px at density 2.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(10 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        // The minimum width and side padding keep a one-digit count from shrinking to the width of
        // its text.
        setMinWidth((int) (18 * density));
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);
        // Attaching comes last, so the badge is fully styled before it enters the hierarchy. The
        // target must already have a parent at this point.
        attachTo(target);
    }

    private void attachTo(View target) {
        // A null target, or one without a ViewGroup parent, leaves the badge detached, so show has
        // nothing visible to reveal.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The alignment rules need the target's id. A target without an id falls back to the
        // FrameLayout wrapper.
        if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_TOP, target.getId());
            lp.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
            parent.addView(this, lp);
        } else {
            // The target's index and layout params are taken before removal, so the wrapper takes
            // the target's exact slot and size in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, lp);
            // The target fills the wrapper. The badge is added after it, so it is drawn on top.
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
