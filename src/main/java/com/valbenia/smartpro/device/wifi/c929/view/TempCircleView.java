/*
 * Draws a round temperature dial: a ring of short radial ticks, an inner disc, the temperature
 * with its unit, and status labels and icons. The layout listener computes the geometry and stores
 * it in fields that onDraw reads, so every size is zero until the view is laid out. Callers push
 * display values through the setters, and each setter stores its value and calls invalidate so
 * onDraw repaints. The status string chooses colours and which parts appear: "off" and "pause"
 * grey the dial, while "hot" and "cold" pick a gradient fill and, with working set, a heating or
 * cooling label.
 */
package com.valbenia.smartpro.device.wifi.c929.view;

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

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;

public class TempCircleView extends View {
    /**
     * max and progress decide how much of the ring is lit: ticks whose angle exceeds progress /
     * max * 360 are drawn dim. With both at 100 the limit is 360, so every tick is lit.
     */
    private float max = 100;
    private float progress = 100;
    private String temp = " ";
    /**
     * unit must keep at least one character, because onDraw measures the bounds of its first
     * character.
     */
    private String unit = " ";
    private boolean isWorking = false;
    /**
     * Compared against "pause", "off", "hot" and "cold". Any other value, including the initial
     * space, draws a lit ring, a plain black disc and no heating or cooling label.
     */
    private String status = " ";

    private int width;
    private int height;
    private int circleRadius;
    private int centerX;
    private int centerY;

    /**
     * Set only by the layout listener: the tick length is a thirteenth of the radius and the tick
     * width an eighth of that length.
     */
    private int ARC_LINE_LENGTH;
    private int ARC_LINE_WIDTH;
    private final static int COUNT = 200;
    /**
     * Degrees between ticks. The loop in onDraw starts at 1.6 and stops once it passes 360, which
     * gives 199 ticks.
     */
    private final static float ARC_EACH_PROGRESS = 1.8090452f;
    private final static int ARC_FULL_DEGREE = 360;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint textBgPaint;
    private Rect textBounds = new Rect();

    public TempCircleView(Context context) {
        super(context);
        init();
    }

    public TempCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TempCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();

                // Example: a 600x800 view gives radius 300, tick length 300/13 = 23, tick width
                // 23/8 = 2 and centre (300, 355), with integer division truncating each value.
                // centerY is 4/9 of the height, so the dial sits above the vertical middle.
                circleRadius = Math.min(width, height) / 2;
                ARC_LINE_LENGTH = circleRadius / 13;
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8 ;
                centerX = width / 2;
                centerY = height * 4 / 9;

                // Repaints with the new geometry. The listener stays registered, so later layout
                // changes recompute these values as well.
                TempCircleView.this.invalidate();
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float progressAngle = progress / max * ARC_FULL_DEGREE;
        //画小圆环
        if (status.equals("pause") || status.equals("off")){
            progressPaint.setColor(Color.GRAY);
        }else {
            progressPaint.setColor(Color.parseColor("#ffffff"));
        }
        progressPaint.setStrokeWidth(2);
        // The angle i is measured from the bottom of the circle: 0 maps to (centerX, centerY +
        // radius) and 90 maps to the left edge, so ticks run clockwise on screen. Each tick starts
        // on the outer radius and points ARC_LINE_LENGTH toward the centre.
        for (float i = 1.6f; i <= 360f; i+=ARC_EACH_PROGRESS) {
            double radians = i / 180f * Math.PI;
            float x1= centerX - circleRadius * (float) Math.sin(radians);
            float y1 = centerY + circleRadius * (float) Math.cos(radians);
            float x2 = x1 + ARC_LINE_LENGTH * (float) Math.sin(radians);
            float y2 = y1 - ARC_LINE_LENGTH * (float) Math.cos(radians);
            // Once a tick passes progressAngle, the paint switches to translucent grey at half
            // width and is not switched back inside the loop, so every later tick is dim too. The
            // colour is set again at the start of each draw.
            if (i > progressAngle) {
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH>>1);
            }

            canvas.drawLine(x1, y1, x2, y2, progressPaint);
        }
        //画大圆环(和小圆环的缩小比例为0.92)
        if (status.equals("pause") || status.equals("off")){
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.GRAY);
            // Example: with radius 300 and tick length 23, the disc radius is (300 - 23) * 0.92 ≈
            // 254.8, which leaves a gap inside the ticks.
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92f, textBgPaint);
        }else {
            // The gradient runs from the bottom to the top of the disc. For statuses other than
            // hot or cold the shader stays null, so the black colour fills the disc.
            Shader mShader = null;
            if (status.equals("cold")){
                mShader = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f, centerX, centerY -(circleRadius - ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#6A92C6"), Color.parseColor("#9EB8E9"), Shader.TileMode.MIRROR);
            }else if (status.equals("hot")){
                mShader = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f, centerX, centerY -(circleRadius - ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#FF7421"), Color.parseColor("#FEBE28"), Shader.TileMode.MIRROR);
            }
            textBgPaint.setShader(mShader);
            textBgPaint.setStyle(Paint.Style.FILL);
            textBgPaint.setColor(Color.BLACK);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92f, textBgPaint);

            //画大圆环内边框
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92f, textBgPaint);
        }

        float numberLength;
        float uintHeight;
        float numberHeight;
        //画温度
        if (!status.equals("off")) {
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));
            numberLength = textPaint.measureText(temp);
            // The height is taken from "8" rather than from temp, so the vertical position stays
            // the same whatever characters the temperature holds. The text size is half the
            // radius, for example 150 px at radius 300.
            textPaint.getTextBounds("8",0,1, textBounds);
            numberHeight = textBounds.height();
            canvas.drawText(temp, centerX - numberLength / 2f - 25, centerY - circleRadius / 10 + numberHeight / 2f + 50, textPaint);
        }else {
            textPaint.setTextSize(circleRadius >> 2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            String power_off = getContext().getString(R.string.device_status_power_off);
            numberLength = textPaint.measureText(power_off);
            textPaint.getTextBounds("8",0,1, textBounds);
            numberHeight = textBounds.height();
            // For "off", the power-off text replaces the temperature at a quarter of the radius
            // and is centred without the 25 px shift.
            canvas.drawText(power_off, centerX - numberLength / 2f, centerY - circleRadius / 10 + numberHeight / 2f + 50, textPaint);
        }

        //画单位
        textPaint.setTextSize(circleRadius >> 3);
        if (status.equals("pause") || status.equals("off")) {
            textPaint.setColor(Color.GRAY);
        }else {
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        }
        // numberLength and numberHeight come from whichever branch ran above, so both are always
        // assigned before the unit is placed.
        textPaint.getTextBounds(unit,0,1, textBounds);
        uintHeight = textBounds.height();
        if (!status.equals("off")) {
            // The unit's baseline is the number's baseline raised by the height difference between
            // the two text sizes and then lowered 20 px (70 against 50). It starts 20 px before
            // the right end of the number.
            canvas.drawText(unit, centerX + numberLength / 2f - 20, centerY - circleRadius / 10 + numberHeight / 2f - (numberHeight - uintHeight) + 70, textPaint);
        }

        //画暂停
        if (status.equals("pause")){
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            String paused = getContext().getString(R.string.device_status_paused);
            float pauseLength = textPaint.measureText(paused);
            // This shares its baseline with the heating and cooling label, but that label needs
            // status "hot" or "cold", so the two never appear together.
            canvas.drawText(paused, centerX - pauseLength / 2f, centerY + circleRadius / 2, textPaint);
        }

        //画home Icon图标
        if (!status.equals("off")) {
            Bitmap homeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_panel_c929_house);
            // The icon is centred horizontally, and its top edge is two thirds of the way down to
            // centerY.
            canvas.drawBitmap(homeBitmap, centerX  - homeBitmap.getWidth()/2, centerY * 2 / 3, null);
        }


        //画热\冷的状态提示
        if (isWorking) {
            if (status.equals("hot")) {
                Bitmap hotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                // The text is measured with textPaint as the unit step left it: an eighth of the
                // radius in light grey. The icon's bottom edge sits on the text baseline.
                float length = hotBitmap.getWidth() + textPaint.measureText(getContext().getString(R.string.device_status_heating));
                canvas.drawBitmap(hotBitmap, centerX -length/2f -30, (float) (centerY + circleRadius / 2 - hotBitmap.getHeight()), null);
                canvas.drawText(getContext().getString(R.string.device_status_heating), centerX - length / 2f + hotBitmap.getWidth(), (float) (centerY + circleRadius / 2), textPaint);
            } else if (status.equals("cold")) {
                Bitmap coldBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float length = coldBitmap.getWidth() + textPaint.measureText(getContext().getString(R.string.device_status_cooling));
                canvas.drawBitmap(coldBitmap, centerX -length/2f -30, (float) (centerY + circleRadius / 2 - coldBitmap.getHeight()), null);
                canvas.drawText(getContext().getString(R.string.device_status_cooling), centerX - length / 2f + coldBitmap.getWidth(), (float) (centerY + circleRadius / 2), textPaint);
            }
        }

    }

    /**
     * Unlike the other fields, temp can be read back through getTemp.
     */
    public void setTemp(String currentTemp){
        this.temp = currentTemp;
        invalidate();
    }

    public String getTemp() {
        return temp;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * status must be non-null, because onDraw calls equals on it.
     */
    public void setStatus(String status){
        this.status = status;
        invalidate();
    }

    public void setWorking(boolean working){
        isWorking = working;
        invalidate();
    }

}
