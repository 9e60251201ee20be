/*
 * Draws the adapter's items in rows around the middle line. totalScrollY sets where each row sits,
 * in pixels counted from initPosition. A drag changes totalScrollY directly. A fling hands the
 * velocity to an InertiaTimerTask on a background Timer, and the view gives that task its handler
 * and its scroll getters and setters. A settle posts settleStep on the main handler, which eases
 * totalScrollY onto the nearest row and then sends MSG_SELECTED, so the listener sees
 * getCurrentItem only after the wheel has stopped.
 */
package com.valbenia.smartpro.base.widget.wheelview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valbenia.smartpro.base.widget.wheelview.adapter.WheelAdapter;
import com.valbenia.smartpro.base.widget.wheelview.interfaces.IPickerViewData;
import com.valbenia.smartpro.base.widget.wheelview.listener.OnItemSelectedListener;
import com.valbenia.smartpro.base.widget.wheelview.timer.InertiaTimerTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A vertical wheel picker showing five items, the middle one selected, with a label (e.g. "H")
 * beside it. Dragging moves the items; a fling keeps them turning (InertiaTimerTask) and the
 * wheel then settles on the nearest item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
    /**
     * onMeasure sizes the view to this many rows. onDraw draws one extra row above and one below,
     * so rows entering or leaving at the edges show while scrolling.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Messages from InertiaTimerTask and the settle step: redraw, settle, report the selection.
     */
    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_SETTLE = 2000;
    private static final int MSG_SELECTED = 3000;

    /**
     * Uses the main looper, so invalidate and the listener always run on the UI thread, even when
     * a message comes from the timer thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SETTLE:
                    smoothScroll();
                    break;
                case MSG_SELECTED:
                    if (onItemSelectedListener != null) {
                        // The index is worked out when the message arrives, from the scroll as it
                        // stands then.
                        onItemSelectedListener.onItemSelected(getCurrentItem());
                    }
                    break;
            }
        }
    };

    private final GestureDetector gestureDetector;
    /**
     * Created on the first fling, then reused. future is the task now running on it.
     */
    private Timer timer;
    private TimerTask future;

    private WheelAdapter adapter;
    private String label;
    private boolean isLoop;
    private int initPosition;
    /**
     * How far the wheel has turned from initPosition, in pixels; one item is itemHeight.
     * Written by the fling timer's thread too.
     */
    private volatile float totalScrollY;
    /**
     * A row is 2.2 times the center text size. For example, scaledDensity 2 gives 40 px text and
     * 88 px rows.
     */
    private final float itemHeight;
    private float lastY;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // The target is the nearest whole row, clamped to the ends unless the wheel is cyclic.
            // With 88 px rows, a scroll of 100 rounds to a target of 88.
            float target = clampScroll(Math.round(totalScrollY / itemHeight) * itemHeight);
            float remaining = target - totalScrollY;
            if (Math.abs(remaining) < 1) {
                totalScrollY = target;
                invalidate();
                handler.sendEmptyMessage(MSG_SELECTED);
                return;
            }
            // Each tick moves a quarter of the remaining distance, at least 1 px. From 100 toward
            // 88, the steps are -3, -2.25 and so on, until under 1 px is left and the value snaps
            // to the target.
            float step = remaining / 4;
            if (Math.abs(step) < 1) {
                step = Math.signum(remaining);
            }
            totalScrollY += step;
            invalidate();
            // Repeats every 10 ms until the target is reached.
            handler.postDelayed(this, 10);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(20 * scaled);
        centerPaint.setColor(Color.parseColor("#333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(16 * scaled);
        outerPaint.setColor(Color.parseColor("#AAAAAA"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(density);
        itemHeight = 20 * scaled * 2.2f;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // onFling returning true makes onTouchEvent skip its own settle on release, so the
                // fling task decides when to settle.
                scrollBy(velocityY);
                return true;
            }
        });
    }

    /**
     * Shows the adapter's items with the label beside the selected one, starting at
     * initPosition.
     */
    public void setAdapter(WheelAdapter adapter, String label, int initPosition) {
        // Stops any fling or settle before the items change, so old motion doesn't carry over to
        // the new list.
        cancelFuture();
        handler.removeCallbacks(settleStep);
        this.adapter = adapter;
        this.label = label;
        int count = getItemsCount();
        // Clamps into range. For example, 75 with 60 items gives 59, a negative value gives 0, and
        // an empty adapter gives 0.
        this.initPosition = count == 0 ? 0 : Math.max(0, Math.min(initPosition, count - 1));
        totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Index of the item at the middle of the wheel.
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest row. With initPosition 10, 88 px rows and a scroll of -200,
        // round(-2.27) is -2, giving 8. A cyclic wheel with 12 items maps -3 to 9, because the
        // double modulo keeps the result non-negative.
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    // used by InertiaTimerTask

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void cancelFuture() {
        TimerTask task = future;
        if (task != null) {
            // Stops only this task's future runs. The Timer itself stays for the next fling.
            task.cancel();
            future = null;
        }
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void scrollBy(float velocityY) {
        cancelFuture();
        if (timer == null) {
            timer = new Timer("WheelView", true);
        }
        future = new InertiaTimerTask(this, velocityY);
        // Runs the new task immediately, then every 5 ms, replacing any fling already in progress.
        timer.schedule(future, 0, 5);
    }

    private void smoothScroll() {
        cancelFuture();
        // Removes any pending step first, so only one settle chain runs at a time.
        handler.removeCallbacks(settleStep);
        handler.post(settleStep);
    }

    private float clampScroll(float scrollY) {
        if (isLoop || getItemsCount() == 0) {
            return scrollY;
        }
        // Limits the scroll so the first and last items can reach the middle but no further. For
        // example, 60 items, initPosition 10 and 88 px rows give a range of -880 to 4312.
        float top = -initPosition * itemHeight;
        float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
        return Math.max(top, Math.min(scrollY, bottom));
    }

    private String getContentText(Object item) {
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        // Items that don't implement the picker text interface show their string form, so a null
        // item shows as "null".
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 100dp wide and five rows high, but resolveSize lets the parent's measure
        // spec override either value.
        int width = resolveSize((int) (100 * density), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

        float position = totalScrollY / itemHeight;
        // floor, not a cast, keeps the offset within 0 to one row for negative scrolls. A scroll
        // of -50 with 88 px rows gives base -1 and an offset of about 38, and a scroll of 130
        // gives base 1 and an offset of 42.
        int base = (int) Math.floor(position);
        float offset = (position - base) * itemHeight;
        int half = VISIBLE_ITEMS / 2;
        for (int k = -half - 1; k <= half + 1; k++) {
            int index = initPosition + base + k;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // A non-cyclic wheel leaves blank rows past either end.
                continue;
            }
            float y = centerY + k * itemHeight - offset;
            // Only the row within half a row of the middle uses the larger, darker paint.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            // Shifts the baseline so the text's vertical center sits on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(getContentText(adapter.getItem(index)), centerX, baseline, paint);
        }
        if (label != null) {
            String selected = getContentText(adapter.getItem(getCurrentItem()));
            // The label goes 6dp to the right of the selected item's text, so it moves as the text
            // width changes.
            float x = centerX + centerPaint.measureText(selected) / 2 + 6 * density;
            float baseline = centerY - (centerPaint.descent() + centerPaint.ascent()) / 2;
            // centerPaint is shared with the row drawing, so its alignment is put back to CENTER
            // right after drawing the label.
            centerPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x, baseline, centerPaint);
            centerPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. It returns true on the release that ends a fling.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                handler.removeCallbacks(settleStep);
                lastY = event.getRawY();
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen Y. Moving the finger up gives a positive dy, which raises
                // totalScrollY and brings later items to the middle.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY = clampScroll(totalScrollY + dy);
                invalidate();
                break;
            // Covers UP, CANCEL and any other action. Each one settles the wheel unless a fling
            // has taken over.
            default:
                if (!flung) {
                    smoothScroll();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFuture();
        // Cancelling the Timer ends its background thread. The handler is then cleared of pending
        // settle steps and messages, so none run after detach.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}
