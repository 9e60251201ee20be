/*
 * Draws a rotary knob for picking a preset temperature, with a label background above it showing
 * the number and unit, and turns finger drags around the knob centre into a temperature.
 * onTouchEvent measures each move with calcAngle and passes the change to IncreaseAngle, which
 * rounds to whole units at 6 degrees each, clamps to minTemp..maxTemp and keeps rotateAngle
 * matching temperature. setTemp and initTempView set the bounds and value from outside. Taps on
 * the label area are reported as clicks, and drags as down and up events; the listener must be set
 * before the view is touched, since it is called without a check.
 */
package com.valbenia.smartpro.device.wifi.bbq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;

/**
 * 预设温度旋钮
 */

public class TempControlView extends View {
    /**
     * Set in onSizeChanged and used to centre the drawing and for the touch hit tests.
     */
    private int width;
    private int height;
    private Paint titlePaint,unitPaint,buttonPaint,tempPaint,tempFlagPaint;
    private String unit;
    /**
     * 显示的温度
     */
    private int temperature = 32;

    /**
     * Where the press started; the label-area checks in ACTION_MOVE and ACTION_UP test these, so a
     * press that began on the label is handled as a label press to the end.
     */
    private float downX, downY;
    /**
     * Knob rotation in degrees, always equal to the rounded-off drag or to (temperature - minTemp)
     * * angleRate * angleOne, e.g. minTemp 32 and temperature 40 give 48.
     */
    private float rotateAngle;
    private int angleRate = 6;
    /**
     * Angle of the last touch point from calcAngle; each move is measured against it.
     */
    private float currentAngle;
    /**
     * Recomputed in drawButton on every draw and read by drawTemp, so drawButton has to run first,
     * as onDraw does.
     */
    private float zoom;
    private float angleOne=(float) 1.0;
    /**
     * 最大值最小值
     */
    private int minTemp = 32;
    private int maxTemp = 590;

    private Bitmap buttonImage, buttonImageShadow,tempBgImage,disableImage;

    private OnTempTouchListener onTempTouchListener;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    /**
     * Starts false; chooses the enabled or disabled knob bitmap and gates rotation and the onDown
     * and onUp callbacks, but not onClick.
     */
    private boolean isEnable; // 可点击

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initTempView later replaces the two knob bitmaps; the shadow and label background stay.
        buttonImage= CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_enable);
        disableImage= CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_disable);
        buttonImageShadow = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_temp_shadow);
        tempBgImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_preset_temp_bg);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // 赋值高和宽
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width rather than the parent's size drives both the measured size and the knob
        // scale.
        displayWidth = outMetrics.widthPixels;

        init();
    }

    private void init() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(sp(15));
        titlePaint.setColor(Color.parseColor("#3B434E"));
        titlePaint.setStyle(Paint.Style.STROKE);



        tempFlagPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        tempFlagPaint.setTextSize(sp(25));
        tempFlagPaint.setColor(Color.parseColor("#E4A07E"));
        tempFlagPaint.setStyle(Paint.Style.STROKE);


        buttonPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        // Applied in drawButton to smooth the rotated and scaled bitmaps; it stays set on the
        // canvas for later drawing.
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        tempPaint= new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(sp(30));
        tempPaint.setColor(Color.parseColor("#6796C2"));
        tempPaint.setStyle(Paint.Style.FILL);

        unitPaint= new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(sp(14));
        unitPaint.setColor(Color.parseColor("#6796C2"));
        unitPaint.setStyle(Paint.Style.FILL);
    }

    private int displayWidth;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored: width is half the screen minus 22.5dp, height half the
        // screen plus the label height, e.g. 1080px at density 3 gives a width of 540 - 67 = 473.
        setMeasuredDimension(displayWidth / 2 - dp2px(45/2f), displayWidth/2+tempBgImage.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawButton(canvas);

        drawTemp(canvas);
    }

    private void drawButton(Canvas canvas) {
        float imgShadowWidth = buttonImageShadow.getWidth();
        float imgShadowHeight = buttonImageShadow.getHeight();
        // Scales the shadow so its width is half of the screen minus 45dp, e.g. (1080 - 135) / 2 =
        // 472.5 px at density 3, divided by the bitmap width.
        zoom = ((displayWidth - dp2px(45)) / 2.0f) / imgShadowWidth;
        float imgShadowZoomWidth = imgShadowWidth * zoom;
        float imgShadowZoomHeight = imgShadowHeight * zoom;

        //移到画布中心
        Matrix matrix = new Matrix();
        // Scaling around the translated top-left corner keeps that corner fixed, so the scaled
        // shadow is centred horizontally and sits 30dp below vertical centre.
        matrix.setTranslate((width - imgShadowZoomWidth) / 2, (height - imgShadowZoomHeight) / 2 + dp2px(30));
        matrix.postScale(zoom, zoom, (width - imgShadowZoomWidth) / 2, (height - imgShadowZoomHeight) / 2 + dp2px(30));
        canvas.drawBitmap(buttonImageShadow, matrix, buttonPaint);


        if(isEnable){
            float imgWidth = buttonImage.getWidth();
            float imgHeight = buttonImage.getHeight();

            Matrix bitmapMatrix = new Matrix();
            //移到画布中心
            bitmapMatrix.setTranslate((width - imgWidth) / 2, (height - imgHeight) / 2 + dp2px(30));
            // The unscaled knob is centred first, then rotated and scaled about the same knob
            // centre, so it stays over the shadow whatever its own bitmap size.
            bitmapMatrix.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            bitmapMatrix.postScale(zoom, zoom, width / 2, height / 2+dp2px(30));
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(buttonImage, bitmapMatrix, buttonPaint);
        }else{
            float imgWidth = disableImage.getWidth();
            float imgHeight = disableImage.getHeight();

            Matrix bitmapMatrix = new Matrix();
            //移到画布中心
            bitmapMatrix.setTranslate((width - imgWidth) / 2, (height - imgHeight) / 2 + dp2px(30));
            bitmapMatrix.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            bitmapMatrix.postScale(zoom, zoom, width / 2, height / 2+dp2px(30));
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(disableImage, bitmapMatrix, buttonPaint);
        }
    }



    private void drawTemp(Canvas canvas){

        //保存状态
        canvas.save();
        //移动画布
        canvas.translate(getWidth()/2, getHeight()/2);
        // With the origin at the view centre, the label background is centred horizontally with
        // its middle half the scaled shadow height above centre.
        canvas.drawBitmap(tempBgImage, -tempBgImage.getWidth()/2, -buttonImageShadow.getHeight()*zoom/2 -tempBgImage.getHeight()/2,buttonPaint);


        float tempW = tempPaint.measureText(temperature+"");
        // Half of ascent plus descent is negative; subtracting it centres the digits vertically on
        // the label's middle line.
        float offset = (tempPaint.ascent() + tempPaint.descent()) / 2;
        float unitW=0;
        if(unit!=null){
            unitW = unitPaint.measureText(unit);
            // Number and unit form one centred group: the number starts at -(tempW + unitW) / 2
            // and ends at tempW / 2 - unitW / 2, where the unit begins.
            canvas.drawText(unit,tempW/2-unitW/2,-buttonImageShadow.getHeight()*zoom/2,unitPaint);
        }
        canvas.drawText(temperature+"",-tempW/2-unitW/2,-offset-buttonImageShadow.getHeight()*zoom/2,tempPaint);


        //重置画布，恢复坐标系
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Stops a scrolling parent from taking over the drag; released again on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);

                // A press that starts on the label background at the top, or less than 20dp below
                // it (the click area of ACTION_UP), is consumed here without rotating the knob. The
                // same check in ACTION_MOVE keeps such a press from rotating it later.
                if(downX>(width-tempBgImage.getWidth())/2 && downX<tempBgImage.getWidth()+(width-tempBgImage.getWidth())/2){
                    if(downY<tempBgImage.getHeight()+dp2px(20)){
                        return true;
                    }
                }

                if(isEnable){
                    onTempTouchListener.onDown(); //按下
                }
                // Recorded even when disabled, so the first move measures from the press point.
                currentAngle = calcAngle(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if(downX>(width-tempBgImage.getWidth())/2 && downX<tempBgImage.getWidth()+(width-tempBgImage.getWidth())/2){
                    if(downY<tempBgImage.getHeight()+dp2px(20)){
                        return true;
                    }
                }
                if(isEnable){
                    float moveAngle = calcAngle(event.getX(), event.getY());
                    float offsetAngle;
                    // calcAngle jumps between near 0 and near 360 when the finger crosses the
                    // right-hand axis; previous 355 and now 5 give -350, mapped to 360 - 355 + 5 =
                    // 10, and the reverse gives -10.
                    if(moveAngle - currentAngle > 300){
                        offsetAngle = -(360-moveAngle+currentAngle);
                    }else if(moveAngle- currentAngle < -300){
                        offsetAngle = 360-currentAngle+moveAngle;
                    }else{
                        offsetAngle = moveAngle- currentAngle;
                    }

                    IncreaseAngle(offsetAngle);
                    // Updated even when IncreaseAngle clamps, so dragging past a limit is dropped
                    // and turning back responds at once.
                    currentAngle = moveAngle;
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                // A click needs both the press and the release inside the label area; releases
                // anywhere else report onUp only when enabled.
                if(downX>(width-tempBgImage.getWidth())/2 && downX<tempBgImage.getWidth()+(width-tempBgImage.getWidth())/2 && downY<tempBgImage.getHeight()+dp2px(20)
                        && event.getX()>(width-tempBgImage.getWidth())/2 && event.getX()<tempBgImage.getWidth()+(width-tempBgImage.getWidth())/2 && event.getY()<tempBgImage.getHeight()+dp2px(20)){
                    onTempTouchListener.onClick(temperature);
                }else if(isEnable){
                    onTempTouchListener.onUp(temperature);
                }

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }


    /**
     * This returns the touch angle in degrees around the knob centre, 30dp below the view centre.
     * Because screen y grows downward, the angle increases clockwise from the positive x axis.
     * When dx is not 0 the result lies in [0, 360). Directly below the centre gives 90, and
     * directly above (or at the centre) gives -90.
     */
    private float calcAngle(float x, float y) {
        double angle;
        float dx = x - (width / 2);
        float dy = y - (height / 2 + dp2px(30));
        if (dx != 0) {
            float r = Math.abs(dy / dx);
            if (dx > 0) {
                if (dy >= 0) {
                    angle = Math.atan(r);
                } else {
                    angle = 2 * Math.PI - Math.atan(r);
                }
            } else {
                if (dy >= 0) {
                    angle = Math.PI - Math.atan(r);
                } else {
                    angle = Math.PI + Math.atan(r);
                }
            }
        } else {
            if (dy > 0) {
                angle = Math.PI / 2;
            } else {
                angle = -Math.PI / 2;
            }
        }
        // Converts radians to degrees.
        return (float) (angle * 180 / Math.PI);
    }

    /**
     * Rounds the proposed angle to the nearest unit: rotateAngle 48 plus 4 gives 52 / 6 = 8.67,
     * floor(9.17) = 9, so temperature is minTemp + 9. Out of range, temperature is clamped and
     * rotateAngle is left unchanged, which holds the knob at the limit.
     */
    private void IncreaseAngle(float angle) {

        double units = (angle/angleOne+this.rotateAngle)/ angleRate;
        temperature = (int) Math.floor(units+0.5)+ minTemp;
        if (temperature < minTemp) {
            temperature = minTemp;
        } else if (temperature > maxTemp) {
            temperature = maxTemp;
        } else {
            this.rotateAngle += angle;
        }
    }



    /**
     * Keeps the current bounds.
     */
    public void setTemp(int temp) {
        setTemp( minTemp, maxTemp, temp);
    }

    /**
     * The two ints are resource ids decoded into the enabled and disabled knob bitmaps; setTemp
     * then clamps temp and sets the knob angle.
     */
    public void initTempView(boolean isEnable,String unit,int minTemp,int maxTemp,int temp,int buttonImage,int disableImage){
        this.unit = unit;
        this.isEnable=isEnable;
        this.minTemp=minTemp;
        this.maxTemp=maxTemp;

        this.buttonImage= BitmapFactory.decodeResource(getResources(),buttonImage);
        this.disableImage= BitmapFactory.decodeResource(getResources(),disableImage);

        setTemp(temp);
    }
    /**
     * Out-of-range values are clamped, e.g. bounds 32..590 and temp 600 give 590 and a rotateAngle
     * of (590 - 32) * 6 = 3348 degrees, several full turns.
     */
    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        if (temp < this.minTemp) {
            this.temperature = minTemp;
        } else if (temp > this.maxTemp) {
            this.temperature = maxTemp;
        } else {
            this.temperature = temp;
        }
        // This keeps the drawn knob in line with the temperature, using the same 6 degrees per
        // unit as IncreaseAngle.
        this.rotateAngle = (this.temperature - this.minTemp) *angleRate*angleOne;
        invalidate();
    }

    public void setOnTempViewTouchListener(OnTempTouchListener onTempViewTouchListener) {
        this.onTempTouchListener = onTempViewTouchListener;
    }
    /**
     * Truncates toward zero, e.g. 30dp at density 2.625 is 78.75 and becomes 78.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
    private int sp(float sp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, getResources().getDisplayMetrics());
    }

    /**
     * onDown fires on an enabled press outside the label, onUp with the final temperature on an
     * enabled release, and onClick with the current temperature on a label tap.
     */
    public interface OnTempTouchListener {
        void onDown();

        void onUp(int temp);

        void onClick(int temp);
    }
}
