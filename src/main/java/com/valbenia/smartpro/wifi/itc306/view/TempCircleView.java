/*
 * Draws a round thermostat dial: a ring of short ticks, an inner disc, the temperature and its
 * unit, a house icon and status captions. The layout listener computes the sizes and centre that
 * onDraw reads, so before the first layout they are all zero. The status string picks colours and
 * which parts appear: "pause" and "off" grey the dial, "cold" and "hot" pick gradients, and with
 * isWorking set they add a cooling or heating caption. setTemp, setUnit and setStatus store the
 * value and invalidate, but setWorking only stores its flag.
 */
package com.valbenia.smartpro.wifi.itc306.view;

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

public class TempCircleView extends View {
    private int width;
    private int height;

    private Paint progressPaint;
    private Paint textPaint;
    private Paint textBgPaint;

    private int circleRadius;
    private int centerX;
    private int centerY;
    private int ARC_LINE_LENGTH;       // 短弧线长度
    private int ARC_LINE_WIDTH;       // 短弧线宽度
    /**
     * Degrees between ticks, equal to 360/199; starting at 1.6 the draw loop makes 199 ticks, the
     * last near 359.8 degrees.
     */
    private static final float ARC_EACH_PROGRESS = 1.8090452f;   // 每条弧线的画圆进度值
    private static final int ARC_FULL_DEGREE = 360;    // 默认显示总角度
    private static final int COUNT = 200;             // 弧度条数
    private float max = 100    ;
    /**
     * Ticks whose angle is past progress/max of 360 degrees are drawn dimmed; with both at 100
     * that limit is 360, so none are.
     */
    private float progress = 100;
    private String temp = " ";
    private String unit = " ";
    private boolean isWorking = false;
    /**
     * onDraw calls equals on this, so it must never be null.
     */
    private String status = " "; //cold hot pause off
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

    private void init() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);

        // 监听尺寸变化，用于适配大小
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();
                // Uses the smaller side so the ring fits; for a 900x900 view the radius is 450,
                // the tick length 34 and the tick width 4.
                circleRadius = Math.min(width, height) / 2;
                ARC_LINE_LENGTH = circleRadius / 13;    // 短弧线长度为半径的1/13
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8;    // 短弧线宽度为短弧线长度的1/8
                centerX = width / 2;
                // The centre sits above the middle to leave room below for captions drawn at
                // centerY*4/3.
                centerY = height * 4 / 9;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 短弧线部分
        float progressDegree = ((float) progress / max) * ARC_FULL_DEGREE;
        if (status.equals("pause") || status.equals("off")) {
            progressPaint.setColor(Color.GRAY);
        } else {
            progressPaint.setColor(Color.parseColor("#ffffff"));
        }
        progressPaint.setStrokeWidth(2);
        float progressTemp = 1.6f;
        while (progressTemp <= ARC_FULL_DEGREE) {
            // The angle is measured from the bottom of the circle. Because sin is subtracted from
            // x, 90 degrees lands on the left side, so ticks run clockwise on screen.
            double hude = (progressTemp ) / 180.0f;
            double temphude = hude * Math.PI;// 弧度
            float dx1 = centerX - circleRadius * (float) Math.sin(temphude);
            float dy1 = centerY + circleRadius * (float) Math.cos(temphude);//一个点的位置

            // The second point moves back toward the centre, so each tick runs inward from the
            // circle by ARC_LINE_LENGTH.
            float dx2 = dx1 + ARC_LINE_LENGTH * (float) Math.sin(temphude);
            float dy2 = dy1 - ARC_LINE_LENGTH * (float) Math.cos(temphude);//第二个点的位置

            // Once one tick passes the progress angle, the paint stays translucent and half width
            // for every later tick, since nothing resets it in the loop.
            if (progressTemp > progressDegree) {
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH >> 1);
            }

            canvas.drawLine(dx1, dy1, dx2, dy2, progressPaint);
            progressTemp += ARC_EACH_PROGRESS;
        }

        Shader shader = null;
        if (status.equals("pause") || status.equals("off")) {
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.GRAY);
            // The inner disc radius leaves a gap inside the ticks: (450 - 34) * 0.92 is about
            // 382.7 for the example size.
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92f, textBgPaint);

        }else {
            // The gradient runs from the bottom edge of the disc to its top, and MIRROR only
            // matters outside that span.
            if (status.equals("cold")) {
                shader = new LinearGradient(centerX, centerY + (circleRadius-ARC_LINE_LENGTH)* 0.92f, centerX, centerY - (circleRadius-ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#6A92C6"), Color.parseColor("#9EB8E9"), Shader.TileMode.MIRROR);
            } else if (status.equals("hot")) {
                shader = new LinearGradient(centerX, centerY + (circleRadius-ARC_LINE_LENGTH)* 0.92f, centerX, centerY - (circleRadius-ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#FF7421"), Color.parseColor("#FEBE28"), Shader.TileMode.MIRROR);
            }
            textBgPaint.setShader(shader);
            textBgPaint.setStyle(Paint.Style.FILL);
            // Black shows only when no shader is set, which happens for any status other than
            // cold, hot, pause or off.
            textBgPaint.setColor(Color.BLACK);
            canvas.drawCircle(centerX, centerY, (circleRadius-ARC_LINE_LENGTH)* 0.92f, textBgPaint);

            // The shader is cleared first so the white outline is not painted with the gradient.
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawCircle(centerX, centerY, (circleRadius-ARC_LINE_LENGTH)* 0.92f, textBgPaint);
        }


        // 温度部分
        float tempTextW ;
        float tempTextH ;
        if (!status.equals("off")) {
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));
            tempTextW = textPaint.measureText(temp);
            // The height of "8" is used as a fixed digit height, so the vertical position does not
            // change with the temperature text.
            textPaint.getTextBounds("8", 0, 1, textBounds);
            tempTextH = textBounds.height();
            canvas.drawText(temp, centerX - tempTextW / 2 - 25, centerY - (circleRadius / 10) + tempTextH / 2 + 50, textPaint);
        }else {
            textPaint.setTextSize(circleRadius >> 2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            tempTextW = textPaint.measureText(getContext().getString(R.string.device_status_power_off));
            textPaint.getTextBounds("8", 0, 1, textBounds);
            tempTextH = textBounds.height();
            // When off, a smaller power-off caption replaces the temperature and is centred
            // without the 25-pixel shift.
            canvas.drawText(getContext().getString(R.string.device_status_power_off), centerX - tempTextW / 2, centerY - (circleRadius / 10) + tempTextH / 2 + 50, textPaint);
        }
        // 单位部分
        textPaint.setTextSize(circleRadius >> 3);
        if (status.equals("pause") || status.equals("off")) {
            textPaint.setColor(Color.GRAY);
        }else {
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        }
        // Measures only the first character, so unit must hold at least one character or this call
        // throws.
        textPaint.getTextBounds(unit, 0, 1, textBounds);
        float unitTextH = textBounds.height();
        if (!status.equals("off")) {
            // The unit starts near the right edge of the temperature. Its baseline is raised by
            // the height difference, then offset by a fixed 70 pixels instead of 50, to place it
            // against the larger digits.
            canvas.drawText(unit, centerX + tempTextW / 2 - 20, centerY - (circleRadius / 10) + tempTextH / 2 - (tempTextH - unitTextH) + 70, textPaint);
        }

        if (status.equals("pause")) {
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            float tempTextW1 = textPaint.measureText(getContext().getString(R.string.device_status_paused));
            // The paused caption uses the same centerY*4/3 baseline as the heating and cooling
            // captions.
            canvas.drawText(getContext().getString(R.string.device_status_paused), centerX - tempTextW1 / 2,centerY * 4 / 3 , textPaint);
        }
        if (!status.equals("off")) {
            Bitmap bitmapRoute = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_panel_c929_house);
            // The icon's top is at two thirds of centerY, above the temperature text.
            canvas.drawBitmap(bitmapRoute, centerX - bitmapRoute.getWidth() / 2, centerY * 2 / 3  , null);
        }

        if (isWorking) {
            if (status.equals("hot")) {
                Bitmap bitmapRoute1 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                // The text size here is still circleRadius >> 3 from the unit section. The caption
                // width is added to the icon width so the icon and text are centred together.
                float tempTextW1 = textPaint.measureText(getContext().getString(R.string.device_status_heating));
                // The icon is shifted 30 pixels further left, and its bottom sits on the caption
                // baseline.
                canvas.drawBitmap(bitmapRoute1, centerX - (bitmapRoute1.getWidth() + tempTextW1) / 2 - 30, centerY * 4 / 3 - bitmapRoute1.getHeight() , null);
                canvas.drawText(getContext().getString(R.string.device_status_heating), centerX - (bitmapRoute1.getWidth() + tempTextW1) / 2 + bitmapRoute1.getWidth(), centerY * 4 / 3 , textPaint);
            }else if (status.equals("cold")) {
                Bitmap bitmapRoute1 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float tempTextW1 = textPaint.measureText(getContext().getString(R.string.device_status_cooling));
                canvas.drawBitmap(bitmapRoute1, centerX - (bitmapRoute1.getWidth() + tempTextW1) / 2 - 30, centerY * 4 / 3 - bitmapRoute1.getHeight() , null);
                canvas.drawText(getContext().getString(R.string.device_status_cooling), centerX - (bitmapRoute1.getWidth() + tempTextW1) / 2 + bitmapRoute1.getWidth(),  centerY * 4 / 3, textPaint);
            }
        }

    }
    public void setTemp(String tempValue) {
        this.temp = tempValue;
        invalidate();
    }

    public String getTemp() {
        return temp;
    }
    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }
    public void setStatus(String status) {
        this.status = status;
        invalidate();
    }
    /**
     * No invalidate here, so the caption changes only at the next redraw, for example one caused
     * by setStatus or setTemp.
     */
    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }
}
