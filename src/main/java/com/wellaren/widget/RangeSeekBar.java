/*
 * Keeps the selection as two doubles and converts them to the runtime type of absoluteMinValue
 * only when they are read. The constructor reads the range and singleThumb from XML attributes. A
 * gesture picks the nearest thumb on ACTION_DOWN, moves it through screenToValue on each move, and
 * on ACTION_UP releases it and notifies the listener. valueToScreen and screenToValue map between
 * values and a line inset by thumbRadius on both sides, so a thumb at either end stays fully
 * visible.
 */
package com.wellaren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalmetec.wellaren.R;

/**
 * ClassName: RangeSeekBar
 * A bar with two thumbs that selects a range [selected min, selected max] inside [absolute min,
 * absolute max]. The values have the number type of the absolute range (Float by default).
 * With singleThumb only the max thumb moves. The listener hears of a change when a drag ends,
 * and while dragging when setNotifyWhileDragging(true).
 */
public class RangeSeekBar<T extends Number> extends View {
    private static final int COLOR_LINE = Color.rgb(0xCC, 0xCC, 0xCC);
    private static final int COLOR_RANGE = Color.rgb(0x2E, 0x9E, 0x6B);
    private static final int COLOR_THUMB = Color.WHITE;
    private static final int COLOR_THUMB_PRESSED = Color.rgb(0xB8, 0xE6, 0xCF);

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    /**
     * Bounds of the range. The runtime class of absoluteMinValue also decides which type toValue
     * returns.
     */
    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * The selection as doubles. Setters and dragging keep selectedMin from rising above
     * selectedMax.
     */
    private double selectedMin;
    private double selectedMax;
    private boolean singleThumb;
    private boolean notifyWhileDragging = false;
    /**
     * Which thumb the current gesture moves; THUMB_NONE outside a gesture.
     */
    private int pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 3 * density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        // The attributes are read as floats, so a bar inflated from XML holds Float bounds, and
        // toValue then returns Float.
        Float min = a.getFloat(R.styleable.RangeSeekBar_absoluteMinValue, 0f);
        Float max = a.getFloat(R.styleable.RangeSeekBar_absoluteMaxValue, 100f);
        singleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
        a.recycle();
        setRangeValues((T) min, (T) max);
    }

    /** Sets the absolute range; the selection becomes the whole range. */
    public void setRangeValues(T minValue, T maxValue) {
        // Any previous selection is discarded, not clamped into the new range.
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        selectedMin = minValue.doubleValue();
        selectedMax = maxValue.doubleValue();
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    /** Sets the min thumb, kept inside the absolute range and not above the max thumb. */
    public void setSelectedMinValue(T value) {
        // Clamped first, then capped at selectedMax. For example, with range 0..100 and the max
        // thumb at 40, setting 70 puts the min thumb at 40.
        selectedMin = Math.min(clamp(value.doubleValue()), selectedMax);
        invalidate();
    }

    /** Sets the max thumb, kept inside the absolute range and not under the min thumb. */
    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(clamp(value.doubleValue()), selectedMin);
        invalidate();
    }

    private double clamp(double value) {
        // For example, range 0..100 turns -5 into 0 and 130 into 100.
        return Math.max(absoluteMinValue.doubleValue(), Math.min(absoluteMaxValue.doubleValue(), value));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        // Any Number type other than Float, Integer or Long gets a Double.
        if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (absoluteMinValue instanceof Integer) {
            // Integer and Long values round to the nearest whole number, so a drag to 41.6 reads
            // as 42.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private float lineStart() {
        // The line starts one thumb radius in, so a thumb at the minimum still fits inside the
        // left padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        // At least 1 px, so screenToValue never divides by zero, even before layout while the
        // width is 0.
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - lineStart());
    }

    private float valueToScreen(double value) {
        double span = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        // An empty range maps every value to the start of the line.
        double normalized = span == 0 ? 0 : (value - absoluteMinValue.doubleValue()) / span;
        return (float) (lineStart() + normalized * lineWidth());
    }

    private double screenToValue(float x) {
        // Touches beyond either end are clamped; a touch left of the line gives the absolute
        // minimum.
        double normalized = Math.max(0, Math.min(1, (x - lineStart()) / lineWidth()));
        double min = absoluteMinValue.doubleValue();
        return min + normalized * (absoluteMaxValue.doubleValue() - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 200 dp of width and one thumb diameter plus padding of height. resolveSize lets
        // the parent's constraints take precedence.
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // With singleThumb the filled range always starts at the absolute minimum, since only the
        // max thumb is shown.
        float minX = valueToScreen(singleThumb ? absoluteMinValue.doubleValue() : selectedMin);
        float maxX = valueToScreen(selectedMax);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_LINE);
        // The full grey line is drawn first, so the coloured selection paints over it.
        canvas.drawRect(lineStart(), y - lineHeight / 2, lineStart() + lineWidth(), y + lineHeight / 2, paint);
        paint.setColor(COLOR_RANGE);
        canvas.drawRect(minX, y - lineHeight / 2, maxX, y + lineHeight / 2, paint);
        if (!singleThumb) {
            drawThumb(canvas, minX, y, pressedThumb == THUMB_MIN);
        }
        drawThumb(canvas, maxX, y, pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        // The fill radius is shrunk by half the line height, and the ring is that thick too, so
        // the ring stays inside thumbRadius.
        canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight / 2);
        paint.setColor(COLOR_RANGE);
        canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so touches fall through to the views beneath it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = closestThumb(event.getX());
                if (getParent() != null) {
                    // Stops parents such as a scroll view or pager from taking over the gesture
                    // while a thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The pressed thumb jumps to the touch point at once, not only when the finger
                // moves.
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    trackTouch(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != THUMB_NONE) {
                    trackTouch(event.getX());
                    // The final position is applied by trackTouch before the thumb is released and
                    // the listener is told.
                    pressedThumb = THUMB_NONE;
                    invalidate();
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the values reached so far, and notifyListener is not
                // called here.
                pressedThumb = THUMB_NONE;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    private int closestThumb(float x) {
        if (singleThumb) {
            // With singleThumb, every touch moves the max thumb.
            return THUMB_MAX;
        }
        float minDistance = Math.abs(x - valueToScreen(selectedMin));
        float maxDistance = Math.abs(x - valueToScreen(selectedMax));
        if (minDistance == maxDistance) {
            // Both thumbs sit on one spot: the side of the touch decides which one moves.
            return x < valueToScreen(selectedMin) ? THUMB_MIN : THUMB_MAX;
        }
        // For example, with thumbs at x 100 and 300, a touch at 180 is 80 from the min thumb and
        // 120 from the max thumb, so the min thumb moves.
        return minDistance < maxDistance ? THUMB_MIN : THUMB_MAX;
    }

    private void trackTouch(float x) {
        double value = screenToValue(x);
        if (pressedThumb == THUMB_MIN) {
            // A thumb dragged past the other stops at the other's value, so the two can meet but
            // never cross.
            selectedMin = Math.min(value, selectedMax);
        } else if (pressedThumb == THUMB_MAX) {
            // In single-thumb mode the max thumb is bounded below only by the absolute minimum.
            selectedMax = Math.max(value, singleThumb ? absoluteMinValue.doubleValue() : selectedMin);
        }
        invalidate();
        if (notifyWhileDragging) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
