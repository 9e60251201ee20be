package com.valbenia.smartpro.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round progress of Wi-Fi pairing, 0 to 100 %, with the percentage in the middle. From
 * creation it runs by itself at 1 % a second, so an unanswered pairing reaches 100 % after the
 * 100-second pairing timeout. setPeriodAndProgress moves it faster to a step's value; after that
 * it goes on at 1 % a second. At 100 % the timer stops and the listener's progressComplete runs.
 */
public class ApConfigRoundProgressView extends View {
    private static final long DEFAULT_STEP_MS = 1000;

    public interface ProgressListener {
        void progressComplete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;
    private int progress;
    private int target = 100;
    private long stepMs = DEFAULT_STEP_MS;
    private int startColor = 0xFF248BFF;
    private int endColor = 0xFF30C2FF;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            progress++;
            invalidate();
            if (progress >= 100) {
                progress = 100;
                stopTimer();
                if (progressListener != null) {
                    progressListener.progressComplete();
                }
                return;
            }
            if (progress >= target) {
                target = 100;
                stepMs = DEFAULT_STEP_MS;
            }
            handler.postDelayed(this, stepMs);
        }
    };

    public ApConfigRoundProgressView(Context context) {
        this(context, null);
    }

    public ApConfigRoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApConfigRoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = 8 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.parseColor("#E6E6E6"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * context.getResources().getDisplayMetrics().scaledDensity);
        handler.postDelayed(tick, stepMs);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves to progress (a percentage) within period seconds, e.g. (5, 50) from 20 % goes up 1 %
     * every 1/6 s. A value at or below the current one changes nothing.
     */
    public void setPeriodAndProgress(int period, int progress) {
        if (progress <= this.progress || this.progress >= 100) {
            return;
        }
        target = Math.min(progress, 100);
        stepMs = period * 1000L / (target - this.progress);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, stepMs);
    }

    /**
     * Stops the run; progressComplete is not called after this.
     */
    public void stopTimer() {
        handler.removeCallbacks(tick);
    }

    public void setStartEndColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + strokeWidth / 2;
        float top = (getHeight() - size) / 2 + strokeWidth / 2;
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        canvas.drawArc(oval, 0, 360, false, ringPaint);

        // The gradient runs clockwise from the top, start colour to end colour.
        SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(),
                new int[]{startColor, endColor, startColor}, new float[]{0f, 0.99f, 1f});
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, oval.centerX(), oval.centerY());
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);

        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", oval.centerX(), baseline, textPaint);
    }
}
