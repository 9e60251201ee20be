/*
 * Draws a horizontally scrollable line chart. The y labels set both the grid rows and the value
 * scale, the x labels sit interval pixels apart starting at xInit, and the map gives a height for
 * each x label it contains. setValue supplies the data, and onLayout measures label text to place
 * the origin (xOri, yOri) and the scroll bounds. onDraw paints the background, axes and grid, then
 * draws the line, lone dots and the selected-point box on an offscreen layer whose strip left of
 * the y axis is cleared. Drags move xInit within its bounds, a tap near a point toggles its box,
 * and release starts a fling animation.
 */
package com.valbenia.smartpro.device.wifi.itc306a.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Itc306TrendView extends View {
    private int width;
    private int height;
    private int bgcolor = 0xfff5f5f5;
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint linePaint;
    private Paint dottedLinePaint;
    private Paint boxPaint;
    private int xylinecolor = 0xffff7421;
    private int xylinewidth = dpToPx(1);
    private int xytextcolor = 0xff000000;
    private int xytextsize = spToPx(12);
    private int linecolor = 0xffed780e;
    private int linewidth = dpToPx(3);
    private int dottedlinecolor = 0x33ff7421;
    private int dottedlinewidth = dpToPx(2);
    /**
     * Screen x of the y axis, set in onLayout from the widest y label.
     */
    private int xOri;
    /**
     * Screen y of the x axis; it is also the full pixel height that the value scale maps onto.
     */
    private int yOri;
    /**
     * Horizontal pixel spacing between neighbouring x labels, and the width of each label's tap
     * zone.
     */
    private int interval = dpToPx(50);
    /**
     * Screen x of the first x label; label i sits at xInit + interval * i, so changing this one
     * value scrolls everything drawn from it.
     */
    private float xInit;
    /**
     * Upper scroll bound, xOri + interval: the first label can't be dragged further right than one
     * interval past the axis.
     */
    private float maxXInit;
    /**
     * Lower scroll bound, width - interval * n, which leaves the last label one interval from the
     * right edge. For example, width 1080, interval 150 and 10 labels give -420, putting label 9
     * at 930.
     */
    private float minXInit;
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * Keyed by x label; a label with no entry has no point and breaks the line in two.
     */
    private Map<String, Double> value = new HashMap<>();
    /**
     * Copy of the map's key set, rebuilt in setValue; drawing only checks whether it is empty.
     */
    private List<String> key = new ArrayList<>();
    private Rect xValueRect;
    private boolean isScroll = true;
    private String unit = "";
    /**
     * True while the fling animator runs; onTouchEvent hands events to super meanwhile, so a drag
     * can't fight the animation.
     */
    private boolean isScrolling = false;
    /**
     * Index into xValue of the point whose box is shown, or -1 when none is.
     */
    private int selectIndex = -1;
    private boolean isShow = false;
    public Itc306TrendView(Context context) {
        this(context, null);
    }

    public Itc306TrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Itc306TrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    private void initPaint() {
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(linewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(linecolor);
        linePaint.setStyle(Paint.Style.STROKE);

        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setStrokeWidth(dottedlinewidth);
        dottedLinePaint.setStrokeCap(Paint.Cap.ROUND);
        dottedLinePaint.setColor(dottedlinecolor);
        dottedLinePaint.setStyle(Paint.Style.STROKE);

        boxPaint = new Paint();
        boxPaint.setAntiAlias(true);
        boxPaint.setStrokeWidth(xylinewidth);
        boxPaint.setStrokeCap(Paint.Cap.ROUND);
        boxPaint.setColor(0xffffffff);
        boxPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // y轴最大值宽度
            width = getWidth();
            height = getHeight();
            float yv = 0;
            // Starting from the width of "000" keeps the y-axis gutter at least three digits wide,
            // even when every label is shorter.
            Rect rect2 = getTextBounds("000", xyTextPaint);
            yv = rect2.width();
            for (int i = 0; i < yValue.size(); i++) {
                Rect rect3 = getTextBounds(yValue.get(i) + "", xyTextPaint);
                if (rect3.width() > yv) {
                    yv = rect3.width();
                }
            }

            // 设置原点横坐标
            int xo = dpToPx(2);
            int yo = dpToPx(3);
            xOri = (int)(yv + xo + xo + xylinewidth);
            xValueRect = getTextBounds("000", xyTextPaint);
            float yv2 = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                Rect rect3 = getTextBounds(xValue.get(i) + "", xyTextPaint);
                if (rect3.height() > yv2) {
                    yv2 = rect3.height();
                }
                if (rect3.width() > xValueRect.width()) {
                    xValueRect = rect3;
                }
            }
            // Leaves room below the axis for the tallest x label plus margins. For example, at
            // density 2 (2dp = 4, 3dp = 6), height 600, text height 30 and line width 2: 600 - 4 -
            // 30 - 6 - 2 = 558.
            yOri = (int)(height - xo - yv2 - yo - xylinewidth);
        }
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so any relayout returns the chart to its unscrolled start.
        xInit = xOri + interval;
        maxXInit = xInit;
        minXInit = width - interval * xValue.size();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgcolor);
        drawXY(canvas);
        drawBrokenLine(canvas);
    }

    private void drawXY(Canvas canvas) {
        // y轴线
        canvas.drawLine(xOri - xylinewidth/2, 0, xOri - xylinewidth/2, yOri, xyPaint);
        // Needs at least two y labels, since the divisor is count - 1. Integer division can leave
        // the top row slightly below 0: yOri 558 with 5 labels gives rows 139 apart, so the top
        // row is at 2.
        int yInterval = yOri / (yValue.size()-1);
        for (int i = 0; i < yValue.size(); i++) {
            // Row 0 is skipped because the solid x axis is drawn along it.
            if (i != 0) {
                canvas.drawLine(xOri + xylinewidth, yOri - yInterval * i  + xylinewidth/2, xInit + interval * xValue.size(), yOri - yInterval * i  + xylinewidth/2, dottedLinePaint);
            }
            xyTextPaint.setColor(xytextcolor);
            String text = yValue.get(i) + "";
            Rect rect = getTextBounds(text, xyTextPaint);
            // The bottom label's baseline sits on the axis, the top one is pushed down by its own
            // height so it stays inside the view, and the middle ones are centred on their row.
            if (i == 0) {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - yInterval * i , xyTextPaint);
            } else if (i == yValue.size()-1){
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - yInterval * i + rect.height(), xyTextPaint);
            } else {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - yInterval * i + rect.height()/2, xyTextPaint);
            }
        }
        // x轴线
        canvas.drawLine(xOri, yOri + xylinewidth/2, xInit + interval * xValue.size(), yOri + xylinewidth/2, xyPaint);
        for (int i = 0; i < xValue.size(); i++) {
            // Labels and grid lines scrolled left of the axis are skipped. They are drawn outside
            // the cleared layer, so this test alone keeps them off the y labels.
            if (xInit + interval * i >= xOri) {
                canvas.drawLine(xInit + interval * i, 0, xInit + interval * i, yOri, dottedLinePaint);
                String text = xValue.get(i);
                Rect rect = getTextBounds(text, xyTextPaint);
                canvas.drawText(text, 0, text.length(), xInit + interval * i - rect.width()/2, (yOri + xylinewidth + dpToPx(5) + rect.height()), xyTextPaint);
            }
        }
    }

    private void drawBrokenLine(Canvas canvas) {
        // Everything up to restoreToCount goes into its own layer, so the CLEAR rectangle at the
        // end erases only the line, dots and box, not the background, grid and y labels beneath.
        int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        if (key.size() != 0) {
            linePaint.setColor(linecolor);
            // Style and colour are reset because the dot and clearing steps leave linePaint filled
            // with the background colour.
            linePaint.setStyle(Paint.Style.STROKE);
            float lineY = 0;
            int j = 0;
            Path path = new Path();
            for (int i = 0; i < xValue.size(); i++) {
                if (value.containsKey(xValue.get(i))) {
                    // Despite the names, lineY holds the screen x and lineX the screen y.
                    lineY =  xInit + interval * i;
                    // This maps value v to yOri - yOri*(v - first)/(last - first) over the first
                    // and last y labels. For example, yOri 600 over 0..100 puts 25 at 450.
                    // Presence and height both come by label, whatever the map's key order.
                    float lineX = Float.valueOf("" + (yOri - (double) yOri * (value.get(xValue.get(i)).doubleValue() - yValue.get(0)) / (yValue.get(yValue.size()-1) - yValue.get(0))));
                    if (j == 0) {
                        path.moveTo(lineY, lineX);
                        j++;
                    } else {
                        // Once j > 0 an earlier index was valued, so i >= 1 and get(i - 1) is in
                        // range. When the previous label has no value, the path so far is drawn
                        // and a new subpath starts here, leaving a gap over the missing label.
                        if (value.containsKey(xValue.get(i-1))) {
                            path.lineTo(lineY, lineX);
                            j++;
                        } else {
                            canvas.drawPath(path, linePaint);
                            path.moveTo(lineY, lineX);
                            j++;
                        }
                    }
                }
            }
            canvas.drawPath(path, linePaint);

        }
        // Dots and the box are drawn into the same layer so that the clearing below also trims
        // their parts scrolled past the axis.
        drawPonit(canvas);
        drawBox(canvas);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Erases the full-height strip from 0 to xOri inside the layer, hiding line segments
        // scrolled under the y labels.
        canvas.drawRect(new RectF(0, 0 ,xOri, height), linePaint);
        // The xfermode is removed so later draws with linePaint paint normally again.
        linePaint.setXfermode(null);

        canvas.restoreToCount(count);
    }

    /**
     * Dots are drawn only for points with no valued neighbour on either side, since those have no
     * segment to show them. A lone label has no neighbour to read.
     */
    private void drawPonit(Canvas canvas) {
        if (key.size() != 0) {
            linePaint.setColor(linecolor);
            linePaint.setStyle(Paint.Style.FILL);
            float lineY = 0;
            int j = 0;
            for (int i = 0; i < xValue.size(); i++) {
                if (value.containsKey(xValue.get(i))) {
                    lineY = xInit + interval * i;
                    float lineX = Float.valueOf("" + (yOri - (double) yOri * (value.get(xValue.get(i)).doubleValue() - yValue.get(0)) / (yValue.get(yValue.size()-1) - yValue.get(0))));
                    if (i == 0) {
                        // The i == size - 1 test keeps get(i + 1) in range when the first label is
                        // also the last.
                        if (i == xValue.size()-1 || !value.containsKey(xValue.get(i+1))) {
                            canvas.drawCircle(lineY, lineX, dpToPx(3), linePaint);
                        }
                    } else if (i == xValue.size()-1){
                        if (!value.containsKey(xValue.get(i-1))) {
                            canvas.drawCircle(lineY, lineX, dpToPx(3), linePaint);
                        }
                    } else {
                        if (!value.containsKey(xValue.get(i - 1)) && !value.containsKey(xValue.get(i + 1))) {
                            canvas.drawCircle(lineY, lineX, dpToPx(3), linePaint);
                        }
                    }
                    j++;
                }
            }
        }

    }

    private void drawBox(Canvas canvas) {
        if (isShow && key.size() != 0) {
            int textYOffset = dpToPx(7);
            float lineY = 0;
            int j = 0;
            for (int i = 0; i < xValue.size(); i++) {
                if (value.containsKey(xValue.get(i))) {
                    lineY = xInit + interval * i;
                    // Same value-to-pixel mapping as the line, so the box lands on the drawn
                    // point.
                    float lineX = Float.valueOf("" + (yOri - (double) yOri * (value.get(xValue.get(i)).doubleValue() - yValue.get(0)) / (yValue.get(yValue.size()-1) - yValue.get(0))));
                    if (selectIndex == i) {
                        // The box centre sits 7dp below the point.
                        drawFloatTextBox(canvas, lineY, lineX + textYOffset, xValue.get(i)+"", value.get(xValue.get(i))+"");
                    }
                    j++;
                }
            }
        }

    }

    /**
     * The parameters xValue and value shadow the fields; here they are the label text and the
     * value text.
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String xValue, String value) {
        boxPaint.setColor(Color.parseColor("#bbffffff"));
        float left;
        float top;
        float right;
        float bottom;
        // The box is 80% of two x intervals wide and 80% of one y row tall, centred on (x, y). For
        // example, interval 100 and a row of 139 give 160 by 111.2.
        float a = interval * 2;
        float b = yOri / (yValue.size()-1);
        left = x - a*0.8f/2;
        top = y - b*0.8f/2;
        right = x + a*0.8f/2;
        bottom = y + b*0.8f/2;
        canvas.drawRect(left, top, right, bottom, boxPaint);
        boxPaint.setTextSize(spToPx(14));
        // The width and height of "0" at 14sp set the text grid: the label goes at two text
        // heights down, and the dot and value with unit go at three.
        Rect rect = getTextBounds("0", boxPaint);
        boxPaint.setColor(0xff000000);
        canvas.drawText(xValue, left + rect.width() * 2 - dpToPx(3), top + rect.height() * 2 , boxPaint);
        boxPaint.setColor(linecolor);
        canvas.drawCircle(left + rect.width() * 2, top + rect.height() * 3, dpToPx(3), boxPaint);
        boxPaint.setColor(0xff000000);
        canvas.drawText(value + " " + unit, left + rect.width() * 2 + dpToPx(8), top + rect.height() * 3 + rect.height()/2, boxPaint);
    }

    private float clickStartX;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        // Keeps the parent from taking horizontal drags; the hold is released on up and cancel.
        getParent().requestDisallowInterceptTouchEvent(true);
        obtainVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                clickStartX = startX;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Dragging happens only when the labels span more than the visible width right of
                // the axis. Each move adds the finger's travel since the last event, clamped to
                // [minXInit, maxXInit].
                if (interval * xValue.size() > width - xOri) {
                    float movex = event.getX() - startX;
                    startX = event.getX();

                    if (xInit + movex < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + movex > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit += movex;
                    }

                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dx = Math.abs(event.getX() - clickStartX);
                // Less than 5 px between down and up counts as a tap.
                if (dx < 5) {
                    clickAction(event);
                }
                // Runs before recycleVelocityTracker, because the fling reads its speed from the
                // tracker.
                scrollAfterActionUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private float startX;

    private void scrollAfterActionUp() {
        if (!isScroll) {
            return;
        }
        final float velocity = getVelocity();
        float moveX;
        float time;
        // Fling distance is the fraction |v| / 400000 of the full scroll range, capped at the
        // whole range. For example, a range of 1500 and v = 2000 give 7.5 px.
        if (Math.abs(velocity) < 400000) {
            moveX = (maxXInit - minXInit) * Math.abs(velocity)/400000;
        } else {
            moveX = maxXInit - minXInit;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, moveX);
        // Duration scales with the same fraction, up to 40 s for the full range; 7.5 of 1500 gives
        // 200 ms.
        time = (long) (40000 * (moveX / (maxXInit - minXInit)));
        animator.setDuration((long) time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                // The animator reports total distance, so each frame applies only the change since
                // the previous frame.
                float delta = animatedValue - lastValue;
                lastValue = animatedValue;
                // A negative velocity (a leftward swipe) lowers xInit toward minXInit, a positive
                // one raises it toward maxXInit, and both clamp at the bound.
                if (velocity < 0 && xInit > minXInit) {
                    if (xInit - delta <= minXInit) {
                        xInit = minXInit;
                    } else {
                        xInit = xInit - delta;
                    }
                } else if (velocity > 0 && xInit < maxXInit) {
                    if (xInit + delta >= maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + delta;
                    }
                }
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isScrolling = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                isScrolling = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                isScrolling = false;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private float getVelocity() {
        float v = 0;
        if (velocityTracker != null) {
            // Units of 500 give pixels per 500 ms. Without a tracker (scrolling off, or already
            // recycled) the result is 0 and the fling moves nothing.
            velocityTracker.computeCurrentVelocity(500);
            v = velocityTracker.getXVelocity();
        }
        return v;
    }

    private VelocityTracker velocityTracker;
    private void obtainVelocityTracker(MotionEvent event) {
        if (!isScroll) {
            return;
        }
        if (velocityTracker == null) {
            // The tracker is created lazily on the first event of a gesture and is fed every event
            // after that.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickAction(MotionEvent event) {
        float x = event.getX();
        for (int i = 0; i < xValue.size(); i++) {
            float lineY = 0;
            if (value.containsKey(xValue.get(i))) {
                lineY =  xInit + interval * i;
                // Only the horizontal position counts: a tap within half an interval either side
                // of a valued point hits it. Tapping the selected point again hides its box, and
                // the first match ends the search.
                if (x >= lineY - interval/2 && x <= lineY + interval/2) {
                    if (selectIndex != i) {
                        selectIndex = i;
                        isShow = true;
                        invalidate();
                    } else {
                        isShow = false;
                        selectIndex = -1;
                        invalidate();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The given lists and map are held directly, so later changes to them show on the next draw.
     * xInit and the selection stay as they are.
     */
    public void setValue(List<String> xValue, List<Integer> yValue, Map<String, Double> value, String unit) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.value = value;
        this.unit = unit;
        // Before the first layout width is 0; onLayout recomputes this bound. Only invalidate is
        // called, so xOri keeps the gutter measured from the previous y labels until the bounds
        // change.
        minXInit = width - interval * xValue.size();
        key = new ArrayList<>(value.keySet());
        invalidate();
    }

    private Rect getTextBounds(String text, Paint textPaint) {
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private int dpToPx(int dp) {
        // Rounds half away from zero. For example, 3dp at density 2.75 gives 8.25 + 0.5 = 8.75,
        // truncated to 8.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp>=0?1:-1) * 0.5f);
    }

    private int spToPx(int sp) {
        return (int) (sp * getContext().getResources().getDisplayMetrics().scaledDensity + (sp>=0?1:-1) * 0.5f);
    }
}
