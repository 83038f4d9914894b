/*
 * Holds one tag's text, look and mark as public fields. TagView reads them only when it draws a
 * tag, so a change shows after the next tap redraws the tags.
 */
package com.wellaren.widget.tagview;

import android.graphics.Color;

/**
 * ClassName: Tag
 * One tag of a TagView: its text and look. Sizes are in dp (tagTextSize in sp).
 * isMark tells whether the tag is chosen; a chosen tag is drawn filled with its text colour.
 */
public class Tag {
    public String text;
    public float radius = 5f;
    public float tagTextSize = 14f;
    public float layoutBorderSize = 1f;
    public int tagTextColor = Color.DKGRAY;
    public int layoutBorderColor = Color.DKGRAY;
    public int layoutColor = Color.TRANSPARENT;
    public boolean isMark = false;

    public Tag(String text) {
        this.text = text;
    }
}
