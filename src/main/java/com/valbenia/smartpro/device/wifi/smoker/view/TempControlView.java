/*
 * Draws a rotary temperature dial: a scaled shadow disc, a knob bitmap (enabled or disabled
 * variant) rotated by rotateAngle, and a preset background above it that shows the current
 * temperature and unit. Dragging around the dial centre turns angle changes into a temperature
 * through IncreaseAngle, at 6 degrees per unit, clamped to minTemp..maxTemp. setTemp and
 * initTempView set the value from code. Touches are reported to an OnTempTouchListener: onDown and
 * onUp mark the start and end of a drag while enabled, and a press released on the preset area
 * gives onClick. The dial centre sits 30dp below the view centre, both when drawing and when hit
 * testing.
 */
package com.valbenia.smartpro.device.wifi.smoker.view;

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
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;

public class TempControlView extends View {
    private Paint textPaint;
    private Paint tempFlagPaint;
    private Paint titlePaint;

    private Paint unitPaint;
    /**
     * Shown until setTemp or initTempView replaces it; it is not clamped to the default range.
     */
    private int temperature = 32;
    private int height;
    private int width;

    private int minTemp = SmokerHelper.TEMP_MIN_F;
    private int maxTemp = SmokerHelper.TEMP_MAX_F;
    /**
     * Degrees of knob rotation per temperature unit, so one full turn spans 60 units.
     */
    private int angleRate = 6;
    private float angleOne = 1;

    /**
     * Knob rotation in degrees, kept equal to (temperature - minTemp) * 6 by setTemp; during a
     * drag it follows the finger between those steps. It may exceed 360, and the canvas simply
     * wraps it visually.
     */
    private float rotateAngle;
    private Bitmap buttonImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_enable);
    private Bitmap disableImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_disable);
    private Bitmap buttonImageShadow = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_temp_shadow);
    private Bitmap tempBgImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_preset_temp_bg);

    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private Paint paintShadow;

    private boolean isEnable;

    private int buttonImageWidth;
    private float currentAngle;
    private float zoom;

    private OnTempTouchListener onTempTouchListener;
    /**
     * Screen width in pixels, read once at construction; it drives both the measured size and the
     * knob zoom.
     */
    private int displayWidth;
    private float downX;
    private float downY;

    private String unit;

    /**
     * The range is stored before clamping, so the clamp uses the new bounds. Example: min 150, max
     * 500, temp 225 gives rotateAngle (225 - 150) * 6 = 450.
     */
    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        if (temp < minTemp) {
            this.temperature = minTemp;
        } else if (temp > maxTemp) {
            this.temperature = maxTemp;
        } else {
            this.temperature = temp;
        }
        rotateAngle = (this.temperature - minTemp) * angleRate * angleOne;
        invalidate();
    }

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TempControlView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        displayWidth = outMetrics.widthPixels;
        // init runs after displayWidth is read; sp2px inside it needs getResources, which is
        // available once super has run.
        init();
    }

    private void init() {
        initTitlePaint();
        // initTempFlagPaint must run before initShadowPaint, because initShadowPaint calls
        // setAntiAlias on tempFlagPaint.
        initTempFlagPaint();
        initShadowPaint();
        initTempPaint();
        initUnitPaint();
    }

    private void initUnitPaint() {
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(sp2px(14));
        unitPaint.setColor(Color.parseColor("#6796C2"));
        unitPaint.setStyle(Paint.Style.FILL);

    }

    private void initTempPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp2px(30));
        textPaint.setColor(Color.parseColor("#6796C2"));
        textPaint.setStyle(Paint.Style.FILL);
    }

    private void initShadowPaint() {
        paintShadow = new Paint();
        tempFlagPaint.setAntiAlias(true);
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private void initTempFlagPaint() {
        tempFlagPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        tempFlagPaint.setTextSize(sp2px(25));
        tempFlagPaint.setColor(Color.parseColor("#E4A07E"));
        tempFlagPaint.setStyle(Paint.Style.STROKE);
    }

    private void initTitlePaint() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(sp2px(15));
        titlePaint.setColor(Color.parseColor("#3B434E"));
        titlePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden: the width is half the screen minus 22.5dp, and the
        // height is half the screen plus the preset background height. Example: 1080px at density
        // 3 gives 540 - 67 = 473 wide, since dp2px truncates 67.5.
        setMeasuredDimension(displayWidth / 2 - dp2px(22.5f), displayWidth / 2 + tempBgImage.getHeight());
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
        float w = buttonImageShadow.getWidth();
        float h = buttonImageShadow.getHeight();
        // The scale makes the shadow disc half of (screen width - 45dp) wide. The same factor is
        // applied to the knob and is reused by drawTemp.
        zoom = (displayWidth - dp2px(45)) / 2f / w;
        w = w * zoom;
        h = h * zoom;
        Matrix matrix = new Matrix();
        // The shadow translation uses the already-scaled size, and the scale pivots on that same
        // top-left corner. The scaled disc therefore ends up centred on (width / 2, height / 2 +
        // 30dp).
        matrix.setTranslate((width - w) / 2f, (height - h) / 2f + dp2px(30));
        matrix.postScale(zoom, zoom, (width - w) / 2f, (height - h) / 2f + dp2px(30));
        canvas.drawBitmap(buttonImageShadow, matrix, paintShadow);
        if (isEnable) {
            w = buttonImage.getWidth();
            h = buttonImage.getHeight();
            Matrix m = new Matrix();
            // Here the unscaled size centres the raw bitmap on the dial centre. The rotation and
            // the scale both pivot on that centre, so the knob stays centred whatever its angle.
            m.setTranslate((width - w) / 2f, (height - h) / 2f + dp2px(30));
            m.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            m.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));

            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(buttonImage, m, paintShadow);
        } else {
            w = disableImage.getWidth();
            h = disableImage.getHeight();
            Matrix m = new Matrix();
            m.setTranslate((width - w) / 2f, (height - h) / 2f + dp2px(30));
            m.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            m.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));

            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(disableImage, m, paintShadow);
        }
    }

    private void drawTemp(Canvas canvas) {
        canvas.save();
        // The origin is moved to the view centre. Negative y values below reach up to the top edge
        // of the unoffset shadow, at -scaledShadowHeight / 2.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(tempBgImage, -tempBgImage.getWidth() / 2, -buttonImageShadow.getHeight() * zoom / 2 - tempBgImage.getHeight() / 2, paintShadow);
        float begin = textPaint.measureText("" + temperature);
        float titleWidth = 0;
        // Half of ascent + descent is negative. Drawing at -baseline - top therefore centres the
        // digits vertically on the shadow's top edge.
        float baseline = (textPaint.ascent() + textPaint.descent()) / 2;
        if (unit != null) {
            titleWidth = unitPaint.measureText(unit);
            // The number and unit together are centred on x = 0. Example: with a number 60 wide
            // and a unit 20 wide, the number spans -40..20 and the unit spans 20..40. The unit's
            // baseline sits at the digits' middle, which raises it.
            canvas.drawText(unit, begin / 2 - titleWidth / 2, -buttonImageShadow.getHeight() * zoom / 2, unitPaint);
        }
        canvas.drawText("" + temperature, -begin / 2 - (titleWidth / 2), -baseline - buttonImageShadow.getHeight() * zoom / 2, textPaint);
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The parent is kept from intercepting, so a scroll container cannot steal the
                // circular drag. The flag is released on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A press on the preset background, or less than 20dp below it (the click area of
                // ACTION_UP), does not start a rotation.
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2 && downY < tempBgImage.getHeight() + dp2px(20)) {
                    break;
                }
                if (isEnable) {
                    // onTempTouchListener must be set before touches arrive, since the callbacks
                    // are called without a null check.
                    onTempTouchListener.onDown();
                }
                // This is recorded even when disabled; ACTION_MOVE only uses it while enabled.
                currentAngle = calcAngle(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // The test uses the down point, not the current one, so a gesture that starts on
                // the preset area never rotates the knob.
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2 && downY < tempBgImage.getHeight() + dp2px(20)) {
                    break;
                }
                if (isEnable) {
                    float newAngle = calcAngle(event.getX(), event.getY());
                    float newAngle2 = newAngle - currentAngle;
                    // A jump over 300 degrees means the finger crossed the 0/360 seam, so the
                    // short way round is used. Example: current 5, new 355 gives a difference of
                    // 350, so IncreaseAngle(-(360 - 355 + 5)) = -10. The reverse, current 355 and
                    // new 5, gives +10.
                    if (newAngle - currentAngle > 300) {
                        float value = 360 - newAngle + currentAngle;
                        IncreaseAngle(-value);

                    } else if (newAngle - currentAngle < -300) {
                        float value = 360 - currentAngle + newAngle;

                        IncreaseAngle(value);

                    } else {

                        IncreaseAngle(newAngle2);

                    }
                    // currentAngle is updated even when IncreaseAngle refused the change at a
                    // limit. Dragging back therefore responds at once.
                    currentAngle = newAngle;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // onClick needs both the down point and the up point inside the preset area, and
                // it fires whether or not the view is enabled. A press that starts there but ends
                // outside falls through to onUp when enabled.
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2 && downY < tempBgImage.getHeight() + dp2px(20)
                        && event.getX() > (width - tempBgImage.getWidth()) / 2 && event.getX() < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2 && event.getY() < tempBgImage.getHeight() + dp2px(20)) {
                    onTempTouchListener.onClick(temperature);
                } else if (isEnable) {
                    onTempTouchListener.onUp(temperature);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Returns the touch angle in degrees around the dial centre, 30dp below the view centre,
     * measured from the positive x axis. Screen y points down, so larger angles are clockwise.
     */
    private float calcAngle(float x, float y) {

        // The coordinates are shifted so that the dial centre (width / 2, height / 2 + 30dp)
        // becomes the origin. This matches the pivot used by drawButton.
        x -= width / 2;
        y -= height / 2 + dp2px(30);
        double curAngle;
        if (x != 0) {
            float tan = Math.abs(y / x);
            // The quadrant is rebuilt from the signs of x and y around atan(|y / x|). Example: x =
            // 10, y = -10 (up and right) gives 360 - 45 = 315.
            if (x > 0) {
                if (y >= 0)
                    curAngle = Math.atan(tan);
                else
                    curAngle = 2 * Math.PI - Math.atan(tan);
            } else {
                if (y >= 0)
                    curAngle = Math.PI - Math.atan(tan);
                else
                    curAngle = Math.PI + Math.atan(tan);
            }
        } else {
            // On the vertical axis, straight up returns -90 rather than 270; both are the same
            // direction. The centre point itself also lands here.
            if (y > 0)
                curAngle = Math.PI / 2;
            else
                curAngle = -Math.PI / 2;
        }
        return (float) (curAngle * 180 / Math.PI);
    }

    //旋转温度按钮
    private void IncreaseAngle(float angle) {
        float oldAngle = rotateAngle;
        // This finds the would-be angle in steps of 6 degrees and rounds half up. Example:
        // rotateAngle 450 and angle 4 give 454 / 6 = 75.67, which rounds to 76, so the temperature
        // becomes minTemp + 76.
        double steps = (angle / angleOne + oldAngle) / angleRate;
        temperature = (int) Math.floor(steps + 0.5d) + minTemp;
        // Past either limit, the temperature is clamped and rotateAngle is left unchanged, so the
        // knob stops at its last in-range position.
        if (temperature < minTemp) {
            temperature = minTemp;
            return;
        }
        if (temperature > maxTemp) {
            temperature = maxTemp;
            return;
        }
        rotateAngle = oldAngle + angle;
    }

    public void setTemp(int temp) {
        // Keeps the current range and only changes the value.
        setTemp(minTemp, maxTemp, temp);
    }


    public void setOnTempViewTouchListener(OnTempTouchListener onTempViewTouchListener) {
        this.onTempTouchListener = onTempViewTouchListener;
    }

    /**
     * The unit, enabled state and range are set before setTemp, so the clamp and rotateAngle use
     * the new range. The bitmaps given here replace the default knob images.
     */
    public void initTempView(boolean isEnable, String unit, int minTemp, int maxTemp, int temp, int enableImgId, int disableImgId) {
        this.unit = unit;
        this.isEnable = isEnable;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        buttonImage = BitmapFactory.decodeResource(getResources(), enableImgId);
        disableImage = BitmapFactory.decodeResource(getResources(), disableImgId);
        setTemp(temp);
    }

    public interface OnTempTouchListener {
        void onDown();

        void onUp(int latestTemp);

        void onClick(int latestTemp);
    }

    /**
     * The result is truncated toward zero; for example, 22.5dp at density 3 gives 67.
     */
    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

}
