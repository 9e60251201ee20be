/*
 * Draws a line chart that scrolls sideways, with one reading per x label and the y scale fixed by
 * a list of integer labels. setValue supplies labels, readings and a unit. onLayout measures label
 * text to place the axis origin (xOri, yOri) and sets xInit, the pixel x of the first label,
 * together with its scroll limits. onDraw paints the axes and grid, then the line, lone dots and
 * the selected reading's box in an offscreen layer, erasing whatever lies left of the y axis.
 * Drags move xInit within its limits, a tap toggles a selection, and lifting the finger starts a
 * decelerating fling animation that also moves xInit.
 */
package com.valbenia.smartpro.device.wifi.ihc200.view;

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

public class Ihc200TrendView extends View {

    /**
     * Set from the view's size in onLayout; zero until the first layout.
     */
    private int width, height;
    private int bgcolor = 0xfff5f5f5;

    private int xylinecolor = 0xffff7421;
    private int xylinewidth = dpToPx(1);
    //x,y轴文字颜色
    private int xytextcolor = Color.BLACK;
    //x,y轴文字大小
    private int xytextsize = spToPx(12);
    //折线的颜色
    private int linecolor = 0xffed780e;
    private int linewidth = dpToPx(3);
    //虚线的颜色
    private int dottedlinecolor = 0x33ff7421;
    private int dottedlinewidth = dpToPx(2);

    /**
     * linePaint's style, colour and xfermode are changed while drawing, so each use sets them
     * first.
     */
    private Paint xyPaint, xyTextPaint, linePaint, dottedLinePaint, boxPaint;

    //x轴坐标点(y轴的最左侧)
    private int xOri;

    //y轴坐标点(x轴在y轴的位置)
    private int yOri;

    //第一个数据点的坐标
    private float xInit;

    //x轴每一个数据点的间隔
    private int interval = dpToPx(50);

    //x轴的文字
    private List<String> xValue = new ArrayList<>();
    /**
     * Y-axis labels, bottom to top: the first sits at yOri and the last at row 0, and readings map
     * linearly between them.
     */
    private List<Integer> yValue = new ArrayList<>();

    /**
     * Finger x at the previous move event, so each move adds only the new distance to xInit.
     */
    private float startX;
    /**
     * Finger x at touch-down, used to tell a tap from a drag.
     */
    private float clickStartX;
    /**
     * Readings keyed by x label; a label with no entry leaves a gap in the line.
     */
    private Map<String, Double> value = new HashMap<>();
    /**
     * Copy of value's keys; the drawing code only checks whether it is empty.
     */
    private List<String> key = new ArrayList<>();
    //控制是否滑动
    private boolean isScroll = true;
    //获取滑动速度
    private VelocityTracker velocityTracker;
    //x轴滑动的的最大值和最小值
    private float maxXInit, minXInit;

    private String unit = "";
    /**
     * True while a fling animation runs; touches are then passed to the default handler.
     */
    private boolean isScrolling = false;

    /**
     * Index into xValue of the tapped reading whose box is shown, or -1; isShow is set together
     * with it.
     */
    private int selectIndex = -1;
    private boolean isShow = false;


    public Ihc200TrendView(Context context) {
        this(context, null);
    }

    public Ihc200TrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Ihc200TrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    private void initPaint() {
        // xyTextPaint's colour is reset in drawXY, and boxPaint's text size and colour are set in
        // drawFloatTextBox.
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
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Origins are measured only when the bounds change. xOri leaves room for the widest y
        // label (at least "000"), two shadow widths and the axis line: at density 2, a 30 px label
        // gives 30 + 4 + 4 + 2 = 40.
        if (changed) {
            width = getWidth();
            height = getHeight();

            int shadowwidth = dpToPx(2);
            int xytop = dpToPx(3);
            //根据y轴的坐标大小来定Y轴坐标线原点的位置
            Rect rect = getTextBounds("000", xyTextPaint);
            float maxlength = rect.width();
            for (int i = 0; i < yValue.size(); i++) {
                Rect rect1 = getTextBounds(yValue.get(i) + "", xyTextPaint);
                if (rect1.width() > maxlength) {
                    maxlength = rect1.width();
                }
            }

            xOri = (int) (maxlength + shadowwidth * 1.0f + shadowwidth * 1.0f + xylinewidth);

            // yOri leaves room below the axis for the tallest x label: a height of 500 with a 20
            // px label at density 2 gives 500 - 4 - 20 - 6 - 2 = 468.
            Rect rect2 = getTextBounds("000", xyTextPaint);
            float maxheight = rect2.height();
            float maxwidth = rect2.width();
            for (int i = 0; i < xValue.size(); i++) {
                Rect rect3 = getTextBounds(xValue.get(i) + "", xyTextPaint);
                if (rect3.height() > maxheight) {
                    maxheight = rect3.height();
                }
                if (rect3.width() > maxwidth) {
                    maxwidth = rect3.width();
                }
            }

            yOri = (int) (height - shadowwidth * 1.0f - maxheight - xytop - xylinewidth);
        }

        // Runs on every layout. maxXInit puts the first label one interval right of the axis;
        // minXInit puts the last label one interval from the right edge, e.g. width 1000, interval
        // 100 and 12 labels give -200, placing label 11 at 900.
        xInit = xOri + interval;
        //x轴最大左移的值
        maxXInit = xInit;
        //x轴最大右移的值
        minXInit = width - interval * xValue.size();

        if (value.size() != 0) {
            List<String> key = new ArrayList<>(value.keySet());
            //最右侧的值始终在x轴最右侧
            // The right-most labelled key counts, whatever the map's order, and xInit stays within
            // the scroll range (at maxXInit when the chart fits).
            int last = -1;
            for (String k : key) {
                last = Math.max(last, xValue.indexOf(k));
            }
            // Continuing that example, a last reading at index 11 gives 1000 - 1100 = -100, inside
            // [-200, 100], so that reading lands exactly on the right edge at -100 + 1100.
            xInit = Math.min(maxXInit, Math.max(minXInit, width - last * interval));
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the line layer is composited over the axes and labels already
        // painted.
        canvas.drawColor(bgcolor);
        //画x,y轴
        drawXY(canvas);
        //画折线
        drawBrokenLine(canvas);

    }

    private void drawXY(Canvas canvas) {

        // Shifted half a line width left so the axis's right edge meets xOri.
        canvas.drawLine(xOri - xylinewidth / 2, 0, xOri - xylinewidth / 2, yOri, xyPaint);

        // Integer spacing of y labels up from yOri: label i sits at yOri - yinterval * i, e.g. 468
        // / 4 = 117 for five labels.
        int yinterval = yOri / (yValue.size() - 1);

        for (int i = 0; i < yValue.size(); i++) {
            // Label 0 gets no dotted line because the x axis is drawn there; the others run to
            // just past the last x label, so they scroll with xInit.
            if (i != 0) {
                canvas.drawLine(xOri + xylinewidth, yOri - yinterval * i + xylinewidth / 2, xInit + interval * xValue.size(), yOri - yinterval * i + xylinewidth / 2, dottedLinePaint);
            }

            xyTextPaint.setColor(xytextcolor);
            String text = yValue.get(i) + "";
            Rect rect = getTextBounds(text, xyTextPaint);
            // Baselines are adjusted so the bottom label sits on its line, the top label drops by
            // its own height to stay inside the view, and the middle ones are centred by half a
            // height.
            if (i == 0) {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - yinterval * i, xyTextPaint);
            } else if (i == yValue.size() - 1) {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - yinterval * i + rect.height(), xyTextPaint);
            } else {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - yinterval * i + rect.height() / 2, xyTextPaint);
            }
        }

        // The x axis ends one interval past the last label, so its length follows scrolling.
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(), yOri + xylinewidth / 2, xyPaint);

        for (int i = 0; i < xValue.size(); i++) {

            float x = xInit + interval * i;
            // Labels scrolled left of the y axis get no grid line or text.
            if (x < xOri) {
                continue;
            }

            canvas.drawLine(x, 0, x, yOri, dottedLinePaint);
            String text = xValue.get(i);
            Rect rect = getTextBounds(text, xyTextPaint);
            // Centred on its grid line, with the baseline one text height plus 5dp below the axis.
            canvas.drawText(text, 0, text.length(), x - rect.width() / 2, yOri + xylinewidth + dpToPx(5) + rect.height(), xyTextPaint);
        }


    }

    private void drawBrokenLine(Canvas canvas) {
        // Drawing into an offscreen layer lets the CLEAR pass below erase only chart content and
        // not the y labels already on the canvas.
        int savecount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        if (key.size() != 0) {

            linePaint.setColor(linecolor);
            linePaint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            // m counts the readings met so far; the first one starts the path. When the previous
            // label has no reading, the run so far is stroked and a new run starts, and the last
            // run is stroked after the loop.
            int m = 0;
            for (int i = 0; i < xValue.size(); i++) {
                if (value.containsKey(xValue.get(i))) {
                    float x = xInit + interval * i;
                    // Maps a reading to a pixel row: yOri - yOri * (v - first y label) / (last y
                    // label - first y label). For example, with yOri 400, labels 0 to 100 and v
                    // 25, the row is 300. The reading is looked up by x label, whatever the key
                    // order.
                    float y = Float.valueOf("" + (yOri - yOri * (value.get(xValue.get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));

                    if (m == 0) {
                        path.moveTo(x, y);
                    } else {
                        // m > 0 means an earlier reading exists, so i is at least 1 and i - 1 is a
                        // valid index.
                        int n = i - 1;
                        if (value.containsKey(xValue.get(n))) {
                            path.lineTo(x, y);
                        } else {
                            canvas.drawPath(path, linePaint);
                            path.moveTo(x, y);
                        }
                    }
                    m++;
                }
            }
            canvas.drawPath(path, linePaint);
        }

        drawPonit(canvas);
        //绘制点击显示的框
        drawBox(canvas);
        // Erases the full-height strip from 0 to xOri in the layer, hiding any line, dots or box
        // scrolled behind the y axis. The xfermode is then cleared so later fills draw normally.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);

        // Composites the layer onto the canvas.
        canvas.restoreToCount(savecount);
    }

    private void drawPonit(Canvas canvas) {
        if ( key.size() != 0) {
            linePaint.setColor(linecolor);
            linePaint.setStyle(Paint.Style.FILL);
            int m = 0;
            for (int i = 0; i < xValue.size(); i++) {
                if (value.containsKey(xValue.get(i))) {
                    float x = xInit + interval * i;
                    float y = Float.valueOf("" + (yOri - yOri * (value.get(xValue.get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));

                    // A dot marks only points with no neighbouring reading, since connected points
                    // are already visible on the line. A lone label has no neighbour to read.
                    if (i == 0) {
                        int n = i + 1;
                        if (n == xValue.size() || !value.containsKey(xValue.get(n))) {
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    } else if (i == xValue.size() - 1) {
                        int n = i - 1;

                        if (!value.containsKey(xValue.get(n))) {
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    } else {
                        int n = i - 1;
                        int o = i + 1;
                        if (!value.containsKey(xValue.get(n)) && !value.containsKey(xValue.get(o))) {
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    }
                    m++;
                }

            }
        }

    }

    private void drawBox(Canvas canvas) {
        // Drawn only after a tap has selected a reading.
        if (!isShow || key.size() == 0) {
            return;
        }

        int m = 0, o = dpToPx(7);
        for (int i = 0; i < xValue.size(); i++) {
            if (value.containsKey(xValue.get(i))) {
                float x = xInit + interval * i;
                // The box is centred 7dp below the point.
                float y = Float.valueOf("" + (yOri - yOri * (value.get(xValue.get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));
                if (selectIndex == i) {
                    drawFloatTextBox(canvas, x, y + o, xValue.get(i) + "", String.valueOf(value.get(xValue.get(i))));
                }
                m++;
            }
        }

    }

    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, String value) {
        boxPaint.setColor(Color.parseColor("#bbffffff"));

        // Width is 90% of two intervals and height 80% of one integer y spacing, e.g. interval 100
        // and spacing 117 give 180 by 93.6.
        float w = interval * 2 * 0.9f;
        float h = yOri / (yValue.size() - 1) * 0.8f;

        float left = x - w / 2;
        float top = y - h / 2;
        float right = x + w / 2;
        float bottom = y + h / 2;
        canvas.drawRect(left, top, right, bottom, boxPaint);

        boxPaint.setTextSize(spToPx(14));
        // Text is placed in units of a 14sp "0". The time goes on row two, and the dot and "value
        // unit" on row three, with the value's baseline half a row lower so it sits level with the
        // dot.
        Rect rect = getTextBounds("0", boxPaint);

        boxPaint.setColor(Color.BLACK);
        canvas.drawText(time, left + rect.width() * 2 - dpToPx(3), top + rect.height() * 2, boxPaint);

        boxPaint.setColor(linecolor);
        canvas.drawCircle(left + rect.width() * 2, top + rect.height() * 3, dpToPx(3), boxPaint);
        boxPaint.setColor(Color.BLACK);
        canvas.drawText(value + " " + unit, left + rect.width() * 2+dpToPx(8), top + rect.height() * 3 + rect.height() / 2, boxPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScrolling){
            return super.onTouchEvent(event);
        }
        // Stops a scrolling parent from taking horizontal drags; it is released again on up or
        // cancel.
        getParent().requestDisallowInterceptTouchEvent(true);
        obtainVelocityTracker(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                clickStartX = startX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging works only when the labels are wider than the space right of the axis.
                // xInit is clamped to [minXInit, maxXInit].
                if (interval * xValue.size() > width - xOri) {
                    float dx = event.getX() - startX;
                    startX = event.getX();
                    if (xInit + dx < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + dx > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + dx;
                    }
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the touch-down point counts as a tap.
                if (Math.abs(event.getX() -clickStartX) < 5) {
                    clickAction(event);
                }
                // A fling starts after every release, taps included; with zero velocity it moves
                // by 0.
                scrollAfterActionUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            default:
                break;

        }

        return true;


    }

    private void scrollAfterActionUp() {

        if (!isScroll) {
            return;
        }
        final float velocity = getVelocity();

        // At a speed of 400000 or more the fling covers the whole scroll range; otherwise it
        // covers a proportional share, and the duration follows the same share of 40000 ms. For
        // example, a range of 1200 and a velocity of 2000 give 6 px over 200 ms.
        float dx = maxXInit - minXInit;
        if (Math.abs(velocity) < 400000) {
            dx = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, dx);
        valueAnimator.setDuration((long) (dx / (maxXInit - minXInit) * 40000));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is cumulative, so only its increase since the last frame is
                // applied. Negative velocity moves xInit left toward minXInit, positive moves it
                // right toward maxXInit, and both stop at the limit.
                float value = (float) animation.getAnimatedValue() - lastValue;
                lastValue += value;
                if (velocity < 0 && xInit > minXInit) {

                    if (xInit - value <= minXInit) {
                        xInit = minXInit;
                    } else {
                        xInit = xInit - value;
                    }
                } else if (velocity > 0 && xInit < maxXInit) {
                    if (xInit + value >= maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + value;
                    }
                }
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set on start and cleared on end or cancel, so onTouchEvent ignores gestures in
                // between.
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
        valueAnimator.start();
    }

    private float getVelocity() {
        if (velocityTracker != null) {
            // Velocity in pixels per 500 ms, the unit the 400000 threshold is compared against.
            velocityTracker.computeCurrentVelocity(500);
            return velocityTracker.getXVelocity();
        }
        return 0;
    }

    private void obtainVelocityTracker(MotionEvent event) {
        // With scrolling off no tracker is made, so getVelocity returns 0.
        if (!isScroll) {
            return;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            // Nulled after recycling so the next gesture obtains a fresh tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickAction(MotionEvent event) {
        float x = event.getX();
        for (int i = 0; i < xValue.size(); i++) {
            if (value.containsKey(xValue.get(i))) {
                float xXi = xInit + interval * i;
                // Each label with a reading has a hit zone of half an interval on either side, and
                // the first match wins. Tapping the selected reading again hides its box.
                if (x >= xXi - interval / 2 && x <= xXi + interval / 2) {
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
     * Lists are stored by reference and minXInit is recomputed from the current width. xInit, xOri
     * and yOri are recalculated only in onLayout, and the origins only when bounds change.
     */
    public void setValue(List<String> xValue, List<Integer> yValue, Map<String, Double> value,String unit) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.value = value;
        this.unit = unit;
        minXInit = width - interval * xValue.size();
        List<String> key = new ArrayList<>(value.keySet());
        this.key = key;
        invalidate();
    }

    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private int dpToPx(int dp) {
        float v = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: at density 2.75, 3dp gives 8.25 + 0.5, which truncates to 8.
        return (int) (dp * v + (dp >= 0 ? 0.5f : -0.5f));
    }

    private int spToPx(int sp) {
        // Uses scaledDensity, so text size follows the user's font scale.
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + (sp >= 0 ? 0.5f : -0.5f));
    }
}
