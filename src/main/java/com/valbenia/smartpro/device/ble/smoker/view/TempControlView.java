/*
 * Draws a rotary temperature knob and turns its rotation into an integer temperature at six
 * degrees of turn per unit above the minimum. onMeasure and drawButton size everything from the
 * screen width. onDraw paints a scaled shadow, the enabled or disabled knob bitmap rotated by
 * rotateAngle, and the temperature label above the knob. Touch drags feed angle changes through
 * IncreaseAngle, which updates temperature and rotateAngle together, and report to the listener.
 * The listener must be set before touches reach the view, because onTouchEvent calls it without a
 * check.
 */
package com.valbenia.smartpro.device.ble.smoker.view;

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

public class TempControlView extends View {
    private OnTempTouchListener onTempTouchListener;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    private Bitmap buttonImage;
    private int buttonImageWidth;
    private Bitmap disableImage;
    private Bitmap buttonImageShadow;
    private Bitmap tempBgImage;

    /**
     * Holds the value shown; setTemp and IncreaseAngle keep it within minTemp..maxTemp.
     */
    private int temperature = 32;
    private int minTemp = 32;
    private int maxTemp = 590;
    /**
     * Scale from the shadow bitmap to the knob size, recomputed in drawButton each frame; drawTemp
     * reads it afterwards, so drawButton must run first.
     */
    private float zoom;
    private int displayWidth;

    private int width;
    private int height;

    /**
     * Degrees of knob rotation per temperature unit. For example, 100 with minimum 32 is
     * (100-32)*6 = 408 degrees, more than one full turn.
     */
    private final int angleRate = 6;
    private final float angleOne = 1;

    private boolean isEnable;

    /**
     * Total rotation from the minimum position; it is not wrapped to 0..360, so it grows with each
     * turn.
     */
    private float rotateAngle;
    /**
     * Angle of the last touch point, kept so the next move event can compute a delta.
     */
    private float currentAngle;

    private Paint buttonPaint;
    private Paint tempFlagPaint;
    private Paint titlePaint;
    private Paint tempPaint;
    private Paint unitPaint;

    private float downX;
    private float downY;

    private String unit;

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TempControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_enable);
        disableImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_disable);
        buttonImageShadow = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_temp_shadow);
        tempBgImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_preset_temp_bg);
        init();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Full screen width in pixels; measurement and zoom derive from it rather than from the
        // parent's layout constraints.
        displayWidth = outMetrics.widthPixels;
    }

    private void init() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(sp2px(15));
        titlePaint.setColor(Color.parseColor("#3B434E"));
        titlePaint.setStyle(Paint.Style.STROKE);

        tempFlagPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        tempFlagPaint.setTextSize(sp2px(25));
        tempFlagPaint.setColor(Color.parseColor("#E4A07E"));
        tempFlagPaint.setStyle(Paint.Style.STROKE);

        buttonPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        // Turns on anti-aliasing and bitmap filtering for the canvas, which smooths the rotated
        // knob bitmap.
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(sp2px(30));
        tempPaint.setColor(Color.parseColor("#6796C2"));
        tempPaint.setStyle(Paint.Style.FILL);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(sp2px(14));
        unitPaint.setColor(Color.parseColor("#6796C2"));
        unitPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden: width is half the screen minus 22.5dp, and height adds
        // room for the label above the knob.
        int width = displayWidth / 2 - dp2px(22.5f);
        int height = displayWidth / 2 + tempBgImage.getHeight();
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for calcAngle and the draw and hit-test math, which all use these rather than
        // getWidth().
        height = h;
        width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: drawButton sets zoom, which drawTemp uses to place the label.
        drawButton(canvas);
        drawTemp(canvas);

    }

    private void drawButton(Canvas canvas) {
        float centerWidth;
        float centerHeight;
        float shadowWidth;
        float shadowHeigt;

        shadowWidth = buttonImageShadow.getWidth();
        shadowHeigt = buttonImageShadow.getHeight();
        // Half of the screen width minus 45dp equals the measured width up to rounding, so the
        // shadow is scaled to span the view.
        zoom = ((displayWidth - dp2px(45)) / 2f) / shadowWidth;
        shadowWidth = shadowWidth * zoom;
        shadowHeigt = shadowHeigt * zoom;
        Matrix shadowMatrix = new Matrix();
        // Translation uses the already-scaled size, and the scale pivots at that top-left point,
        // so the scaled shadow ends up centred, 30dp below the view centre.
        shadowMatrix.setTranslate((width - shadowWidth) / 2, (height - shadowHeigt) / 2 + dp2px(30));
        shadowMatrix.postScale(zoom, zoom, (width - shadowWidth) / 2, (height - shadowHeigt) / 2 + dp2px(30));
        canvas.drawBitmap(buttonImageShadow, shadowMatrix, buttonPaint);


        if (isEnable) {
            centerWidth = buttonImage.getWidth();
            centerHeight = buttonImage.getHeight();
            Matrix matrix = new Matrix();
            // Translate centres the unscaled bitmap on the knob centre; rotating and then scaling
            // about that same point keeps it centred whatever the angle.
            matrix.setTranslate((width - centerWidth) / 2, (height - centerHeight) / 2 + dp2px(30));
            matrix.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            matrix.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(buttonImage, matrix, buttonPaint);
        } else {
            centerWidth = disableImage.getWidth();
            centerHeight = disableImage.getHeight();
            Matrix matrix = new Matrix();
            matrix.setTranslate((width - centerWidth) / 2, (height - centerHeight) / 2 + dp2px(30));
            matrix.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            matrix.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(disableImage, matrix, buttonPaint);
        }

    }


    private void drawTemp(Canvas canvas) {


        canvas.save();
        // Moves the origin to the view centre; y = -(scaled shadow height)/2 is then the top edge
        // of the shadow, where the label is anchored.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        //temp bg
        canvas.drawBitmap(tempBgImage, -tempBgImage.getWidth() / 2, -(buttonImageShadow.getHeight() * zoom) / 2 - tempBgImage.getHeight() / 2, buttonPaint);

        //temp
        float textWidth = tempPaint.measureText(temperature + "");
        // Baseline offset that centres the digits vertically on the anchor line.
        float baseline = -((tempPaint.ascent() + tempPaint.descent()) / 2);

        //unit
        float unitwidth = 0;
        if (unit != null) {
            unitwidth = (unitPaint.measureText(unit));
            // Places the unit's left edge at (textWidth - unitwidth)/2, directly after the number,
            // whose left edge is -(textWidth + unitwidth)/2, so the pair is centred.
            float offset = unitwidth / 2 - textWidth / 2;
            canvas.drawText(unit, -offset, -(buttonImageShadow.getHeight() * zoom) / 2, unitPaint);
        }

        textWidth = (textWidth + unitwidth) / 2;
        canvas.drawText(temperature + "", -textWidth, baseline - (buttonImageShadow.getHeight() * zoom) / 2, tempPaint);
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Stops parent containers from claiming the drag as a scroll; cleared again on
                // ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Touches that start on the temperature label, or less than 20dp below it (the
                // click area of ACTION_UP), are consumed without turning the knob. ACTION_MOVE
                // repeats this test on the down position, so such a drag never rotates.
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < (width - tempBgImage.getWidth()) / 2 + tempBgImage.getWidth() && downY < tempBgImage.getHeight() + dp2px(20)) {
                    return true;
                }
                if (isEnable) {
                    onTempTouchListener.onDown();
                }
                // Starts the drag from the touch angle, so the knob turns by the finger's angular
                // motion rather than jumping to the touch point.
                currentAngle = calcAngle(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < (width - tempBgImage.getWidth()) / 2 + tempBgImage.getWidth() && downY < tempBgImage.getHeight() + dp2px(20)) {
                    return true;
                }
                if (isEnable) {
                    float cAngle = calcAngle(event.getX(), event.getY());
                    float dValue = 0;
                    // A jump of more than 300 degrees is treated as crossing the 0/360 seam. For
                    // example, current 5 and new 355 gives -((360-355)+5) = -10, a small
                    // counterclockwise step.
                    if ((cAngle - currentAngle) > 300) {
                        dValue = -((360 - cAngle) + currentAngle);
                    } else if ((cAngle - currentAngle) < -300) {
                        // Crossing the seam the other way: current 355 and new 5 gives (360-355)+5
                        // = 10.
                        dValue = (360 - currentAngle) + cAngle;
                    } else {
                        dValue = cAngle - currentAngle;
                    }
                    IncreaseAngle(dValue);
                    currentAngle = cAngle;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs both the down and the up point inside the label area; otherwise an
                // enabled knob reports the final temperature through onUp.
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < (width - tempBgImage.getWidth()) / 2 + tempBgImage.getWidth() && downY < tempBgImage.getHeight() + dp2px(20) &&
                        event.getX() > (width - tempBgImage.getWidth()) / 2 && event.getX() < (width - tempBgImage.getWidth()) / 2 + tempBgImage.getWidth() && event.getY() < tempBgImage.getHeight() + dp2px(20)) {
                    onTempTouchListener.onClick(temperature);
                } else if (isEnable) {
                    onTempTouchListener.onUp(temperature);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Returns the touch angle in degrees around the knob center, 30dp below the view center.
     * Screen y grows downward, so 0 is to the right, 90 is below, and angles increase clockwise.
     */
    private float calcAngle(float x, float y) {
        // Offsets from the knob centre, which sits 30dp below the view centre as drawn in
        // drawButton.
        float x1 = x - width / 2;
        float y1 = y - (height / 2 + dp2px(30));
        double res = 0;
        // Uses atan of |y/x| and picks the quadrant from the signs, giving 0 up to under 360.
        if (x1 != 0) {
            float tanvalue = Math.abs(y1 / x1);
            if (x1 > 0) {
                if (y1 >= 0) {
                    res = Math.atan(tanvalue);
                } else {
                    res = 2 * Math.PI - Math.atan(tanvalue);
                }
            } else {
                if (y1 >= 0) {
                    res = Math.PI - Math.atan(tanvalue);
                } else {
                    res = Math.PI + Math.atan(tanvalue);
                }
            }
        } else {
            if (y1 > 0) {
                res = Math.PI / 2;
            } else {
                // A point straight above the centre, or the centre itself, yields -90 rather than
                // 270.
                res = -Math.PI / 2;
            }
        }
        return (float) (res * 180 / Math.PI);
    }

    private void IncreaseAngle(float value) {
        // Rounds the new total angle to the nearest unit. For example, rotateAngle 408 plus 4
        // gives 412/6 = 68.67, plus 0.5 floors to 69, plus 32 is 101.
        int tempTempValue = (int) Math.floor(((value / angleOne) + rotateAngle) / angleRate + 0.5) + minTemp;
        // Out of range, temperature is clamped and rotateAngle is left unchanged, so the knob
        // stops turning at either end.
        if (tempTempValue < minTemp) {
            temperature = minTemp;
        } else if (tempTempValue > maxTemp) {
            temperature = maxTemp;
        } else {
            temperature = tempTempValue;
            rotateAngle += value;
        }
    }

    public void setTemp(int temp) {
        // Keeps the current range and only changes the value.
        setTemp(minTemp, maxTemp, temp);
    }

    public void initTempView(boolean enable, String unit, int min, int max, int temp, int enableIcon, int disableIcon) {
        this.unit = unit;
        this.isEnable = enable;
        this.minTemp = min;
        this.maxTemp = max;
        // Replaces the default knob bitmaps loaded in the constructor with the given resource ids.
        this.buttonImage = BitmapFactory.decodeResource(getResources(), enableIcon);
        this.disableImage = BitmapFactory.decodeResource(getResources(), disableIcon);
        setTemp(temp);
    }

    public void setTemp(int min, int max, int temp) {
        this.minTemp = min;
        this.maxTemp = max;
        // Clamps temp into min..max before deriving the angle, so rotateAngle and temperature
        // agree.
        if (temp < min) {
            this.temperature = min;
        } else if (temp > max) {
            this.temperature = max;
        } else {
            this.temperature = temp;
        }
        // Sets the angle exactly to six degrees per unit above the minimum, the inverse of
        // IncreaseAngle's rounding.
        this.rotateAngle = (this.temperature - min) * angleRate * angleOne;
        invalidate();
    }

    public void setOnTempViewTouchListener(OnTempTouchListener listener) {
        onTempTouchListener = listener;
    }

    /**
     * Callbacks from onTouchEvent: onDown and onUp fire only while enabled; onClick fires when a
     * tap starts and ends on the label, enabled or not.
     */
    public interface OnTempTouchListener {
        void onDown();

        void onUp(int temp);

        void onClick(int temp);
    }

    public int dp2px(float dpVal) {
        // Converts using the current display density; the cast truncates fractional pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }
}
