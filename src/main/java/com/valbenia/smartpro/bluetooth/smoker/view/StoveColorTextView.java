/*
 * Draws the view's own text with a vertical red gradient instead of a flat colour, roughly centred
 * and shifted 5 dp to the left.
 */
package com.valbenia.smartpro.bluetooth.smoker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valbenia.smartpro.base.login.utils.CommonUtil;

/**
 * 描述：实现比实色更有细节感的字体--颜色走过程的字体
 */
public class StoveColorTextView extends AppCompatTextView {

    private Context context;

    //view的高度
    private int mViewHeight = 0;

    //画笔
    private Paint mPaint;

    //渐变器
    private LinearGradient mLinearGradient;

    //矩形
    private Rect mTextBound = new Rect();

    public StoveColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw does not call super.onDraw, so the drawText call below draws the only text this
        // view shows.
        mViewHeight = this.getMeasuredHeight();//获取view的高度
        mPaint = getPaint();
        //获取文本信息
        String mTipText = getText().toString();
        //获取文本的边框
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);
        // The gradient runs from 0xFFFF244D at the bottom to 0xFFFF658D at the top and is rebuilt
        // on each draw from the measured height, so it follows size changes.
        mLinearGradient = new LinearGradient(0, mViewHeight, 0, 0, new int[]{0xFFFF244D, 0xFFFF658D},
                null, Shader.TileMode.REPEAT);
        mPaint.setShader(mLinearGradient);

        // x centres the measured text bounds and then shifts left by 5 dp; the baseline sits half
        // the text bound height below the middle of the view.
        canvas.drawText(mTipText, this.getMeasuredWidth() / 2.0F - mTextBound.width() / 2.0F - CommonUtil.dp2px(context, 5),
                this.getMeasuredHeight() / 2.0F + mTextBound.height() / 2.0F, mPaint);
    }
}
