/*
 * Declares the callback TagView calls with itself, the tapped tag and that tag's index.
 */
package com.wellaren.widget.tagview;

/**
 * ClassName: OnTagClickListener
 * Told of a tap on a tag, after the tap has marked or unmarked it.
 */
public interface OnTagClickListener {
    void onTagClick(TagView tagView, Tag tag, int position);
}
