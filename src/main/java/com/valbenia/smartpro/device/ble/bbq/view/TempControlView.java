/*
 * A custom Android view that draws a rotatable knob bitmap with a preset-temperature label above
 * it, and turns circular drags around the knob's center into an integer temperature clamped to a
 * min/max range. Touch handling measures each pointer's angle with calcAngle and passes the change
 * between moves to IncreaseAngle, which updates rotateAngle and temperature; invalidate then
 * redraws through drawButton followed by drawTemp. Touches that start on the label are consumed
 * and reported as a click when released there. A listener must be set through
 * setOnTempViewTouchListener before the first touch, because touch handling calls it directly.
 */
package com.valbenia.smartpro.device.ble.bbq.view;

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
 * 烤肉仪 预设温度Button按钮
 */
public class TempControlView extends View {
    private Paint titlePaint;
    private Paint tempPaint, buttonPaint, unitPaint;
    private Paint tempFlagPaint;
    private String unit;

    private boolean isEnable;//Button是否是可旋转状态
    /**
     * Kept inside [minTemp, maxTemp]: both IncreaseAngle and setTemp clamp it.
     */
    private int temperature = 32; // 默认显示温度
    private int minTemp = 32; // 最小温度
    private int maxTemp = 590;// 最大温度
    /**
     * Degrees of knob rotation per degree of temperature; with 6, a full 360° turn changes the
     * temperature by 60.
     */
    private int angleRate = 6;//旋转角度与温度映射，值越大，转动同样的角度的温度变化就越小
    /**
     * Accumulates without wrapping, so it can exceed 360; setTemp resets it to (temperature -
     * minTemp) * angleRate * angleOne.
     */
    private float rotateAngle; //旋转的角度（顺时针）
    /**
     * Pointer angle in degrees from calcAngle, updated after each move so the next move yields
     * only the new change.
     */
    private float currentAngle;//中心点到当前触摸点的直线与X轴正方向的角度
    private float angleOne = 1f;//单位角度
    private Bitmap buttonImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_enable);//开关图标
    private Bitmap disableImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_max_value_disable);//开关图标

    private Bitmap buttonImageShadow = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_temp_shadow);//开关图标阴影
    private Bitmap tempBgImage = CommonUtils.decodeBitmapResource(getResources(), R.mipmap.icon_bbq_preset_temp_bg);//温度背景图
    private int width, height, buttonImageWidth;
    /**
     * Computed in drawButton and read by drawTemp, so onDraw must keep drawButton first.
     */
    private float zoom;
    /**
     * Taken from the window's display metrics once; it drives both the measured size and the knob
     * zoom, independent of the parent's constraints.
     */
    private int displayWidth;

    private OnTempTouchListener onTempTouchListener;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    private float downY;
    private float downX;

    public interface OnTempTouchListener {
        void onDown();

        void onUp(int temp);

        void onClick(int temperature);
    }

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        init();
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
        // Ignores the measure specs: width is half the display minus 22.5dp and height is half the
        // display plus the label bitmap height, e.g. 1080px at density 3 gives 540 - 67 = 473px
        // wide.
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
        //画按钮阴影
        float w1 = buttonImageShadow.getWidth();
        float h1 = buttonImageShadow.getHeight();
        // Scales the shadow so its width is half of (display width minus 45dp); the same factor is
        // reused for the knob and the label offset.
        zoom = (displayWidth - dp2px(45)) / 2f / w1;
        float w = w1 * zoom;
        float h = h1 * zoom;
        Matrix matrix = new Matrix();
        matrix.setTranslate((width - w) / 2, (height - h) / 2 + dp2px(30));
        // The pivot is the translated top-left corner, so that corner stays fixed while the shadow
        // scales.
        matrix.postScale(zoom, zoom, (width - w) / 2, (height - h) / 2 + dp2px(30));
        canvas.drawBitmap(buttonImageShadow, matrix, buttonPaint);

        //画按钮
        if (isEnable) {
            w = buttonImage.getWidth();
            h = buttonImage.getHeight();
            matrix = new Matrix();
            // Translate centers the unscaled knob on (width/2, height/2 + 30dp), then rotation and
            // scaling both pivot on that point so it stays centered; calcAngle measures angles
            // from the same point.
            matrix.setTranslate((width - w) / 2, (height - h) / 2 + dp2px(30));
            matrix.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            matrix.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));
            // Enables anti-aliasing and bitmap filtering so the rotated, scaled bitmap is drawn
            // smoothly.
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(buttonImage, matrix, buttonPaint);
        } else {
            w = disableImage.getWidth();
            h = disableImage.getHeight();
            matrix = new Matrix();
            matrix.setTranslate((width - w) / 2, (height - h) / 2 + dp2px(30));
            matrix.postRotate(rotateAngle, width / 2, height / 2 + dp2px(30));
            matrix.postScale(zoom, zoom, width / 2, height / 2 + dp2px(30));
            canvas.setDrawFilter(paintFlagsDrawFilter);
            canvas.drawBitmap(disableImage, matrix, buttonPaint);
        }
    }

    /**
     * 画Temp Text
     *
     * @param canvas
     */
    private void drawTemp(Canvas canvas) {
        canvas.save();
        // Origin moves to the view center; the label sits above it by half the scaled shadow
        // height.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(tempBgImage, -tempBgImage.getWidth() / 2, -zoom * buttonImageShadow.getHeight() / 2 - tempBgImage.getHeight() / 2, buttonPaint);
        float tempTextWidth = tempPaint.measureText(temperature + "");//更新温度，宽度也会变
        // Half the text height, negative because ascent is negative; subtracting it centers the
        // digits vertically on the target line.
        float tempYAdd = (tempPaint.ascent() + tempPaint.descent()) / 2;
        float unitTextWidth = 0f;
        // Number and unit share one centered run: the number starts at -(tempW + unitW)/2 and the
        // unit at tempW/2 - unitW/2, e.g. tempW 40 and unitW 10 put the number at -25..15 and the
        // unit at 15..25.
        if (this.unit != null) {
            unitTextWidth = unitPaint.measureText(this.unit);//单位文字宽度
            canvas.drawText(this.unit, tempTextWidth / 2 - unitTextWidth / 2, -zoom * buttonImageShadow.getHeight() / 2, unitPaint);
        }
        canvas.drawText(temperature + "", -tempTextWidth / 2 - unitTextWidth / 2, -tempYAdd - zoom * buttonImageShadow.getHeight() / 2, tempPaint);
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
                //对Temp Text的点击事件处理
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2) {
                    if (downY < tempBgImage.getHeight() + dp2px(20)) {
                        return true;
                    }
                }
                if (isEnable) {
                    onTempTouchListener.onDown();
                }
                // Recorded even when disabled; moves only use it while enabled.
                currentAngle = calcAngle(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                //对Temp Text的点击事件处理
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2) {
                    if (downY < tempBgImage.getHeight() + dp2px(20)) {
                        return true;
                    }
                }
                if (isEnable) {
                    float moveAngle = calcAngle(event.getX(), event.getY());          //移动时直线到X轴正方向的角度
                    float angle = moveAngle - currentAngle;
                    // Handles crossing the 0/360 boundary: from 350° to 10° the raw change -340
                    // becomes 360 - 350 + 10 = 20; the reverse gives -20.
                    if (moveAngle - currentAngle > 300) {
                        angle = -(360 - moveAngle + currentAngle);
                    } else if (moveAngle - currentAngle < -300) {
                        angle = 360 - currentAngle + moveAngle;
                    }
                    IncreaseAngle(angle);
                    currentAngle = moveAngle;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs both the press and the release inside the label area; any other
                // release while enabled reports the final temperature through onUp.
                if (downX > (width - tempBgImage.getWidth()) / 2 && downX < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2
                        && downY < tempBgImage.getHeight() + dp2px(20)
                        && event.getX() > (width - tempBgImage.getWidth()) / 2 && event.getX() < tempBgImage.getWidth() + (width - tempBgImage.getWidth()) / 2
                        && event.getY() < tempBgImage.getHeight() + dp2px(20)) {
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
     * 计算中心点到X,Y的直线与X轴正方向的角度
     *
     * @param x
     * @param y
     * @return
     */
    private float calcAngle(float x, float y) {
        // Offsets from the knob center, 30dp below the view center. Screen y grows downward, so
        // angles run clockwise: right 0°, down 90°, left 180°, up 270°.
        float xx = x - width / 2;
        float yy = y - (height / 2 + dp2px(30));
        double angle;
        // Picks the quadrant from the signs and adds atan of the slope; a vertical offset gives
        // 90° or -90°, and the move handling's wrap treats -90° like 270°.
        if (xx != 0) {
            float k = Math.abs(yy / xx);
            if (xx > 0) {
                if (yy >= 0) {
                    angle = Math.atan(k);
                } else {
                    angle = 2 * Math.PI - Math.atan(k);
                }
            } else {
                if (yy >= 0) {
                    angle = Math.PI - Math.atan(k);
                } else {
                    angle = Math.PI + Math.atan(k);
                }
            }
        } else {
            if (yy > 0) {
                angle = Math.PI / 2;
            } else {
                angle = -Math.PI / 2;
            }
        }
        return (float) (angle * 180 / Math.PI);
    }

    private void IncreaseAngle(float a) {
        float ta = rotateAngle;
        // The proposed total rotation is rotateAngle + a; temperature is round(total / angleRate)
        // + minTemp, e.g. 408 + 5 = 413, 413 / 6 = 68.83, rounded to 69, plus 32 gives 101.
        float na = a / angleOne;
        na += ta;
        double newtemp = na / angleRate;
        temperature = (int) Math.floor(newtemp + 0.5) + minTemp;//四舍五入
        // When clamped, rotateAngle does not advance, so the knob stops at the limit and reversing
        // the drag changes the temperature at once.
        if (temperature < minTemp) {
            temperature = minTemp;
        } else if (temperature > maxTemp) {
            temperature = maxTemp;
        } else {
            rotateAngle += a;  //旋转角度
        }
    }

    /**
     * 设置温度
     *
     * @param temp
     */
    public void setTemp(int temp) {
        // Keeps the current range.
        setTemp(minTemp, maxTemp, temp);
    }

    /**
     * The only place isEnable and the unit are set; it replaces both knob bitmaps with the given
     * resource IDs, then applies the range and starting temperature.
     */
    public void initTempView(boolean isEnable, String unit, int minTemp, int maxTemp, int temp, int buttonEnableImage, int buttonDisableImg) {
        this.unit = unit;
        this.isEnable = isEnable;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        buttonImage = BitmapFactory.decodeResource(getResources(), buttonEnableImage);
        disableImage = BitmapFactory.decodeResource(getResources(), buttonDisableImg);
        setTemp(temp);
    }

    /**
     * 设置温度
     *
     * @param temp
     */
    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        if (temp < minTemp) {
            temperature = minTemp;
        } else if (temp > maxTemp) {
            temperature = maxTemp;
        } else {
            temperature = temp;
        }
        // Derives the rotation from the temperature so a later drag continues from the shown
        // value, e.g. min 32, temp 100, rate 6 gives 408°.
        rotateAngle = (temperature - minTemp) * angleRate * angleOne;
        invalidate();
    }

    /**
     * 对外提供设置触摸监听的方法
     */
    public void setOnTempViewTouchListener(OnTempTouchListener onTempTouchListener) {
        this.onTempTouchListener = onTempTouchListener;
    }

    public int dp2px(float dpVal) {
        // The result is truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    private int sp2px(float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }
}
