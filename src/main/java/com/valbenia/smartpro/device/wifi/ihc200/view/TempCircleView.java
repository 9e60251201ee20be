/*
 * Draws a round status panel: a ring of tick marks, an inner disc whose fill depends on a status
 * string, a large value with its unit, and optional icons and labels. init creates the paints and
 * registers a layout listener that derives the center, radius, tick length and tick width from the
 * laid-out size. onDraw reads those fields on every pass. Each setter stores its value and calls
 * invalidate, so any change triggers a full redraw.
 */
package com.valbenia.smartpro.device.wifi.ihc200.view;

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
 * Circular panel showing the current value surrounded by tick marks.
 */
public class TempCircleView extends View {
    /**
     * The number of small arc segments.
     */
    private static final int COUNT = 200;
    private static final int ARC_FULL_DEGREE = 360;
    /**
     * Degrees between two neighbouring tick marks.
     */
    private static final float ARC_EACH_PROGRESS = 1.8090452F;
    /**
     * The length of small arc.
     */
    private int ARC_LINE_LENGTH;
    /**
     * Small arc paint width.
     */
    private int ARC_LINE_WIDTH;
    /**
     * Center point position of width
     */
    private int centerX;
    /**
     * Center point position of height.
     */
    private int centerY;
    /**
     * Circle radius.
     */
    private int circleRadius;
    /**
     * View height
     */
    private int height;
    /**
     * View width
     */
    private int width;
    /**
     * The maximum value of the progress.
     */
    private float max = 100;
    /**
     * Current progress value.
     */
    private float progress = 100;
    /**
     * The paint of the circular arc.
     */
    private Paint progressPaint;
    /**
     * Reused for the value, the unit and every label; onDraw sets size and colour before each
     * text, and the working label inherits what the unit step left.
     */
    private Paint textPaint;
    private Paint textBgPaint;
    /**
     * Both start as a single space so the first draw has text to measure; unit must keep at least
     * one character because onDraw takes the bounds of its first character.
     */
    private String temp = " ";
    private String unit = " ";
    private boolean isWorking = false;
    /**
     * Matched by exact equality against "off", "pause", "add" and "sub"; any other value,
     * including the initial space, draws white ticks, a black disc and no working label. It must
     * not be null, since onDraw calls equals on it.
     */
    private String status = " ";
    /**
     * Scratch rectangle reused by getTextBounds on every draw.
     */
    private Rect textBounds = new Rect();

    /**
     * Every constructor ends in init, so the paints and the layout listener exist however the view
     * is created.
     */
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
     * Initialize paint.
     */
    private void init() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);

        // Geometry needs the final size, so it is computed in the listener; until the first layout
        // every geometry field is zero. The listener stays registered and recomputes on each
        // layout pass.
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();

                // Example: a 600x520 view gives radius 260, tick length 20, tick width 2 and
                // center (300, 231), with integer division truncating each step.
                circleRadius = Math.min(width, height) / 2;
                ARC_LINE_LENGTH = circleRadius / 13;
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8;
                centerX = width / 2;
                centerY = height * 4 / 9;
                invalidate();
            }
        });
    }


    /**
     * Draws in a fixed order, each layer over the last: ticks, disc and outline, value or
     * power-off text, unit, pause label, house icon, working label.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Degrees of the ring counted as reached: with progress equal to max this is 360, so no
        // tick is dimmed; at 50 of 100 it is 180, so ticks past the top are dimmed.
        float mHasDrawDegree = progress / max * ARC_FULL_DEGREE;

        if (status.equals("pause") || status.equals("off"))
            progressPaint.setColor(Color.GRAY);
        else
            progressPaint.setColor(Color.parseColor("#ffffff"));

        progressPaint.setStrokeWidth(2);
        // Starting at 1.6 and stepping by ARC_EACH_PROGRESS gives 199 ticks before passing 360.
        // Angle 0 lies straight below the center, and angles grow through left, top and right.
        for (float i = 1.6f; i <= ARC_FULL_DEGREE; i = i + ARC_EACH_PROGRESS) {
            double radian = i / 180f * Math.PI;
            // The start point lies on the outer circle and the stop point moves back toward the
            // center by ARC_LINE_LENGTH, so each tick points inward.
            float xPoint = centerX - circleRadius * (float) Math.sin(radian);
            float yPoint = centerY + circleRadius * (float) Math.cos(radian);
            float startX = xPoint;
            float startY = yPoint;
            float stopX = xPoint + ARC_LINE_LENGTH * (float) Math.sin(radian);
            float stopY = yPoint - ARC_LINE_LENGTH * (float) Math.cos(radian);
            // The paint is not reset inside the loop, so once one tick passes the threshold every
            // later tick stays translucent grey at half the stroke width; a tick width of 2 gives
            // a stroke of 1.
            if (i > mHasDrawDegree) {
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH >> 1);
            }

            canvas.drawLine(startX, startY, stopX, stopY, progressPaint);
        }

        // The radius (circleRadius - ARC_LINE_LENGTH) * 0.92 keeps the disc inside the ticks; for
        // radius 260 and tick length 20 it is 220.8.
        LinearGradient gradient = null;
        if (status.equals("pause") || status.equals("off")) {
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.GRAY);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92f, textBgPaint);
        } else {
            // Each gradient runs vertically from the disc's bottom edge to its top edge; any
            // status besides add or sub leaves the shader null, so the fill is plain black.
            if (status.equals("add"))
                gradient = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f,
                        centerX, centerY - (circleRadius - ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#A37C51"), Color.parseColor("#B68F66"), Shader.TileMode.MIRROR);
            else if (status.equals("sub"))
                gradient = new LinearGradient(centerX, centerY + (circleRadius - ARC_LINE_LENGTH) * 0.92f,
                        centerX, centerY - (circleRadius - ARC_LINE_LENGTH) * 0.92f, Color.parseColor("#517689"), Color.parseColor("#6694AB"), Shader.TileMode.MIRROR);

            textBgPaint.setShader(gradient);
            textBgPaint.setStyle(Paint.Style.FILL);
            textBgPaint.setColor(Color.BLACK);
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92f, textBgPaint);

            // The shader is cleared before the outline is drawn, so the border comes out in solid
            // white rather than the gradient.
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2);
            textBgPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH) * 0.92f, textBgPaint);
        }

        /** draw top value */
        float tempTextWidth = 0.0f;
        float tempTextHeight = 0.0f;
        if (!status.equals("off")) {
            textPaint.setTextSize(circleRadius >> 1);
            textPaint.setColor(Color.parseColor("#ffffff"));
            tempTextWidth = textPaint.measureText(temp);
            // The height comes from the glyph 8 rather than from the value itself, so vertical
            // placement stays steady whatever characters are shown.
            textPaint.getTextBounds("8", 0, 1, textBounds);
            tempTextHeight = textBounds.height();
            // The value is centred, then moved by fixed pixel offsets (25 left, 50 down) that do
            // not scale with the radius; circleRadius / 10 is integer division.
            canvas.drawText(temp, centerX - tempTextWidth / 2f - 25.0f, centerY - circleRadius / 10 + tempTextHeight / 2f + 50.0f, textPaint);
        } else {
            // When the status is off, the power-off string replaces the value at a quarter of the
            // radius and is centred without the extra horizontal shift.
            textPaint.setTextSize(circleRadius >> 2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            tempTextWidth = textPaint.measureText(getContext().getString(R.string.device_status_power_off));
            textPaint.getTextBounds("8", 0, 1, textBounds);
            tempTextHeight = textBounds.height();
            canvas.drawText(getContext().getString(R.string.device_status_power_off), centerX - tempTextWidth / 2f, centerY - circleRadius / 10 + tempTextHeight / 2f  + 50.0f, textPaint);
        }

        /** draw temp unit */
        textPaint.setTextSize(circleRadius >> 3);

        if (status.equals("pause") || status.equals("off"))
            textPaint.setColor(Color.GRAY);
        else
            textPaint.setColor(Color.parseColor("#e6e6e6"));

        // Bounds are taken for the first character only, so unit needs at least one character.
        textPaint.getTextBounds(unit, 0, 1, textBounds);
        float tempUnitTextHeight = textBounds.height();
        // The unit sits near the value's right edge using the value's width; its baseline is the
        // value's baseline raised by (tempTextHeight - tempUnitTextHeight) and lowered 20 pixels.
        if (!status.equals("off"))
            canvas.drawText(unit, centerX + tempTextWidth / 2f - 20.0f, centerY - circleRadius / 10 + tempTextHeight / 2f  - (tempTextHeight - tempUnitTextHeight) + 70.0f, textPaint);

        /** draw paused */
        if (status.equals("pause")) {
            textPaint.setTextSize(circleRadius >> 3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            float pauseTextWidth = textPaint.measureText(getContext().getString(R.string.device_status_paused));
            canvas.drawText(getContext().getString(R.string.device_status_paused), centerX - pauseTextWidth / 2f, centerY + circleRadius / 2, textPaint);
        }

        /** draw house icon */
        if (!status.equals("off")) {
            // The bitmap is decoded from resources on every draw, then centred horizontally with
            // its top at two thirds of centerY.
            Bitmap houseBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_panel_c929_house);
            canvas.drawBitmap(houseBitmap, (centerX - houseBitmap.getWidth() / 2), centerY * 2 / 3, null);
        }

        // Only add and sub produce a working label; its text size and colour carry over from the
        // unit step.
        if (isWorking) {
            /** draw working icon and text */
            if (status.equals("sub")) {
                Bitmap dryerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                // Icon and label widths are summed so the pair is centred together; the icon moves
                // a further 30 pixels left, and its bottom lines up with the label baseline.
                float contentWidth = textPaint.measureText(getContext().getString(R.string.ihc200_dehumidification)) + dryerBitmap.getWidth();
                canvas.drawBitmap(dryerBitmap, (centerX - contentWidth / 2) - 30f, centerY + circleRadius / 2 - dryerBitmap.getHeight(), null);
                canvas.drawText(getContext().getString(R.string.ihc200_dehumidification), centerX - contentWidth / 2 + dryerBitmap.getWidth(),
                        centerY + circleRadius / 2, textPaint);
            } else if (status.equals("add")) {
                Bitmap dryerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float contentWidth = textPaint.measureText(getContext().getString(R.string.ihc200_humidification)) + dryerBitmap.getWidth();
                canvas.drawBitmap(dryerBitmap, (centerX - contentWidth / 2) - 30f, centerY + circleRadius / 2 - dryerBitmap.getHeight(), null);
                canvas.drawText(getContext().getString(R.string.ihc200_humidification), centerX - contentWidth / 2 + dryerBitmap.getWidth(),
                        centerY + circleRadius / 2, textPaint);
            }
        }
    }

    /**
     * Set the temp.
     */
    public void setTemp(String temp) {
        this.temp = temp;
        invalidate();
    }

    public String getTemp() {
        return temp;
    }

    /**
     * Set the temp unit.
     */
    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * Set the display status.
     */
    public void setStatus(String status) {
        // Compared exactly, so any difference in case or spacing falls through to the default
        // look.
        this.status = status;
        invalidate();
    }

    /**
     * Set whether the device is working.
     */
    public void setWorking(boolean isWorking) {
        this.isWorking = isWorking;
        invalidate();
    }
}
