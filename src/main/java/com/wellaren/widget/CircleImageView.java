/*
 * Turns the current drawable into a bitmap and paints a circle with a BitmapShader whose matrix
 * scales and centres that bitmap. The border attributes are read once, in the constructor.
 * getBitmap takes a BitmapDrawable's bitmap directly. Any other drawable is rendered into an
 * offscreen ARGB_8888 bitmap, and the last one is cached by drawable identity. Padding shrinks the
 * drawing area, and the circle fits the smaller side of what remains.
 */
package com.wellaren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmetec.wellaren.R;

/**
 * ClassName: CircleImageView
 * An ImageView that shows its picture cropped to the largest centred circle, with an optional
 * ring of border_width in border_color around it. Each draw takes the current drawable, so a
 * picture set later (setImageBitmap, setImageDrawable, setImageResource) is shown round too.
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderWidth;
    private Drawable cachedDrawable;
    private Bitmap cachedBitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // Width is 0 when the attribute is absent, and 0 disables the ring in onDraw.
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap == null) {
            // Without a picture nothing is drawn, not even the border.
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        // Padding can leave no content area at all; then nothing is drawn.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // Centre crop of the picture onto the circle's square.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        // The larger ratio makes the picture cover the whole square. For example, a 200x100 bitmap
        // in a 100 px circle scales by max(0.5, 1) = 1, so it stays 200x100 with its sides cut
        // off.
        shaderMatrix.setScale(scale, scale);
        // The translation puts the centre of the scaled picture on the circle's centre.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // A new shader on each draw picks up a changed drawable or size without extra state.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
        if (borderWidth > 0) {
            // Inset by half the stroke, because a stroke is centred on its path; this keeps the
            // ring inside the circle's radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The rendered bitmap is reused while the drawable object stays the same. A different
        // drawable object is rendered again, even if it shows the same picture.
        if (drawable == cachedDrawable) {
            return cachedBitmap;
        }
        // Drawables without an intrinsic size, such as a plain colour, are rendered at the view's
        // size. The size is at least 1 px, because createBitmap rejects zero.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and restored, so rendering it here leaves it placed as
        // before.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
