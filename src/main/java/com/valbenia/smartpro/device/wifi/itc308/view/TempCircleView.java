/*
 * Draws a circular thermostat-style dial: a ring of radial ticks, a filled inner disc, a
 * temperature reading with its unit, a house icon and status labels. A global-layout listener
 * derives the radius and centre from the view size, and onDraw repaints everything from the shared
 * fields. The public setters store a value and call invalidate, so every change leads to a full
 * redraw. The status string chooses colours, gradient and which labels appear.
 */
package com.valbenia.smartpro.device.wifi.itc308.view;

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

    private static final int ARC_FULL_DEGREE = 360;
    private static final int COUNT = 200;
    /**
     * Angular step in degrees between ticks; starting at 1.6 this gives about 199 ticks before the
     * loop passes 360.
     */
    private static final float ARC_EACH_PROGRESS = 1.8090452f;
    private Paint progressPaint;
    private int width, height;
    /**
     * progress and max are only assigned here, so onDraw's filled fraction is 100/100 = 1 and
     * every tick draws in the active style.
     */
    private float max=100;
    private float progress=100;
    private int circleRadius;
    private int centerX;
    private int centerY;
    private int ARC_LINE_LENGTH;
    private int ARC_LINE_WIDTH;
    private Paint textPaint;
    private Paint textBgPaint;
    private Rect textBounds;
    private String temp=" ";
    private String unit=" ";
    private boolean isWorking = false;
    /**
     * Compared by exact, case-sensitive string match in onDraw, so it must not be null.
     */
    private String status =" ";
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
        textBounds = new Rect();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);

        // Geometry stays zero until the first layout pass, so earlier draws collapse onto the view
        // origin. Example: 1040x1300 gives radius 520, tick length 40, tick width 5 and centre
        // (520, 577), all using integer division.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                height = getHeight();
                circleRadius = Math.min(width, height) / 2;
                ARC_LINE_LENGTH = circleRadius / 13;
                ARC_LINE_WIDTH = ARC_LINE_LENGTH / 8;
                centerX = width / 2;
                // The centre sits at four ninths of the height, leaving space below the dial.
                centerY = height * 4 / 9;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Degrees of the ring to show as filled; ticks whose angle exceeds this switch to the
        // faded style.
        float degree = progress / max * ARC_FULL_DEGREE;

        if (status.equals("pause") || status.equals("off")){
            progressPaint.setColor(Color.GRAY);
        } else {
            progressPaint.setColor(Color.parseColor("#ffffff"));
        }

        progressPaint.setStrokeWidth(2f);
        // Angle 0 maps to the bottom of the circle; growing angles move through the left side to
        // the top, which is clockwise on screen. Each tick starts on the outer radius and runs
        // ARC_LINE_LENGTH inward along the same radius.
        for (float i = 1.6f; i <= ARC_FULL_DEGREE; i += ARC_EACH_PROGRESS) {
            float degRatio = (i+0) / 180f;
            double radians = degRatio * Math.PI;
            float startX = centerX - circleRadius * (float) Math.sin(radians);
            float startY = centerY + circleRadius * (float) Math.cos(radians);
            float endX = startX + ARC_LINE_LENGTH * (float) Math.sin(radians);
            float endY = startY - ARC_LINE_LENGTH * (float) Math.cos(radians);
            // The paint is shared across iterations, so once one tick takes the faded colour and
            // half width, every later tick keeps it.
            if (i> degree) {
                progressPaint.setColor(Color.parseColor("#88aaaaaa"));
                progressPaint.setStrokeWidth(ARC_LINE_WIDTH>>1);
            }
            canvas.drawLine(startX, startY, endX, endY, progressPaint);
        }

        /*
            draw circle
         */
        LinearGradient lg = null;
        if (status.equals("pause") || status.equals("off")){
            textBgPaint.setShader(null);
            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2f);
            textBgPaint.setColor(Color.GRAY);
            // Paused or off shows only a grey outline; example radius 520 and tick length 40 give
            // (520 - 40) * 0.92 = 441.6.
            canvas.drawCircle(centerX, centerY, (circleRadius - ARC_LINE_LENGTH)*0.92f, textBgPaint);
        } else {
            // Only "cold" and "hot" build a gradient, running from the bottom of the disc to its
            // top; any other status leaves lg null, so the disc fills plain black.
            if (status.equals("cold")){
                lg = new LinearGradient(centerX, centerY+(circleRadius-ARC_LINE_LENGTH)*0.92f,
                        centerX, centerY-(circleRadius - ARC_LINE_LENGTH)*0.92f, Color.parseColor("#6A92C6"), Color.parseColor("#9EB8E9"), Shader.TileMode.MIRROR);
            } else if (status.equals("hot")){
                lg = new LinearGradient(centerX, centerY+(circleRadius-ARC_LINE_LENGTH)*0.92f,
                        centerX, centerY-(circleRadius - ARC_LINE_LENGTH)*0.92f, Color.parseColor("#FF7421"), Color.parseColor("#FEBE28"), Shader.TileMode.MIRROR);
            }
            textBgPaint.setShader(lg);
            textBgPaint.setStyle(Paint.Style.FILL);
            textBgPaint.setColor(Color.BLACK);
            canvas.drawCircle(centerX, centerY, (circleRadius -ARC_LINE_LENGTH)*0.92f, textBgPaint);
            // The shader is cleared before the white outline so the outline uses a solid colour.
            textBgPaint.setShader(null);

            textBgPaint.setStyle(Paint.Style.STROKE);
            textBgPaint.setStrokeWidth(2f);
            textBgPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawCircle(centerX, centerY, (circleRadius -ARC_LINE_LENGTH)*0.92f, textBgPaint);
        }
        /*
            draw txt num
         */
        float textWidth;
        float textHeight;
        if (!status.equals("off")){
            textPaint.setTextSize(circleRadius>>1);
            textPaint.setColor(Color.parseColor("#ffffff"));

            textWidth = textPaint.measureText(temp);
            // Height comes from the digit 8 rather than from temp, so the vertical placement stays
            // the same whatever text is shown.
            textPaint.getTextBounds("8", 0, 1, textBounds);
            textHeight = textBounds.height();

            // The fixed offsets of 25 and 50 pixels shift the reading left and down from the
            // centre; they do not scale with the view.
            canvas.drawText(temp, centerX - textWidth / 2 - 25, centerY - circleRadius / 10 + textHeight / 2+50, textPaint);
        }else {
            textPaint.setTextSize(circleRadius>>2);
            textPaint.setColor(Color.parseColor("#ffffff"));
            textWidth = textPaint.measureText(getContext().getString(R.string.device_status_power_off));
            textPaint.getTextBounds("8", 0, 1, textBounds);
            textHeight = textBounds.height();
            canvas.drawText(getContext().getString(R.string.device_status_power_off), centerX - textWidth / 2, centerY - circleRadius / 10 + textHeight / 2+50, textPaint);
        }
        /*
            draw text unit
         */
        textPaint.setTextSize(circleRadius>>3);
        if (status.equals("pause") || status.equals("off")){
            textPaint.setColor(Color.GRAY);
        }else {
            textPaint.setColor(Color.parseColor("#e6e6e6"));
        }


        // Bounds are taken over the first character only, so unit must hold at least one
        // character.
        textPaint.getTextBounds(unit, 0, 1, textBounds);
        float unitHeight = textBounds.height();
        if (!status.equals("off")) {
            // textWidth still holds the width of the reading, so the unit starts just after it.
            // Subtracting the height difference lifts the smaller unit toward the top of the
            // digits.
            canvas.drawText(unit, centerX + textWidth / 2 - 20, centerY - circleRadius / 10 + textHeight / 2 - (textHeight - unitHeight) + 70, textPaint);
        }

        /*
            draw if paused
         */
        if (status.equals("pause")) {
            // Labels use one eighth of the radius and sit at half the radius below the centre.
            textPaint.setTextSize(circleRadius>>3);
            textPaint.setColor(Color.parseColor("#ffffff"));
            float width = textPaint.measureText(getContext().getString(R.string.device_status_paused));
            canvas.drawText(getContext().getString(R.string.device_status_paused), centerX - width / 2, centerY + circleRadius / 2, textPaint);
        }


        if (!status.equals("off")){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_panel_c929_house);
            // Horizontally centred; its top edge is placed at two thirds of centerY.
            canvas.drawBitmap(bitmap, centerX -bitmap.getWidth()/2 , centerY*2/3, null);
        }
        /*
            draw if working
         */
        if (isWorking){
            // textPaint keeps the size and colour left by the unit step, so the label matches the
            // unit's light grey. Statuses other than "hot" or "cold" draw no working label.
            if (status.equals("hot")){
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                // Icon and text widths are added so the pair is centred together; the text starts
                // right after the icon.
                float width = bitmap.getWidth() + textPaint.measureText(getContext().getString(R.string.device_status_heating));
                canvas.drawBitmap(bitmap, centerX -width/2 - 30 , centerY + circleRadius / 2 - bitmap.getHeight() , null);
                canvas.drawText(getContext().getString(R.string.device_status_heating), centerX - width/2 + bitmap.getWidth(), centerY + circleRadius / 2, textPaint);
            } else if (status.equals("cold")){
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_panel_c929_heating_or_cooling);
                float width = bitmap.getWidth() + textPaint.measureText(getContext().getString(R.string.device_status_cooling));
                canvas.drawBitmap(bitmap, centerX -width/2 - 30 , centerY + circleRadius / 2 - bitmap.getHeight() , null);
                canvas.drawText(getContext().getString(R.string.device_status_cooling), centerX - width/2 + bitmap.getWidth(), centerY + circleRadius / 2, textPaint);
            }
        }
    }



    /**
     * set temp num
     * @param temp temp num
     */
    public void setTemp(String temp) {
        // Drawn as given, with no formatting applied.
        this.temp = temp;
        invalidate();
    }

    public String getTemp() {
        return temp;
    }

    /**
     * set unit
     * @param unit e.g. ℃ ℉
     */
    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }


    /**
     * set status
     * @param status one of "pause", "off", "cold", "hot"
     */
    public void setStatus(String status) {
        // Values other than the four listed draw the active ring with a plain black disc.
        this.status = status;
        invalidate();
    }

    /**
     * set is working
     * @param working
     */
    public void setWorking(boolean working) {
        // Only has a visible effect when the status is "hot" or "cold".
        isWorking = working;
        invalidate();
    }
}
