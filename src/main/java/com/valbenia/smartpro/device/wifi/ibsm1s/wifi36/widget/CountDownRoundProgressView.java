/*
 * Draws a circular countdown: a grey full ring, a coloured arc for the share of time remaining,
 * and the remaining time as hour:minute:second text in the middle. The caller sets the total with
 * setSumTime, then the remaining seconds with setTime, then calls onTick once per elapsed second.
 * Each of these recomputes progress and the text and requests a redraw. setProgress offers a
 * direct path that leaves the time text unchanged. Colours, sizes and stroke widths are fixed
 * fields that init applies to the paints once.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valbenia.smartpro.base.utils.StringUtils;

public class CountDownRoundProgressView extends View {

    private int roundProgressColor = 0xFF2EE0E2;
    private int backgroundColor = 0xFFE5E5E5;
    private int textColor = 0xFF000000;
    private float textSize = 80;
    private float roundWidth = 30;
    /**
     * Scale for progress in onDraw; setTime and onTick compute progress on a 0 to 100 scale, which
     * matches this default.
     */
    private int max = 100;
    private float progress = 100;

    private String timeString = "00:00:00";

    private Paint progressPaint;
    private Paint backgroundPaint;
    // 绘制时间文字
    private Paint textPaint;


    /**
     * Remaining seconds, set by setTime and lowered by one in each onTick.
     */
    private int time;
    /**
     * Total seconds of the countdown, used as the divisor when deriving progress.
     */
    private long sumTime;

    public CountDownRoundProgressView(Context context) {
        this(context,null);

    }

    public CountDownRoundProgressView(Context context, AttributeSet attrs) {
       this(context,attrs,0);
    }

    /**
     * The other constructors delegate here, so the paints exist before the first onDraw.
     */
    public CountDownRoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {

        progressPaint = new Paint();
        // 设置绘制风格：为空心
        progressPaint.setStyle(Paint.Style.STROKE);
        // 设置抗锯齿
        progressPaint.setAntiAlias(true);
        // 设置线帽样式：圆角
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // 设置线的宽度
        progressPaint.setStrokeWidth(roundWidth);
        // 设置颜色
        progressPaint.setColor(roundProgressColor);
        backgroundPaint = new Paint();
        // 设置绘制风格：为空心
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // 设置抗锯齿
        backgroundPaint.setAntiAlias(true);
        // 设置线帽样式：圆角
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        // 设置线的宽度
        backgroundPaint.setStrokeWidth(roundWidth);
        // 设置颜色
        backgroundPaint.setColor(backgroundColor);

        // 设置文字画笔
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeWidth(roundWidth);
        textPaint.setColor(textColor);
        // 设置文字大小
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre comes from the width alone and is used for both x and y, so the ring fills a
        // width-by-width square at the top left. The radius is pulled in by half the stroke so the
        // ring stays inside: for width 300 the centre is 150 and the radius 135, and the 30-pixel
        // stroke spans 120 to 150.
        super.onDraw(canvas);
        // 获取圆心的x坐标
        int centre = getWidth() / 2;
        // 圆环的半径
        int radius = (int) (centre - roundWidth / 2);

        // 设置全部进度
        canvas.drawCircle(centre, centre, radius, backgroundPaint);
        // 用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);
        // The arc starts at the top (-90 degrees) and the negative sweep runs counter-clockwise;
        // progress 25 of max 100 sweeps -90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, -360 * progress / max, false, progressPaint); // 根据进度画圆弧
        // DrawText
         float textWidth = textPaint.measureText(timeString);
        // The text is centred horizontally by its measured width, and its baseline is lowered by
        // half the text size so it sits near the ring's centre.
        canvas.drawText(timeString, centre - textWidth / 2, centre + textSize / 2, textPaint);

    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // Only negative values are rejected; no redraw is requested, so the new max shows on the
        // next draw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }


    public synchronized float getProgress() {
        return progress;
    }

    public synchronized void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped to max, so the following check always passes and the view
        // is redrawn.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    /**
     * Must be called before setTime or onTick, because both divide by sumTime.
     */
    public synchronized void setSumTime(int sum){
        sumTime = sum;
    }

    /**
     *  设置剩余多少时间
     * @param time  单位秒
     */
    public synchronized void setTime(int time){
        // Progress reduces to time*100/sumTime: with sumTime 3600 and time 900 it is 100 -
        // 2700*100/3600 = 25.
        this.time = time;

        // 进度
        progress = 100.0F-(sumTime - this.time)*100.0F/sumTime;

        // 剩余时间(单位秒转化为时分秒)
        int hour = this.time / 3600 ;
        // For 3725 seconds: hour is 1, 3725 % 3600 = 125 gives min 125/60 = 2 and sec 125 % 60 =
        // 5, and each part goes to StringUtils.intToLen with length 2.
        int min = this.time % 3600 / 60;
        int sec = this.time % 3600 % 60;

        timeString = StringUtils.intToLen(hour,2)+":"+StringUtils.intToLen(min,2)+":"+StringUtils.intToLen(sec,2);
        postInvalidate();
    }

    /**
     * 用于外部调用 定时的方法
     */
    public void onTick(){
        // Nothing here stops the count at zero, so the caller decides when ticks end.
        time = time-1;

        // 进度
        progress = 100.0F-(sumTime - time)*100.0F/sumTime;

        // 剩余时间(单位秒转化为时分秒)
        int hour = time / 3600 ;
        int min = time % 3600 / 60;
        int sec = time % 3600 % 60;

        timeString = StringUtils.intToLen(hour,2)+":"+StringUtils.intToLen(min,2)+":"+StringUtils.intToLen(sec,2);
        // postInvalidate can be called off the UI thread, so ticks may come from a background
        // timer.
        postInvalidate();

    }
}
