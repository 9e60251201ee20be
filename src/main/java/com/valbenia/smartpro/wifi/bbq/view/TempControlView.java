/*
 * A custom view that draws a knob image over a shadow, with a temperature readout above it, and
 * turns dragging around the view's centre into temperature changes. On each move, onTouchEvent
 * converts the pointer position to an angle with calcAngle. It passes the change in angle to
 * IncreaseAngle, which maps the accumulated rotation to a clamped temperature and then invalidates
 * so onDraw repaints. setTemp and initTempView work the other way, deriving rotateAngle from a
 * temperature. Presses inside the readout's background area count as clicks, not rotations. The
 * listener must be set before touches arrive, because its callbacks are called without a null
 * check.
 */
package com.valbenia.smartpro.wifi.bbq.view;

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

public class TempControlView extends View {

    private int temperature = 32;
    private int buttonImageWidth;

    private Bitmap buttonImage;
    private Bitmap disableImage;
    private Bitmap buttonImageShadow;
    private Bitmap tempBgImage;
    private Paint buttonPaint;
    private int width;
    private int height;
    /**
     * Knob rotation in degrees, measured from the minTemp position, so temperature equals minTemp
     * plus rotateAngle / angleRate, rounded.
     */
    private float rotateAngle ;
    private float downX;
    private float downY;
    /**
     * Pointer angle from the last touch event, so each move applies only the difference since the
     * previous one.
     */
    private float currentAngle;
    private Paint tempPaint;
    private Paint unitPaint;
    private String unit;
    private boolean isEnable;
    /**
     * Recomputed on every draw, so the scaled shadow is (displayWidth - 45dp) / 2 wide.
     */
    private float zoom;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private OnTempTouchListener onTempTouchListener;
    private Paint titlePaint;
    private int displayWidth;
    private Paint tempFlagPaint;
    private int minTemp = 32;
    private int maxTemp = 590;
    /**
     * Degrees of knob rotation per temperature unit; at 6, one full turn covers 60 units.
     */
    private int angleRate = 6;
    private float angleOne = 1;

    /**
     * onDown fires when a rotation drag starts on an enabled view, onUp gives the final
     * temperature at release, and onClick fires when press and release both land in the readout
     * area.
     */
    public interface OnTempTouchListener{
        void onClick(int temp);
        void onUp(int temp);
        void onDown();
    }

    public TempControlView(Context context) {
        this(context,null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TempControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Knob size is based on the screen width, not the view's own width.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        displayWidth = outMetrics.widthPixels;
        init();
    }

    private void init(){
        buttonImage = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bbq_max_value_enable);
        disableImage = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bbq_max_value_disable);
        buttonImageShadow = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bbq_temp_shadow);
        tempBgImage = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bbq_preset_temp_bg);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true); // 抗锯齿
        titlePaint.setTextSize(sp2px(15)); // 文字大小
        titlePaint.setColor(Color.parseColor("#3B434E")); // 画笔颜色
        titlePaint.setStyle(Paint.Style.STROKE);

        tempFlagPaint = new Paint();
        tempFlagPaint.setAntiAlias(true); // 抗锯齿
        tempFlagPaint.setTextSize(sp2px(25)); // 文字大小
        tempFlagPaint.setColor(Color.parseColor("#E4A07E")); // 画笔颜色
        tempFlagPaint.setStyle(Paint.Style.STROKE);

        buttonPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);  // 抗锯齿
        // 绘制位图时开启抗锯齿和位图过滤
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true); // 抗锯齿
        tempPaint.setTextSize(sp2px(30)); // 文字大小
        tempPaint.setColor(Color.parseColor("#6796C2")); // 画笔颜色
        tempPaint.setStyle(Paint.Style.FILL);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true); // 抗锯齿
        unitPaint.setTextSize(sp2px(14)); // 文字大小
        unitPaint.setColor(Color.parseColor("#6796C2")); // 画笔颜色
        unitPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for centring the drawing and for the angle calculation in calcAngle.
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

        float shadowWidth = buttonImageShadow.getWidth();
        float shadowHeight = buttonImageShadow.getHeight();
        // Example: displayWidth 1080 and 45dp = 135px give (1080 - 135) / 2 = 472.5; with a 300px
        // shadow, zoom is 1.575.
        zoom = (displayWidth - dp2px(45)) / 2f / shadowWidth;

        float afterWidth = shadowWidth * zoom;
        float afterHeight = shadowHeight * zoom;

        // draw shadow
        Matrix matrixShadow = new Matrix();
        // The translate puts the unscaled bitmap's top-left at the pivot, and scaling about that
        // same point keeps it fixed, which leaves the scaled shadow centred horizontally and 30dp
        // below centre vertically.
        matrixShadow.setTranslate((width - afterWidth) / 2f,  (height - afterHeight) / 2f  + dp2px(30));
        matrixShadow.postScale(zoom, zoom, (width - afterWidth) / 2f, (height - afterHeight) / 2f + dp2px(30));
        canvas.drawBitmap(buttonImageShadow, matrixShadow, buttonPaint);

        // draw button
        if (isEnable) {
            float afterWidth1 = buttonImage.getWidth();
            float afterHeight1 = buttonImage.getHeight();
            Matrix matrix1 = new Matrix();
            // Centres the unscaled knob on (width/2, height/2 + 30dp), then rotates and scales
            // about that same point, so the knob turns in place and matches the shadow's size.
            matrix1.setTranslate((width - afterWidth1 ) / 2f , (height - afterHeight1) / 2f + dp2px(30));
            matrix1.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            matrix1.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));
            // The filter stays set on the canvas, so drawTemp also draws with it.
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(buttonImage, matrix1, buttonPaint);
        } else {
            float afterWidth1 = disableImage.getWidth();
            float afterHeight1 = disableImage.getHeight();
            Matrix matrix1 = new Matrix();
            matrix1.setTranslate((width - afterWidth1)  / 2f, (height - afterHeight1) / 2f + dp2px(30));
            matrix1.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            matrix1.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(disableImage, matrix1, buttonPaint);
        }

    }



    private void drawTemp(Canvas canvas){
        // Paired with restore so the translate below does not affect later drawing.
        canvas.save();

        canvas.translate(this.getWidth() / 2 , this.getHeight() / 2);
        // The readout background is not scaled and is centred on a line at -shadowHeight * zoom /
        // 2 from the view centre, which is 30dp above the scaled shadow's top edge.
        canvas.drawBitmap(tempBgImage, - tempBgImage.getWidth() / 2 ,- buttonImageShadow.getHeight() * zoom / 2f  - tempBgImage.getHeight() / 2 , buttonPaint);
        float tempWidth = tempPaint.measureText(temperature + "");
        float unitWidth = 0;
        // A baseline offset that centres the digits vertically on that same line.
        float tempHeight = -(tempPaint.ascent() + tempPaint.descent()) / 2 ;
        if (unit != null){
            // Only "f" and "c" draw a unit; any other value, or null, leaves unitWidth at 0.
            if (unit.equals("f")){
                unitWidth = unitPaint.measureText("℉");
                canvas.drawText("℉" , tempWidth / 2 - unitWidth/2 , - buttonImageShadow.getHeight() * zoom / 2f, unitPaint);
            }else if (unit.equals("c")){
                unitWidth = unitPaint.measureText("℃");
                canvas.drawText("℃" , tempWidth / 2 - unitWidth/2 , - buttonImageShadow.getHeight() * zoom / 2f, unitPaint);
            }
        }

        // Number plus unit is centred as one block: with tempWidth 80 and unitWidth 20, the digits
        // span -50..30 and the unit spans 30..50.
        canvas.drawText(temperature+"" , - tempWidth / 2 - unitWidth/2, tempHeight - buttonImageShadow.getHeight() * zoom / 2f , tempPaint);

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


                float adjust = 20;

                // 按在温度背景区域时不开始旋转
                if  ((downX > (width - tempBgImage.getWidth()) / 2)
                        && downX < (width - tempBgImage.getWidth() ) / 2 + tempBgImage.getWidth()
                        && (downY < tempBgImage.getHeight() + dp2px(adjust))) {

                }else {
                    // currentAngle is recorded even when the view is disabled, but onDown is only
                    // sent when it is enabled.
                    if (isEnable) onTempTouchListener.onDown();
                    currentAngle = calcAngle(downX, downY);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Based on where the press started, not the current position, so a drag that
                // begins in the readout area never rotates the knob.
                if (  ( (downX > (width - tempBgImage.getWidth() ) / 2)
                        && downX < (width - tempBgImage.getWidth() ) / 2 + tempBgImage.getWidth()
                        && (downY < tempBgImage.getHeight() + dp2px(20))) ||  ! isEnable){

                }else {

                    float moveX =  event.getX();
                    float moveY = event.getY();
                    float  moveAngle = calcAngle(moveX, moveY);

                    // 跨越0度/360度时修正旋转方向
                    float rotate = moveAngle - currentAngle;
                    // Handles crossing the 0/360 boundary, for example currentAngle 355 to
                    // moveAngle 5 gives -350, corrected to 10; the reverse gives -10.
                    if (rotate > 300) {
                        rotate = -(360 - moveAngle + currentAngle);
                    }else if (rotate < -300) {
                        rotate = 360 - currentAngle + moveAngle;
                    }
                    IncreaseAngle(rotate);
                    // Updated even when IncreaseAngle clamps, so dragging past a limit does not
                    // build up hidden rotation.
                    currentAngle = moveAngle;
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                adjust = 20;
                // A click needs both the press and the release inside the readout area; onClick
                // ignores isEnable, while onUp is sent on any other release of an enabled view,
                // even without rotation.
                if (  (downX > (width - tempBgImage.getWidth() ) / 2)
                        && downX < (width - tempBgImage.getWidth() ) / 2 + tempBgImage.getWidth()
                        && (downY < tempBgImage.getHeight()  + dp2px(adjust))
                        && (event.getX() > (width - tempBgImage.getWidth()) / 2)
                        && event.getX() < (width - tempBgImage.getWidth()) / 2 + tempBgImage.getWidth()
                        && (event.getY() < tempBgImage.getHeight() + dp2px(adjust))){
                    onTempTouchListener.onClick(temperature);
                }else{
                    if (isEnable) onTempTouchListener.onUp(temperature);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Consumes every event so this view keeps receiving MOVE and UP.
        return true;
    }

    /**
     * Returns degrees clockwise from the positive x axis around the view centre, with screen y
     * pointing down: right gives 0, below gives 90, left gives 180, up-right at 45° gives 315, and
     * straight above takes the dx == 0 branch and gives -90.
     */
    private float calcAngle(float x, float y) {
        float dx = x - width / 2;
        float dy = y - height / 2;

        double sweepRad = 0;
        if (dx != 0) {

            float k = Math.abs(dy / dx);
            if (dx > 0) {
                if (dy >= 0) {//第四象限
                    sweepRad = Math.atan(k);
                } else {//第一象限
                    sweepRad = 2 * Math.PI - Math.atan(k);
                }
            } else {
                if (dy >= 0) {//第三象限
                    sweepRad = Math.PI - Math.atan(k);
                } else {//第二象限
                    sweepRad = Math.PI + Math.atan(k);
                }
            }
        } else {
            if (dy > 0) {//y轴正半轴
                sweepRad = Math.PI / 2;
            } else {//y轴负半轴
                sweepRad = -Math.PI / 2;
            }
        }
        float sweepAngle = (float) (sweepRad * 180 / Math.PI);
        return sweepAngle;
    }

    private void IncreaseAngle(float angle) {
        // Rounds via floor(x + 0.5). Example: rotateAngle 60, angle 4, angleRate 6, minTemp 32
        // gives floor(64 / 6 + 0.5) + 32 = 43.
        temperature = (int) Math.floor((rotateAngle + angle / angleOne) / angleRate + 0.5) + minTemp;
        // When out of range, the temperature is clamped and rotateAngle stays unchanged, so the
        // knob stops at the limit.
        if (temperature < minTemp) {
            temperature = minTemp;
        } else if (temperature > maxTemp) {
            temperature = maxTemp;
        } else {
            rotateAngle += angle;
        }
    }

    public void setTemp(int temp) {
        // Keeps the current limits.
        setTemp(minTemp,maxTemp,temp);
    }

    public void initTempView( boolean enable,String unit,
                              int min,  int max,int temp,
                              int enableImgRes,int disableRes){
        this.unit = unit;
        this.isEnable = enable;

        this.minTemp = min;
        this.maxTemp = max;

        buttonImage = BitmapFactory.decodeResource(getResources(), enableImgRes);
        disableImage = BitmapFactory.decodeResource(getResources(), disableRes);
        // setTemp clamps the value and invalidates, so the new images and unit appear on the next
        // draw.
        setTemp(temp);
    }

    /**
     * Overwrites the limits, clamps temp into them, then derives rotateAngle. Example: min 32 and
     * temp 100 give (100 - 32) * 6 = 408 degrees, more than one full turn.
     */
    public void setTemp(int min, int max, int temp){
        this.minTemp = min;
        this.maxTemp = max;

        if(temp < min){
            this.temperature = min;
        }else if(temp > max){
            this.temperature = max;
        }else{
            temperature = temp;
        }
        float tempD = (float) (temperature - min) * angleRate;
        this.rotateAngle = tempD * angleOne;

        invalidate();
    }


    public void setOnTempViewTouchListener(OnTempTouchListener l){
        onTempTouchListener = l;
    }

    /**
     * dp转px
     *
     * @param dp dp值
     * @return px值
     */
    public int dp2px(float dp) {
        // The cast truncates any fraction of a pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     *
     * @param sp sp值
     * @return px值
     */
    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }


}
