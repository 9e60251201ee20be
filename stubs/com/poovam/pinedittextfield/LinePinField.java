// Stand-in for the pin-edittext-field library's LinePinField (com.poovam.pinedittextfield), which no
// registry serves: a PinField whose cells are drawn as a line under each digit.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class LinePinField extends PinField {

    public LinePinField(Context context) {
        super(context);
    }

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawCell(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawLine(left, bottom - cellPaint.getStrokeWidth(), right, bottom - cellPaint.getStrokeWidth(), cellPaint);
    }
}
