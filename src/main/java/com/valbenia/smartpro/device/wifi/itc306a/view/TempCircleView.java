/*
 * Draws a round temperature dial: a ring of tick marks, an inner disc styled by status, the
 * temperature with its unit or a power-off label, a device image, and an optional paused, heating
 * or cooling caption. Callers push values through the setters, and each setter stores the value
 * and calls invalidate so that onDraw repaints from the fields. Radius, centre and tick size are
 * computed in a global layout listener that init registers, so they stay zero until the first
 * layout pass. The status strings "pause", "off", "cold" and "hot" choose the colours and which
 * parts appear.
 */
package com.valbenia.smartpro.device.wifi.itc306a.view;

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

    /**
     * The fraction progress / max sets how much of the ring is drawn as progress.
     */
    private float max = 100;
    private float progress = 100;
    private int circleRadius;

    private String temp = " ";
    private String unit = " ";

    private boolean isWorking = false;
    private String status = " ";
    /**
     * This step is about 360 / 199, which spaces 199 ticks around the full circle.
     */
    private static final float ARC_EACH_PROGRESS = 1.8090452f;                                 // 每个进度增加数
    private static final int COUNT = 200;
    private static final int ARC_FULL_DEGREE = 360;                                             // 圆弧总共有多少度
    private int ARC_LINE_LENGTH;                                                                // 圆弧长度
    private int ARC_LINE_WIDTH;                                                                 // 圆弧宽度
    private Paint textBgPaint, progressPaint, textPaint;                                         // 进度画笔

    private int width;                                                                          // 控件宽度
    private int height;                                                                         // 控件高度

    private int centerX;                                                                        // 控件宽度中点横坐标
    private int centerY;                                                                        // 圆心纵坐标

    /**
     * A shared Rect reused by every getTextBounds call in onDraw.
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

    private void init() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);

        // The listener stays registered and recomputes the geometry on every global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取宽高
                width = getWidth();
                height = getHeight();
                // Example: a 400 by 600 view gives radius 200, tick length 15 (200 / 13), tick
                // width 1, centerX 200 and centerY 266, so the dial sits above the vertical
                // middle.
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
        {//绘制圆环
            // Ticks up to cutTempAngle = progress / max * 360 degrees use the status colour. For
            // example, progress 50 of max 100 gives 180, so the second half of the ring is drawn
            // thin and translucent grey.
            super.onDraw(canvas);
            // 计算进度所占角度数
            float cutTempAngle = progress / max * ARC_FULL_DEGREE;
            // 绘制进度圆弧
            if (status.equals("pause") || status.equals("off")){
                progressPaint.setColor(Color.GRAY);
            }else {
                progressPaint.setColor(Color.parseColor("#ffffff"));
            }
            progressPaint.setStrokeWidth(2);
            // 依次循环画出每个 旋转角度对应的直线
            for (float i = 1.6f; i <= ARC_FULL_DEGREE; i += ARC_EACH_PROGRESS) {
                // i is in degrees and is converted to radians. At 0 the start point lies straight
                // below the centre, and a growing i moves it left and then up, so ticks run
                // clockwise from the bottom. Starting at 1.6, the last tick falls near 359.8
                // because the next one would be 361.6.
                Double degree = (i + 0) / 180.0f * Math.PI;
                float startX = centerX - circleRadius * (float) Math.sin(degree);
                float startY = centerY + circleRadius * (float) Math.cos(degree);

                // The stop point moves toward the centre by ARC_LINE_LENGTH, so each tick points
                // inward from the outer radius.
                float stopX = startX + ARC_LINE_LENGTH * (float) Math.sin(degree);
                float stopY = startY - ARC_LINE_LENGTH * (float) Math.cos(degree);

                // The colour is never switched back inside the loop. Because i only rises, every
                // tick after the first one past the angle is also past it. With a tick width of 1
                // the shift gives 0, which Android draws as a one-pixel hairline.
                if (i > cutTempAngle) {                                           // 画进度以外的刻度线
                    progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                    progressPaint.setStrokeWidth(ARC_LINE_WIDTH >> 1);
                }

                canvas.drawLine(startX, startY, stopX, stopY, progressPaint);
            }
        }


        {//绘制内部圆
            // The shader is cleared because the paint is reused across frames and could still hold
            // a gradient.
            if (status.equals("pause") || status.equals("off")){
                textBgPaint.setShader(null);
                textBgPaint.setStyle(Paint.Style.STROKE);
                textBgPaint.setStrokeWidth(2);
                textBgPaint.setColor(Color.GRAY);
                // The disc sits inside the tick ring. For example, (200 - 15) * 0.92 gives a
                // radius of 170.2.
                canvas.drawCircle(centerX,centerY,(circleRadius-ARC_LINE_LENGTH)*0.92f,textBgPaint);
            }else {
                Shader mShader = null;
                if (status.equals("cold")) {
                    // The gradient runs from the disc's bottom edge (first colour) to its top edge
                    // (second colour), so the endpoints span the whole disc.
                    mShader = new LinearGradient(centerX, centerY + ((circleRadius - ARC_LINE_LENGTH) * 0.92f), centerX, centerY - ((circleRadius - ARC_LINE_LENGTH) * 0.92f), Color.parseColor("#6A92C6"), Color.parseColor("#9EB8E9"), Shader.TileMode.MIRROR);
                } else if (status.equals("hot")) {
                    mShader = new LinearGradient(centerX, centerY + ((circleRadius - ARC_LINE_LENGTH) * 0.92f), centerX, centerY - ((circleRadius - ARC_LINE_LENGTH) * 0.92f), Color.parseColor("#FF7421"), Color.parseColor("#FEBE28"), Shader.TileMode.MIRROR);
                }
                // With any status other than cold or hot the shader is null, and the fill is black.
                textBgPaint.setShader(mShader);
                textBgPaint.setStyle(Paint.Style.FILL);
                textBgPaint.setColor(Color.BLACK);
                canvas.drawCircle(centerX,centerY,(circleRadius-ARC_LINE_LENGTH)*0.92f,textBgPaint);

                // The shader is cleared before the outline. Otherwise the white border would take
                // the gradient.
                textBgPaint.setShader(null);
                textBgPaint.setStyle(Paint.Style.STROKE);
                textBgPaint.setStrokeWidth(2);
                textBgPaint.setColor(Color.parseColor("#ffffff"));
                canvas.drawCircle(centerX,centerY,(circleRadius-ARC_LINE_LENGTH)*0.92f,textBgPaint);
            }

        }


        // Both values are set in either branch, and the unit placement below reads them.
        float textWidth,textHeight;
        if (!status.equals("off")) {
            //绘制 温度 文字
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));
            textWidth = textPaint.measureText(temp);
            // The height comes from "8" rather than from temp, so the vertical position does not
            // depend on which characters temp holds. The offsets -25 and +50 are fixed pixels and
            // do not scale with the radius.
            textPaint.getTextBounds("8",0,1,textBounds);
            textHeight = textBounds.height();
            canvas.drawText(temp,centerX-(textWidth/2)-25,centerY-(circleRadius/10)+(textHeight/2)+50,textPaint);
        }else {
            //绘制 power off 文字
            textPaint.setTextSize(circleRadius >> 2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            // The power-off label is centred horizontally at a quarter of the radius in size.
            textWidth = textPaint.measureText(getContext().getString(R.string.device_status_power_off));
            textPaint.getTextBounds("8",0,1,textBounds);
            textHeight = textBounds.height();
            canvas.drawText(getContext().getString(R.string.device_status_power_off),(centerX-(textWidth/2))+0,centerY-(circleRadius/10)+(textHeight/2)+50,textPaint);
        }



        //绘制 温度单位 文字
        textPaint.setTextSize(circleRadius >> 3);
        if (status.equals("pause") || status.equals("off")){
            textPaint.setColor(Color.GRAY);
        }else {
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        }
        // unit must hold at least one character, because bounds are taken from its first
        // character. The default " " meets this.
        textPaint.getTextBounds(unit,0,1,textBounds);
        float unitH = textBounds.height();
        if (!status.equals("off")) {
            // The unit starts 5 px past the temperature's right edge (-20 versus -25). Its
            // baseline is raised by the height difference plus 20 px, so its top sits 20 px below
            // the top of the temperature digits.
            canvas.drawText(unit,centerX+(textWidth/2)-20,centerY-(circleRadius/10)+(textHeight/2)-(textHeight-unitH)+70,textPaint);
        }

        // The paused caption shares the baseline centerY + radius / 2 with the heating and cooling
        // captions. These cases never overlap, because each needs a different status.
        if (status.equals("pause")) {//绘制 暂停 的文字
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));

            float pauseTextWidth = textPaint.measureText(getContext().getString(R.string.device_status_paused));
            canvas.drawText(getContext().getString(R.string.device_status_paused), centerX - (pauseTextWidth/2), centerY+(circleRadius/2), textPaint);
        }

        if (!status.equals("off")) {
            //绘制 机器 图片
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_panel_c929_house);
            canvas.drawBitmap(bitmap1,centerX-(bitmap1.getWidth()/2),(centerY*2)/3,null);
        }

        // textPaint still has size radius / 8 and colour #e6e6e6 from the unit step, so the
        // caption uses them.
        if (isWorking) {
            //绘制 正在工作的图片
            if (status.equals("hot")) {
                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float heatingWidth = textPaint.measureText(getContext().getString(R.string.device_status_heating))+bitmap2.getWidth();
                // Icon width plus label width is centred. The icon is moved a further 30 px left,
                // and its bottom rests on the caption baseline. The label starts one icon width
                // after the centred start.
                canvas.drawBitmap(bitmap2,centerX-(heatingWidth/2)-30,centerY+(circleRadius/2)-bitmap2.getHeight(),null);
                canvas.drawText(getContext().getString(R.string.device_status_heating), centerX-(heatingWidth/2)+bitmap2.getWidth(), centerY+(circleRadius/2), textPaint);
            }else if (status.equals("cold")) {
                // This branch matches the hot branch but uses the cooling label.
                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float coolingWidth = textPaint.measureText(getContext().getString(R.string.device_status_cooling))+bitmap2.getWidth();
                canvas.drawBitmap(bitmap2,centerX-(coolingWidth/2)-30,centerY+(circleRadius/2)-bitmap2.getHeight(),null);
                canvas.drawText(getContext().getString(R.string.device_status_cooling), centerX-(coolingWidth/2)+bitmap2.getWidth(), centerY+(circleRadius/2), textPaint);
            }
        }
    }

    /**
     * Each setter only stores its value and requests a redraw. onDraw reads the field on the next
     * frame.
     */
    public void setTemp(String temp) {
        this.temp = temp;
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
     * status is compared case-sensitively with "pause", "off", "cold" and "hot". Any other value
     * draws white ticks and a black disc. status must not be null, because onDraw calls
     * status.equals.
     */
    public void setStatus(String status) {
        this.status = status;
        invalidate();
    }

    /**
     * Updates the working state and redraws the view.
     */
    public void setWorking(boolean working) {
        isWorking = working;
        invalidate();
    }

}
