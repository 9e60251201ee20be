/*
 * Keeps an int value clamped to [minValue, maxValue] and draws it as a three-row wheel of strings.
 * Each setter that moves the range re-clamps the value through setValue, and each setter that
 * alters what is drawn ends in invalidate, so onDraw repaints from the fields. Touch input works
 * from an anchor taken on ACTION_DOWN, so each later move or lift sets the value from the whole
 * drag distance rather than adding steps one by one. Only drag changes reach the listener;
 * setValue called from code stays silent.
 */
package com.valbenia.smartpro.device.wifi.sousVide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker of displayed strings: the chosen one in the middle, its neighbours above and
 * below, and an optional hint (a unit or separator) beside it. Dragging moves one row per row
 * height; the listener hears the old and new value when the value changes by a drag.
 * Values run from minValue to maxValue, each showing displayedValues[value - minValue].
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * Row count used for the measured height; it matches the three offsets -1..1 drawn in onDraw.
     */
    private static final int SHOWN_ROWS = 3;

    private String[] displayedValues = new String[0];
    private int minValue;
    private int maxValue;
    private int value;
    private String hintText;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    /**
     * Drag anchor: the touch Y and the value at ACTION_DOWN. Every move is computed from these
     * rather than from the previous move, so rounding does not accumulate over a long drag.
     */
    private float downY;
    private int downValue;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20sp turned into pixels with the font scale; e.g. at a scale of 2 this is 40px, which
        // gives a 72px row.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values == null ? new String[0] : values;
        invalidate();
    }

    /** Replaces the shown strings, keeping the value inside the new range. */
    public void refreshByNewDisplayedValues(String[] values) {
        setDisplayedValues(values);
        // minValue is kept and the range resized to the new count; with an empty array maxValue
        // becomes minValue - 1, setValue then pins the value to minValue, and
        // getContentByCurrValue returns an empty string.
        setMaxValue(minValue + displayedValues.length - 1);
    }

    /**
     * Re-clamps the current value against the new bound, so set both bounds before setValue: with
     * maxValue still 0, setMinValue(5) forces the value to 5 and the earlier value is lost.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setValue(int value) {
        // Max is applied first and min last, so when maxValue is below minValue the result is
        // minValue.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public String getContentByCurrValue() {
        int index = value - minValue;
        return index >= 0 && index < displayedValues.length ? displayedValues[index] : "";
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return textSize * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * SHOWN_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Offset -1 draws the previous string above the middle, +1 the next one below; rows past
        // either end of the array are skipped.
        for (int offset = -1; offset <= 1; offset++) {
            int index = value - minValue + offset;
            if (index < 0 || index >= displayedValues.length) {
                continue;
            }
            paint.setTextSize(offset == 0 ? textSize : textSize * 0.8f);
            paint.setColor(offset == 0 && isEnabled() ? Color.BLACK : Color.GRAY);
            // Adding textSize / 3 to the baseline roughly centres the glyphs on the row's middle.
            canvas.drawText(displayedValues[index], centerX, centerY + offset * rowHeight() + textSize / 3, paint);
        }
        if (hintText != null) {
            paint.setTextSize(textSize * 0.8f);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(hintText, centerX + textSize * 1.5f, centerY + textSize / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downValue = value;
                // Returning true claims the gesture, so the MOVE and UP events that follow come
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int old = value;
                // Dragging up (smaller Y) raises the value: with a 72px row, 100px up gives
                // round(1.39) = 1 step and 110px gives round(1.53) = 2. The result is then clamped
                // to the range.
                setValue(downValue + Math.round((downY - event.getY()) / rowHeight()));
                // old is the value before this event, not downValue, so one drag can fire the
                // listener several times, once for each event that changes the value.
                if (old != value && listener != null) {
                    listener.onValueChange(this, old, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
