/*
 * Draws a round temperature dial: a ring of tick marks around a center disc, with the temperature
 * text, its unit, a status label and icons. A global-layout listener works out the radius, tick
 * size and center once the view has a size. After that, onDraw reads the fields set through the
 * setters and redraws the whole dial each time. The status string picks the look: "pause" and
 * "off" grey the ring and draw only an outlined disc, "cold" and "hot" fill the disc with a blue
 * or orange gradient, and "off" swaps the temperature for a power-off label. setTemp, setUnit and
 * setStatus redraw at once; setWorking only stores its flag.
 */
package com.valbenia.smartpro.wifi.c929.view;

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

    private int circleRadius;
    /**
     * Tick length and width are set in onGlobalLayout; until then they are zero.
     */
    private int ARC_LINE_LENGTH;
    private int ARC_LINE_WIDTH;
    private static final int COUNT = 200;
    private static final int ARC_FULL_DEGREE = 360;
    /**
     * Angle step between ticks, close to 360/199. Starting at 1.6 degrees, the loop in onDraw
     * draws 199 ticks, the last near 359.8 degrees.
     */
    private static final float  ARC_EACH_PROGRESS = 1.8090452f;

    private int width;
    private int height;
    private int centerX;
    private int centerY;

    /**
     * Only ticks at angles up to progress / max * 360 are drawn full color. With both at 100,
     * every tick lies within range, so the whole ring stays bright.
     */
    private float max = 100;
    private float progress = 100;

    private String temp = " ";
    private String unit = " ";
    private boolean isWorking = false;
    /**
     * Compared against "pause", "off", "cold" and "hot"; any other value gets the bright ring and
     * a plain black disc.
     */
    private String status = " ";

    // 画笔
    private Paint progressPaint;
    private Paint textPaint;
    private Paint textBgPaint;

    // 绘制的文字的范围矩形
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

        // 初始View未绘制时，需要在绘制前获取宽和高值
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs on every layout pass, so the geometry follows size changes. For example, 540 x
            // 600 gives radius 270, tick length 20, tick width 2, center (270, 266) and a center
            // disc of radius (270 - 20) * 0.92 = 230.
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();

                // 取宽高的最小值的一半作为半径
                circleRadius = Math.min(width, height) / 2;
                // 将半径除以13来得到细条矩形的长度
                ARC_LINE_LENGTH = circleRadius / 13;
                // 细条矩形的长度除以8来得到其宽度
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8;
                // 圆的圆心
                centerX = width / 2;
                // The center sits at 4/9 of the height, above the middle, leaving room below for
                // the status line drawn at centerY * 4/3.
                centerY = height * 4/9;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 要绘制到的进度
        float toProgress = (progress / max) * ARC_FULL_DEGREE;

        // 根据进度来绘制圆
        if(status.equals("pause") || status.equals("off")){
            progressPaint.setColor(Color.GRAY);
        }
        else
            progressPaint.setColor(Color.parseColor("#ffffff"));
        progressPaint.setStrokeWidth(2);
        // 每两条刻度线之间间隔 360/199 度
        for (float i = 1.6F; i <= ARC_FULL_DEGREE; i += ARC_EACH_PROGRESS){
            // Angle in radians, measured from the bottom of the circle. Since sin subtracts from x
            // and cos adds to y, ticks run clockwise on screen: bottom, then left, top and right.
            double k = i / 180F;
            double radian = Math.PI * k;
            // 得到开始点的(x,y)
            float startX = centerX - circleRadius * (float) Math.sin(radian);
            // The start point lies on the outer radius, and the end point below steps
            // ARC_LINE_LENGTH toward the center.
            float startY = centerY + circleRadius * (float) Math.cos(radian);
            // 得到结束点的(x,y)
            float endX = startX + ARC_LINE_LENGTH * (float) Math.sin(radian);
            float endY = startY - ARC_LINE_LENGTH * (float) Math.cos(radian);
            // 超出进度的刻度使用半透明灰色
            if (i > toProgress) {
                // The paint is not reset inside the loop, and i only grows, so once one tick
                // passes the progress angle, all later ticks stay grey. Their stroke is half the
                // tick width, for example 2 >> 1 = 1.
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH>>1);
            }

            canvas.drawLine(startX, startY, endX, endY, progressPaint);
        }
        // 绘制圆
        if(status.equals("pause") || status.equals("off")){
            // The shader left by a "cold" or "hot" draw is cleared, so the grey outline is not
            // painted with an old gradient.
            textBgPaint.setShader(null);
            // 文字背景
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.GRAY);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92F, textBgPaint);
        }
        else{
            // For any status other than "cold" or "hot", no gradient is set, and the fill is
            // black.
            Shader radialGradient = null;
            // The gradient runs vertically across the disc, from its bottom edge to its top, so
            // each color pair blends from bottom to top.
            if(status.equals("cold")){
                //正中的圆的渐变颜色
                radialGradient = new LinearGradient(centerX, centerY + (circleRadius-ARC_LINE_LENGTH)*0.92F,
                        centerX, centerY -((circleRadius-ARC_LINE_LENGTH)*0.92F), Color.parseColor("#6A92C6"), Color.parseColor("#9EB8E9"),
                        Shader.TileMode.MIRROR);

            }
            else if(status.equals("hot")){
                //正中的圆的渐变颜色
                radialGradient = new LinearGradient(centerX, centerY + (circleRadius-ARC_LINE_LENGTH)*0.92F,
                        centerX, centerY -((circleRadius-ARC_LINE_LENGTH)*0.92F), Color.parseColor("#FF7421"), Color.parseColor("#FEBE28"),
                        Shader.TileMode.MIRROR);
            }
            // When a gradient is set, it replaces the black color for the fill, and the white
            // stroke that follows draws the rim.
            textBgPaint.setShader(radialGradient);
            textBgPaint.setStyle(Paint.Style.FILL);
            textBgPaint.setColor(Color.BLACK);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92F, textBgPaint);

            // 文字背景
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92F, textBgPaint);
        }
        // 绘制中间的文字
        float temp_width = 0f;
        float temp_height;
        // temp_width and temp_height are set in both branches because the unit and icon steps
        // below read them.
        if(!status.equals("off")){
            // 文字大小
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));
            temp_width = textPaint.measureText(temp);
            // The height of "8" is used as a fixed digit height, so the text's vertical place does
            // not change with which characters the temperature holds.
            textPaint.getTextBounds("8", 0, 1, textBounds);
            temp_height = textBounds.height();
            // The fixed -25 and +50 pixel offsets move the temperature left and down from the
            // center, leaving room for the unit to its right.
            canvas.drawText(temp, centerX -temp_width / 2-25, centerY - (circleRadius/10)+temp_height / 2+50, textPaint);
        }
        else{
            // 文字大小
            textPaint.setTextSize(circleRadius >> 2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            // At a quarter of the radius, the power-off label is half the size of the temperature
            // text and is centered without the -25 shift.
            temp_width = textPaint.measureText(this.getContext().getString(R.string.device_status_power_off));
            textPaint.getTextBounds("8", 0, 1, textBounds);
            temp_height = textBounds.height();
            canvas.drawText(this.getContext().getString(R.string.device_status_power_off), centerX -temp_width / 2, centerY - (circleRadius/10)+temp_height / 2+50, textPaint);
        }

        // 绘制单位
        // 文字大小
        textPaint.setTextSize(circleRadius >> 3);
        if(status.equals("pause") || status.equals("off"))
            textPaint.setColor(Color.GRAY);
        else
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        // Only the first character of unit is measured, so unit must hold at least one character.
        // The default of one space meets this.
        textPaint.getTextBounds(unit, 0, 1, textBounds);
        float unit_height = textBounds.height();
        if(!status.equals("off")) {
            canvas.drawText(unit, centerX + temp_width / 2 -20,
                    centerY - (circleRadius / 10) + temp_height / 2 - (temp_height - unit_height)+70, textPaint);
        }

        if(status.equals("pause")){
            // 绘制暂停文字
            // 文字大小
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            float working_width = textPaint.measureText(this.getContext().getString(R.string.device_status_paused));
            canvas.drawText(this.getContext().getString(R.string.device_status_paused), centerX -working_width / 2, centerY * 4/3, textPaint);
        }
        if(!status.equals("off")) {
            // The house icon is centered across and placed at two thirds of centerY, above the
            // temperature.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_panel_c929_house);
            canvas.drawBitmap(bitmap, centerX - bitmap.getWidth()/2, centerY*2/3, null);
        }
        // 绘制是否正在加热
        if(isWorking) {
            // The heating and cooling labels reuse textPaint as the unit step left it: one eighth
            // of the radius, and light grey, since status is not "pause" or "off" here. The icon
            // and label are centered together, the icon's bottom meets the text baseline at
            // centerY * 4/3, and the icon is moved 30 pixels further left.
            if(status.equals("hot")) {
                // 绘制加热图片
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float working_width = textPaint.measureText(this.getContext().getString(R.string.device_status_heating));
                canvas.drawBitmap(bitmap, centerX - (bitmap.getWidth() + working_width) / 2-30, centerY * 4 / 3 - bitmap.getHeight(), null);
                canvas.drawText(this.getContext().getString(R.string.device_status_heating), centerX - (bitmap.getWidth() + working_width) / 2 + bitmap.getWidth(), centerY * 4 / 3, textPaint);
            }
            else if(status.equals("cold")) {
                // 绘制制冷图片
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float working_width = textPaint.measureText(this.getContext().getString(R.string.device_status_cooling));
                canvas.drawBitmap(bitmap, centerX - (bitmap.getWidth() + working_width) / 2-30, centerY * 4 / 3 - bitmap.getHeight(), null);
                canvas.drawText(this.getContext().getString(R.string.device_status_cooling), centerX - (bitmap.getWidth() + working_width) / 2 + bitmap.getWidth(), centerY * 4 / 3, textPaint);
            }
        }
    }

    public void setTemp(String temp) {
        this.temp = temp;
        invalidate();
    }
    public String getTemp(){
        return this.temp;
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
     * The new flag shows only on the next redraw, caused for example by another setter or by a
     * layout pass.
     */
    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }
}
