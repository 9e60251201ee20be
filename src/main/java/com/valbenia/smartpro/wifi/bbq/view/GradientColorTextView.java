/*
 * TextView that paints its own text with a vertical two-colour gradient, rebuilding the shader
 * from the measured height on every draw.
 */
package com.valbenia.smartpro.wifi.bbq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valbenia.smartpro.base.login.utils.CommonUtil;

public class GradientColorTextView extends AppCompatTextView {
    private int mViewHeight = 0;
    private Paint mPaint;
    // 渐变实现器
    private LinearGradient mLinearGradient;
    // 文本边框
    private Rect mTextBound = new Rect();

    private Context context;

    /**
     * Only this attribute-set constructor is declared, so the view is built from a layout or with
     * an AttributeSet.
     */
    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mViewHeight = getMeasuredHeight();
        mPaint = getPaint();
        String mTipText = getText().toString();

        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);

        // Runs from 0xFFFF900D at the bottom edge to 0xFFFFD908 at the top and repeats beyond that
        // span.
        mLinearGradient = new LinearGradient(0, mViewHeight, 0, 0,
                new int[]{0xFFFF900D, 0xFFFFD908},
                null, Shader.TileMode.REPEAT);
        mPaint.setShader(mLinearGradient); // 用画笔给实现器赋值
        // super.onDraw is not called, so only this text is drawn. It is centred horizontally and
        // shifted 5dp left, with its baseline half the text-bound height below the middle.
        canvas.drawText(mTipText, this.getMeasuredWidth() / 2.0f - mTextBound.width() / 2.0f - CommonUtil.dp2px(context, 5.0f), this.getMeasuredHeight() / 2.0f + mTextBound.height() / 2.0f, mPaint);
    }
}
