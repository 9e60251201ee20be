/*
 * Draws a circular temperature dial: a ring of radial ticks, an inner circle that is filled or
 * outlined, the temperature with its unit, and labels and icons for the current status. Geometry
 * depends on the view size, so init registers a global-layout listener that derives radius, tick
 * size and centre and then invalidates. onDraw reads those fields together with the temp, unit,
 * status and isWorking state set through the setters. The status string picks the look: "pause"
 * and "off" are grey, while "cold" and "hot" get a gradient fill.
 */
package com.valbenia.smartpro.wifi.itc308.view;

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
    private int centerX;
    private int centerY;
    private int circleRadius;
    private int ARC_LINE_LENGTH;
    private int ARC_LINE_WIDTH;
    private static final int COUNT = 200;
    /**
     * Degrees between neighbouring ticks; stepping from 1.6 while the angle stays at or below 360
     * gives 199 ticks (1.6 + 198 × 1.8090452 ≈ 359.79).
     */
    private static final float ARC_EACH_PROGRESS = 1.8090452F;
    private static final int ARC_FULL_DEGREE = 360;

    private Paint progressPaint;

    private Paint textPaint;

    private Paint textBgPaint;

    private float max = 100;
    private float progress = 100;

    private Rect textBounds = new Rect();

    private String temp = " ";
    private String unit = " ";

    private boolean isWorking = false;

    private String status = " "; //hot, cold, pause, off or other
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

        // Sizes are zero until the first layout pass, so onDraw uses the zero-valued fields until
        // this listener has run. Example for a 390×390 view: radius 195, tick length 15, tick
        // width 1, centre (195, 173), which sits above the vertical middle at 4/9 of the height.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                width = getWidth();
                height = getHeight();
                circleRadius = Math.min(width, height) / 2;
                ARC_LINE_LENGTH = circleRadius / 13;
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8;
                centerX = width / 2;
                centerY = height * 4 / 9;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both max and progress are 100 here, so computeDegree is 360 and no tick angle exceeds
        // it.
        float computeDegree = (progress / max) * ARC_FULL_DEGREE;

        if(status.equals("pause")||status.equals("off")){
            progressPaint.setColor(0xFF888888);
        }else {
            progressPaint.setColor(Color.parseColor("#ffffff"));
        }

        progressPaint.setStrokeWidth(2);

        // Angle 0 is straight below the centre and the angle grows clockwise on screen; each tick
        // starts on the outer radius and runs ARC_LINE_LENGTH inward.
        for (float i = 1.6F; i <= ARC_FULL_DEGREE; i += ARC_EACH_PROGRESS) {
            double relRadian = (Math.PI / 180) * i;
            float startX = centerX - circleRadius * (float) Math.sin(relRadian);
            float startY = centerY + circleRadius * (float) Math.cos(relRadian);

            float stopX = startX + ARC_LINE_LENGTH * (float) Math.sin(relRadian);
            float stopY = startY - ARC_LINE_LENGTH * (float) Math.cos(relRadian);

            if (i > computeDegree) {
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                // With a tick width of 1, shifting right gives 0, which Android draws as a
                // hairline.
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH >> 1);
            }

            canvas.drawLine(startX, startY, stopX, stopY, progressPaint);
        }
        float tempWidth=0 ;
        if(status.equals("pause")||status.equals("off")){
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(0xFF888888);
            // The inner circle's radius is the ring's inner edge shrunk by 8%, e.g. (195 − 15) ×
            // 0.92 = 165.6.
            canvas.drawCircle(centerX,centerY,(circleRadius - ARC_LINE_LENGTH)*0.92f,textBgPaint);
        }else {
            Shader bgShader=null;
            if (status.equals("cold")){
                // The gradient runs vertically from the bottom edge of the inner circle to its top
                // edge.
                bgShader=new LinearGradient(centerX,centerY +(circleRadius - ARC_LINE_LENGTH)*0.92f,centerX,centerY -(circleRadius - ARC_LINE_LENGTH)*0.92f,
                        Color.parseColor("#6A92C6"),
                        Color.parseColor("#9EB8E9"), Shader.TileMode.MIRROR);
            }else if (status.equals("hot")){
                bgShader=new LinearGradient(centerX,centerY +(circleRadius - ARC_LINE_LENGTH)*0.92f,centerX,centerY -(circleRadius - ARC_LINE_LENGTH)*0.92f,
                        Color.parseColor("#FF7421"),
                        Color.parseColor("#FEBE28"), Shader.TileMode.MIRROR);
            }

            // For any status other than cold or hot the shader is null, so no fill is drawn.
            textBgPaint.setShader(bgShader);
            textBgPaint.setStyle(Paint.Style.FILL);
            if (bgShader != null) {
                canvas.drawCircle(centerX,centerY,(circleRadius - ARC_LINE_LENGTH)*0.92f,textBgPaint);
            }

            // The shader must be cleared, or the white outline would be painted with the gradient.
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.parseColor("#ffffff"));

            canvas.drawCircle(centerX,centerY,(circleRadius - ARC_LINE_LENGTH)*0.92f,textBgPaint);
        }


        float left;
        float baseTop;
        float digitHeight;
        if(!status.equals("off")){
            // temperature text
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));

            String text = temp;

            tempWidth = textPaint.measureText(text);
            left = centerX - tempWidth / 2-25;

            // The height of a sample "8" stands in for the digit height when placing the baseline.
            textPaint.getTextBounds("8", 0, 1, textBounds);
            digitHeight = textBounds.height();
            baseTop = centerY - circleRadius / 10 + digitHeight / 2+50;
            canvas.drawText(text, left, baseTop, textPaint);
        }else {
            // power-off text
            textPaint.setTextSize(circleRadius >> 2);

            textPaint.setColor(Color.parseColor("#ffffff"));


            tempWidth = textPaint.measureText(getContext().getString(R.string.device_status_power_off));
            left = centerX - tempWidth / 2;

            textPaint.getTextBounds("8", 0, 1, textBounds);
            digitHeight = textBounds.height();
            baseTop = centerY - circleRadius / 10 + digitHeight / 2+50;
            canvas.drawText(getContext().getString(R.string.device_status_power_off), left, baseTop, textPaint);
        }



        // unit
        textPaint.setTextSize(circleRadius >> 3);

        if(status.equals("pause")||status.equals("off")){
            textPaint.setColor(0xFF888888);
        }else {
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        }

        // The unit string needs at least one character for this call; the default single space
        // meets that.
        textPaint.getTextBounds(unit, 0, 1, textBounds);

        float unitHeight=textBounds.height();
        if(!status.equals("off")){
            // Subtracting the height difference lifts the unit so its top lines up with the top of
            // the digits; the extra 20 px then moves it down again.
            canvas.drawText(unit, centerX + tempWidth / 2 -20, baseTop - (digitHeight - unitHeight)+20, textPaint);
        }

        if(status.equals("pause")){
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            String text1 = getContext().getString(R.string.device_status_paused);
            float width0 = textPaint.measureText(text1);
            // centerY × 4/3 uses integer arithmetic, e.g. 173 → 230.
            canvas.drawText(text1, centerX - (width0/2), centerY*4/3, textPaint);
        }

        // house icon
        if(!status.equals("off")){
            // The bitmap is decoded again on every draw and is horizontally centred on the dial.
            Bitmap house= BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_panel_c929_house);
            canvas.drawBitmap(house,centerX- house.getWidth()/2,centerY*2/3,null);
        }


        // These labels reuse the size and colour left on textPaint by the unit step: r/8 and
        // #e6e6e6, because hot and cold are never grey.
        if(isWorking){
            if(status.equals("hot")){
                Bitmap arrow= BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                // The label width plus the arrow width is centred as one unit. The arrow is drawn
                // 30 px left of that block, and the text begins right after the arrow's width.
                float textwidth=textPaint.measureText(getContext().getString(R.string.device_status_heating))+ arrow.getWidth();
                canvas.drawBitmap(arrow,centerX- textwidth /2-30,centerY*4/3- arrow.getHeight(),null);
                canvas.drawText(getContext().getString(R.string.device_status_heating), centerX - textwidth /2+ arrow.getWidth(), centerY*4/3, textPaint);
            }else if(status.equals("cold")){
                Bitmap arrow= BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float textwidth=textPaint.measureText(getContext().getString(R.string.device_status_cooling))+ arrow.getWidth();
                canvas.drawBitmap(arrow,centerX- textwidth /2-30,centerY*4/3- arrow.getHeight(),null);
                canvas.drawText(getContext().getString(R.string.device_status_cooling), centerX - textwidth /2+ arrow.getWidth(), centerY*4/3, textPaint);
            }
        }

    }


    public void setTemp(String text) {
        this.temp = text;
        invalidate();
    }

    public String getTemp(){
        return temp;
    }
   public void setUnit(  String text) {
        this.unit = text;
        invalidate();
    }

    public void setStatus(String input){
        this.status = input;
        invalidate();
    }
    public void setWorking(boolean input){
        // This setter does not invalidate, so the flag only shows on the next redraw caused by
        // another setter or by layout.
        this.isWorking  = input;
    }

}
