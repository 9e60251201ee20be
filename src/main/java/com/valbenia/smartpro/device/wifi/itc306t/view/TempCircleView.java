/*
 * Draws a round thermostat dial: a ring of tick marks, an inner disc styled by the status string,
 * the temperature with its unit, and status icons and captions. The layout listener registered in
 * init computes radius, centre and tick size once the view has a size, and onDraw reads those
 * fields on every frame, so they stay zero until the first layout pass. Each setter stores a
 * string and calls invalidate, so the next draw shows it. Status is compared against "off",
 * "pause", "hot" and "cold", and isWorking against "1".
 */
package com.valbenia.smartpro.device.wifi.itc306t.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valbenia.smartpro.R;

/**
 * 环形温度显示控件
 */

public class TempCircleView extends View {

    /**
     * 刻度线数量
     */
    private static final int COUNT = 200;

    /**
     * 进度最大值
     */
    private float max = 100;

    /**
     * 当前进度
     */
    private float progress = 100;

    /**
     * 圆形背景的画笔
     */
    private Paint textBgPaint;

    /**
     * 温度数字画笔
     */
    private Paint textPaint;

    /**
     * 环形刻度的画笔
     */
    private Paint progressPaint;

    /**
     * View的宽度，高度，半径和圆心坐标
     */
    private int width, height,circleRadius,centerX,centerY;

    /**
     * 温度值
     */
    private String temp = " ";

    /**
     * 温度单位
     */
    private String unit = " ";


    /**
     * 整圈角度及相邻刻度线的间隔角度
     */
    private static final int ARC_FULL_DEGREE = 360;
    /**
     * Float division gives a step of about 1.809 degrees. Starting the loop at 1.6 and stepping
     * this far up to 360 gives about 199 ticks, the last near 359.8.
     */
    private static final float ARC_EACH_PROGRESS = (ARC_FULL_DEGREE / 199f);
    /**
     * 圆上每条线的长度和宽度
     */
    private int ARC_LINE_LENGTH;
    private int ARC_LINE_WIDTH;

    /**
     * 是否正在工作的标志
     */
    private String isWorking = " ";

    /**
     * 当前温控器的状态
     */
    private String status = " ";

    /**
     * A single Rect is reused for every text measurement in onDraw: first the digit height, then
     * the unit height.
     */
    private Rect textBounds = new Rect();

    public TempCircleView(Context context) {
        super(context);
        init();
    }

    public TempCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TempCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout listener is never removed, so the geometry is recomputed after every layout pass.
     */
    private void init() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();
                // Integer maths throughout, e.g. a 600x800 view gives radius 300, tick length
                // 300/13 = 23, tick width 23/8 = 2, centre (300, 355).
                circleRadius = Math.min(width, height) / 2;
                ARC_LINE_LENGTH = circleRadius / 13;
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8;
                centerX = width / 2;
                centerY = height * 4 / 9;
                // The geometry changed after layout, so the view is redrawn with the new values.
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float startAngle = 0;
        // Ticks at angles above this are drawn dimmed; with progress and max both at their initial
        // 100 the angle is 360, so every tick stays lit.
        float angle = progress/max * ARC_FULL_DEGREE;


        if( status.equals("pause") || status.equals("off")){
            progressPaint.setColor(Color.parseColor("#888888"));
        }else{
            progressPaint.setColor(Color.parseColor("#ffffff"));
        }

        progressPaint.setStrokeWidth(2.0f);
        // The dim colour and thinner stroke set inside the loop are never reset, so once one tick
        // passes the angle every later tick is dimmed too.
        for ( float i = 1.6f; i <= ARC_FULL_DEGREE; i += ARC_EACH_PROGRESS) {

            // Degrees are converted to radians for Math.sin and Math.cos.
            double x1 = (startAngle + i) / 180f;
            x1 *= Math.PI;
            // Angle 0 lands at the bottom of the circle (centreX, centreY + radius), and growing
            // angles move clockwise on screen through left, top and right.
            float ax1 = centerX - (float) circleRadius * (float) Math.sin(x1);
            float ay1 = centerY + (float) circleRadius * (float) Math.cos(x1);
            // The inner end lies ARC_LINE_LENGTH closer to the centre along the same radius.
            float ax2 = ax1 + (float) ARC_LINE_LENGTH * (float) Math.sin(x1);
            float ay2 = ay1 - (float) ARC_LINE_LENGTH * (float) Math.cos(x1);
            //未过节点颜色改为灰色
            if (i > angle) {
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                // ARC_LINE_WIDTH >> 1 halves the width, so a width of 2 becomes a 1-pixel stroke.
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH>>1);
            }

            canvas.drawLine(ax1, ay1, ax2, ay2, progressPaint);

        }

        // The disc radius keeps it inside the ticks: with radius 300 and tick length 23 it is 277
        // * 0.92 = 254.84.
        if( status.equals("pause") || status.equals("off")){
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2.0f);
            textBgPaint.setColor(Color.GRAY);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH)*0.92f, textBgPaint);
        }else {
            // Any status other than cold or hot leaves no shader, so no fill is drawn and only the
            // white outline appears.
            LinearGradient lg = null;
            if (status.equals("cold")) {
                // The gradient runs vertically from the bottom edge of the disc to its top edge.
                lg = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f, centerX, centerY - (circleRadius - ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#6A92C6"), Color.parseColor("#9EB8E9"), Shader.TileMode.MIRROR);
            } else if (status.equals("hot")) {
                lg = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f, centerX, centerY - (circleRadius - ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#FF7421"), Color.parseColor("#FEBE28"), Shader.TileMode.MIRROR);
            }
            textBgPaint.setShader(lg);
            textBgPaint.setStyle(Paint.Style.FILL);
            if (lg != null) {
                canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH)*0.92f, textBgPaint);
            }


            //画白色的圆圈
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2.0f);
            textBgPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH)*0.92f, textBgPaint);
        }

        // Both values are reused below to place the unit beside the temperature.
        float textWidth = 0;
        float textheight = 0;
        if( !status.equals("off")) {
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));
            textWidth = textPaint.measureText(temp);
            // Height is measured from the digit "8" rather than from temp, so the text's vertical
            // position does not depend on which characters are shown.
            textPaint.getTextBounds("8", 0, 1, textBounds);
            textheight = textBounds.height();
            // The fixed -25 and +50 pixel offsets do not scale with the view size.
            canvas.drawText(temp, centerX - textWidth/2-25, centerY - circleRadius / 10+textheight / 2+50, textPaint);
        }else{
            //如果关机，就显示关机提示
            textPaint.setTextSize(circleRadius >> 2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            textWidth = textPaint.measureText(getContext().getString(R.string.device_status_power_off));
            textPaint.getTextBounds("8", 0, 1, textBounds);
            textheight = textBounds.height();
            canvas.drawText(getContext().getString(R.string.device_status_power_off), centerX - textWidth/2, centerY - circleRadius / 10+textheight / 2+50, textPaint);

        }

        // The unit is drawn at one eighth of the radius, a quarter of the temperature's size.
        textPaint.setTextSize(circleRadius >> 3);
        if( status.equals("pause") || status.equals("off")){
            textPaint.setColor(Color.GRAY);
        }else{
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        }

        // Only the first character of unit is measured, so unit must have at least one character
        // even when it is not drawn.
        textPaint.getTextBounds(unit, 0, 1, textBounds);
        float boundsHeight = textBounds.height();
        if( !status.equals("off")){
            // The unit starts at the right edge of the temperature text, and the y offset shifts
            // it by the gap between the digit height and the unit height.
            canvas.drawText(unit, centerX  + textWidth/2-20,
                    centerY - circleRadius / 10 + textheight / 2 - (textheight - boundsHeight)+70, textPaint);
        }

        if( status.equals("pause") ){
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            textWidth = textPaint.measureText(getContext().getString(R.string.device_status_paused));
            // The paused caption's baseline sits half a radius below the centre.
            canvas.drawText(getContext().getString(R.string.device_status_paused), centerX - textWidth/2, centerY + circleRadius / 2, textPaint);
        }


        if( !status.equals("off")) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_panel_c929_house);
            // The icon's top is at two thirds of centerY, e.g. 236 when centerY is 355.
            canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY * 2 / 3, null);
        }


        // The heating or cooling caption needs isWorking "1" and status "hot" or "cold". It uses
        // the text size and colour set above for the unit.
        if (isWorking.equals("1")) {
            if (status.equals("hot")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_action_panel_c929_heating_or_cooling);
                // This local width, which hides the field, is the icon plus caption width and is
                // used to centre the pair.
                float width = bitmap.getWidth() + textPaint.measureText(getContext().getString(R.string.device_status_heating));
                // The icon's bottom is aligned with the caption baseline at centerY + radius / 2.
                canvas.drawBitmap(bitmap, centerX - width / 2-30, centerY + circleRadius / 2 - bitmap.getHeight(),
                        null);
                canvas.drawText(getContext().getString(R.string.device_status_heating), centerX  - width / 2 + bitmap.getWidth(), centerY + circleRadius / 2, textPaint);
            } else if (status.equals("cold")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float width = bitmap.getWidth() + textPaint.measureText(getContext().getString(R.string.device_status_cooling));
                canvas.drawBitmap(bitmap, centerX - width / 2-30, centerY + circleRadius / 2 - bitmap.getHeight(),
                        null);
                canvas.drawText(getContext().getString(R.string.device_status_cooling), centerX  - width / 2 +  bitmap.getWidth(), centerY + circleRadius / 2, textPaint);
            }
        }



    }

    public void setTemp(String newTemp){
        this.temp = newTemp;
        invalidate();
    }

    public String getTemp(){
        return temp;
    }

    public void setUnit(String unit){
        this.unit = unit;
        invalidate();
    }

    /**
     * status must not be null, because onDraw calls status.equals on it.
     */
    public void setStatus(String statusString){
        this.status = statusString;
        invalidate();
    }

    /**
     * isWorking must not be null, because onDraw calls equals on it. Only "1" shows the heating or
     * cooling indicator.
     */
    public void setWorking(String isWorking){
        this.isWorking = isWorking;
        invalidate();
    }
}
