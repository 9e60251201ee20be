/*
 * Draws a round thermostat-style dial: a ring of short tick marks, an inner disc coloured by
 * status, the temperature with its unit, a house icon and a heating or cooling label. A
 * global-layout listener derives the radius, tick size and centre from the view's measured size
 * and then invalidates. onDraw reads those values together with the temp, unit and status strings,
 * whose setters also invalidate. The status string alone decides colours and which elements
 * appear: "cold" and "hot" pick a gradient, "pause" greys the ring, and "off" replaces the
 * temperature with a power-off label.
 */
package com.valbenia.smartpro.device.wifi.ipb16s.view;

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
 * Every drawing size comes from circleRadius, so the dial scales with the view, but the text
 * offsets are fixed pixel amounts.
 */
public class TempCircleView extends View {

    /**
     * 画笔
     */
    private Paint progressPaint, textPaint, textBgPaint;

    /**
     * 圆环的半径
     */
    private int circleRadius;
    /**
     * 弧形刻度线的长度
     */
    private int ARC_LINE_LENGTH;

    private int ARC_LINE_WIDTH;

    /**
     * 弧形刻度线总份数
     */
    private static final int COUNT = 200;

    /**
     * This is 360/199 to float precision, the step in degrees between neighbouring ticks.
     */
    private static final float ARC_EACH_PROGRESS = 1.8090452f;

    /**
     * 圆弧度数
     */
    private static final int ARC_FULL_DEGREE = 360;

    /**
     * 圆心及进度起始位置的X
     */
    private int centerX;

    /**
     * 圆心及进度起始位置的Y
     */
    private int centerY;

    /**
     * 整个View的高度，用于计算中心点的位置
     */
    private int height;

    /**
     * 整个View的宽度
     */
    private int width;
    /**
     * 总进度
     */
    private float max = 100;
    /**
     * 当前的进度
     */
    private float progress = 100;

    private String temp = " ";

    private String unit = " ";

    private String status =" ";// cold hot pause off

    /**
     * Scratch rectangle that each getTextBounds call in onDraw overwrites.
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
     * 初始化各常量值
     */
    private void init() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);// 设置画笔为抗锯齿
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);

        // Before the first layout all geometry fields are 0, so any earlier draw collapses to the
        // origin. The listener stays registered and recomputes on every global layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();
                //高度和宽度中较小的 / 2 作为圆环的半径
                circleRadius = Math.min(width, height) / 2;
                // For a 390x360 view the radius is 180, the tick length is 180/13 = 13 and the
                // width is 13/8 = 1 by integer division. centerY is 360*4/9 = 160, which puts the
                // dial above the vertical middle.
                ARC_LINE_LENGTH = circleRadius / 13;
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8;
                centerX = width / 2; // 中心点的X
                centerY = height * 4 / 9; // 中心点的Y
                invalidate();
            }
        });
    }


    /**
     * start to drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 取得当前进度的百分比
        float percent = progress / max;

        // 取得当前进度在360度中的度数
        float progressDegree = percent * ARC_FULL_DEGREE;

        double delX, delY;
        double radian;//弧度
        float arcCircleX, arcCircleY;//弧形结束时的x，y坐标

        if( status.equals("pause")|| status.equals("off"))
            progressPaint.setColor(0xFF888888);
        else {
            progressPaint.setColor(Color.parseColor("#ffffff"));
        }
        progressPaint.setStrokeWidth(2);
        // The angle runs from the bottom of the ring. At i = 0 the start point is (centerX,
        // centerY + r), and at i = 90 it is (centerX - r, centerY), so ticks go clockwise through
        // left and top.
        for (float i = 1.6f; i <= 360f; i += ARC_EACH_PROGRESS) {
            // 画刻度线
            radian = i / 180f * Math.PI;
            delX = circleRadius * (float) Math.sin(radian);
            delY = circleRadius * (float) Math.cos(radian);
            // 这里需要注意的是Android中的坐标，Y方向上增大的方向为向下，
            // 而X方向正常，所以这里的Y坐标设置为 圆心+圆半径
            float startX = centerX - (float) delX;
            float startY = centerY + (float) delY;
            // 计算初始化的终端坐标
            arcCircleX =  startX + ARC_LINE_LENGTH * (float) Math.sin(radian);
            arcCircleY = startY - ARC_LINE_LENGTH * (float) Math.cos(radian);

            // 超出当前进度的刻度线用灰色细线绘制
            if (i > progressDegree) {
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH >> 1);
            }
            canvas.drawLine(startX, startY, arcCircleX, arcCircleY, progressPaint);
        }

        if( status.equals("pause")|| status.equals("off")) {
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(0xFF888888);
            // The disc radius stays inside the ticks: with r = 180 and L = 13 it is (180 - 13) *
            // 0.92 = 153.64.
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH )* 0.92f, textBgPaint);

        } else {
            LinearGradient shader = null;
            if(status.equals("cold")){
                // The gradient runs vertically from the bottom edge of the disc to its top edge.
                shader = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f, centerX, centerY - (circleRadius -  ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#6A92C6"), Color.parseColor("#9EB8E9"), Shader.TileMode.MIRROR);
            }else if(status.equals("hot")){
                shader = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f, centerX, centerY - (circleRadius -  ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#FF7421"), Color.parseColor("#FEBE28"), Shader.TileMode.MIRROR);
            }
            // For any status other than cold or hot the shader is null, so the fill is black.
            textBgPaint.setShader(shader);
            textBgPaint.setStyle(Paint.Style.FILL);
            textBgPaint.setColor(Color.BLACK);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH )* 0.92f, textBgPaint);

            //draw border
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH )* 0.92f, textBgPaint);
        }

        //draw text
        float w0 =0,h0 = 0;
        if(!status.equals("off")){
            // draw temp
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));
            w0 =  textPaint.measureText(temp);
            textPaint.getTextBounds( "8" ,  0 ,  1 ,  textBounds );
            h0= textBounds.height();
            canvas.drawText(temp, centerX - w0/2-25,
                    centerY - circleRadius/10 + h0/2+ 50, textPaint);

        }else{
            // Power-off text is a quarter of the radius and is centred without the -25 shift. w0
            // becomes its width.
            textPaint.setTextSize(circleRadius >> 2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            w0 =  textPaint.measureText(getContext().getString(R.string.device_status_power_off));
            textPaint.getTextBounds( "8" ,  0 ,  1 ,  textBounds );
            h0= textBounds.height();
            canvas.drawText(getContext().getString(R.string.device_status_power_off), centerX - w0/2,
                    centerY - circleRadius/10 + h0/2+ 50, textPaint);
        }
        // unit
        textPaint.setTextSize(circleRadius >> 3);
        if( status.equals("pause")|| status.equals("off"))
            textPaint.setColor(0xFF888888);
        else {
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        }
        // Only the first character of unit is measured, so unit must have at least one character.
        // The default " " meets this.
        textPaint.getTextBounds(unit, 0, 1, textBounds);
        float h1= textBounds.height();
        if(!status.equals("off")) {
            // The unit sits to the right of the number. Its baseline is shifted by the height
            // difference h0 - h1, so its top lies 20 pixels below the top of the digits.
            canvas.drawText(unit, centerX + w0 / 2 - 20,
                    centerY - circleRadius / 10 + h0 / 2 -(h0-h1)+ 70, textPaint);
        }
        // The paused label sits halfway between the centre and the bottom of the ring.
        if( status.equals("pause")) {
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            float w9 = textPaint.measureText(getContext().getString(R.string.device_status_paused));
            canvas.drawText(getContext().getString(R.string.device_status_paused), centerX - w9/2,
                    centerY + circleRadius / 2, textPaint);
        }


        //draw icon
        // house
        if(!status.equals("off")) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_panel_c929_house);
            // The icon's top is two thirds of centerY, for example 160 * 2 / 3 = 106.
            canvas.drawBitmap(bm, centerX - bm.getWidth() / 2, centerY * 2 / 3, null);
        }

        //heat
        if( status.equals("hot")) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
            // zw is the combined width of icon and label, used to centre the pair. The label keeps
            // the radius/8 size and the #e6e6e6 colour set in the unit step, so that step must run
            // first.
            float zw = bm.getWidth()+textPaint.measureText(getContext().getString(R.string.device_status_heating));
            canvas.drawBitmap(bm, centerX - zw/2-30, centerY+circleRadius/2 - bm.getHeight() , null);
            canvas.drawText(getContext().getString(R.string.device_status_heating), centerX - zw/2+bm.getWidth(),
                    centerY+circleRadius/2, textPaint);
        }else if(status.equals("cold")){
            // cold
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
            float zw = bm.getWidth()+textPaint.measureText(getContext().getString(R.string.device_status_cooling));
            canvas.drawBitmap(bm, centerX - zw/2-30, centerY+circleRadius/2 - bm.getHeight() , null);
            canvas.drawText(getContext().getString(R.string.device_status_cooling), centerX - zw/2+bm.getWidth(),
                    centerY+circleRadius/2, textPaint);
        }

    }
    /**
     * Setters only invalidate and never request layout, so the geometry does not change.
     */
    public void setTemp(String tp){
         temp = tp;
         invalidate();
    }

    public String getTemp(){
        return temp;
    }

    public void setUnit(String unit) {
        this.unit = unit ;
        invalidate();
    }
    /**
     * onDraw recognises "cold", "hot", "pause" and "off". Any other value gives white ticks, a
     * black disc and no status label. A null value fails at the first status.equals call in
     * onDraw.
     */
    public void setStatus(String status){
        this.status = status;
        invalidate();
    }
}
