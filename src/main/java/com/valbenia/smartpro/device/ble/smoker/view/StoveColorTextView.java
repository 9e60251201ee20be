/*
 * Draws its text with a vertical two-colour gradient in place of the normal text colour. The text
 * is placed by its measured bounds.
 */
package com.valbenia.smartpro.device.ble.smoker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valbenia.smartpro.base.utils.CommonUtils;

public class StoveColorTextView extends AppCompatTextView {
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private int mViewHeight = 0;
    private Rect mTextBound = new Rect();
    private Context context;

    public StoveColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Size, gradient and position are recomputed on every draw, so they follow size and text
        // changes.
        mViewHeight = this.getMeasuredHeight();
        mPaint = getPaint();
        // super.onDraw is not called, so this drawText is the only text output. The text is
        // centred horizontally and shifted 5 dp left, with the baseline at half the height plus
        // half the text-bounds height.
        String mTipText = getText().toString();
        //文本框绘制对象（便于测量）
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);
        mLinearGradient = new LinearGradient(0, mViewHeight, 0, 0, new int[]{0xFFFF244D, 0xFFFF658D,}, null, Shader.TileMode.REPEAT);
        // The shader is set on the TextView's own paint, so it stays on that paint after this
        // draw.
        mPaint.setShader(mLinearGradient);
        //绘制出文本
        canvas.drawText(mTipText, this.getMeasuredWidth() / 2f - mTextBound.width() / 2f - CommonUtils.dp2px(context,5),
                this.getMeasuredHeight() / 2f + mTextBound.height() / 2f, mPaint);
    }
}
