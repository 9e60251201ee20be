// Stand-in for the pin-edittext-field library's PinField (com.poovam.pinedittextfield), which no
// registry serves. Written from the app's calls: setOnTextCompleteListener and the nested
// OnTextCompleteListener. A digit field of 6 cells, each digit drawn in its own box; once every
// cell is filled the listener gets the code, and a true answer closes the keyboard.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PinField extends EditText {

    /** Number of cells: the length of a verification code. */
    public static final int NUMBER_OF_FIELDS = 6;

    public interface OnTextCompleteListener {
        /** Returns true when the field is done with (the keyboard is closed). */
        boolean onTextComplete(String enteredText);
    }

    protected final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTextCompleteListener onTextCompleteListener;

    public PinField(Context context) {
        this(context, null);
    }

    public PinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(NUMBER_OF_FIELDS)});
        setCursorVisible(false);
        setBackground(null);
        cellPaint.setStyle(Paint.Style.STROKE);
        cellPaint.setStrokeWidth(getTextSize() / 10);
        cellPaint.setColor(Color.GRAY);
    }

    public void setOnTextCompleteListener(OnTextCompleteListener listener) {
        this.onTextCompleteListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text.length() == NUMBER_OF_FIELDS && lengthAfter > 0 && onTextCompleteListener != null) {
            if (onTextCompleteListener.onTextComplete(text.toString())) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                clearFocus();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (getTextSize() * 2.5f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(height * NUMBER_OF_FIELDS, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) NUMBER_OF_FIELDS;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        CharSequence text = getText();
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            float left = getPaddingLeft() + i * cell;
            cellPaint.setColor(i == text.length() && hasFocus() ? getCurrentTextColor() : Color.GRAY);
            drawCell(canvas, left + cell * 0.1f, top, left + cell * 0.9f, bottom);
            if (i < text.length()) {
                float y = (top + bottom) / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(text, i, i + 1, left + cell / 2, y, textPaint);
            }
        }
    }

    /** Draws the frame of one cell. */
    protected void drawCell(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawRect(left, top, right, bottom, cellPaint);
    }
}
