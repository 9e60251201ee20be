/*
 * Draws a line chart on a Canvas that can be scrolled sideways. setValue supplies the x labels,
 * the y ticks, and a map from x label to value. onLayout works out the origin (xOri, yOri) from
 * the text sizes. onDraw paints the background, the axes with grid lines and labels, the data
 * line, dots for isolated points and an optional value box. Every horizontal position comes from
 * xInit, which is shared state. Dragging moves xInit and so does the animation after the finger
 * lifts, both clamped to minXInit and maxXInit. A short press and release toggles the selected
 * point.
 */
package com.valbenia.smartpro.device.wifi.itc308.view;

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

/**
 * 描述 : 折线图
 */
public class Itc308TrendView extends View {
    private Paint xyPaint; // 坐标线的画笔
    private Paint xyTextPaint; // 坐标文字的画笔
    private Paint linePaint; // 折线的画笔
    private Paint dottedLinePaint; // 虚线的画笔
    private Paint boxPaint; // 弹出的框的画笔

    private int bgcolor = 0xfff5f5f5; // 背景颜色
    private int xylinecolor = 0xffff7421; // 坐标线颜色
    private int xylinewidth = dpToPx(1); // 坐标线宽度
    private int xytextcolor = 0xff000000; // 坐标文本颜色
    private int xytextsize = spToPx(12); // 坐标文本大小
    private int linecolor = 0xffed780e; // 折线颜色
    private int linewidth = dpToPx(3); // 折线宽度
    private int dottedlinecolor = 0x33ff7421; // 虚线颜色
    private int dottedlinewidth = dpToPx(2); // 虚线宽度
    /**
     * Horizontal distance in pixels between neighbouring x labels. It also sets the tap hit width
     * and the width of the value box.
     */
    private int interval = dpToPx(50);//横向间隔

    private int width;
    private int height;
    private int xOri; // 原点x坐标
    private int yOri; // 原点y坐标
    private float clickStartX; // 点击触摸开始的x坐标
    private float xInit; // 第一个点的x坐标，默认原点x坐标加上一个间隔值
    /**
     * maxXInit and minXInit are the bounds that dragging and the fling animation clamp xInit to.
     */
    private float maxXInit; // 原始状态下第一个点的x坐标，默认原点x坐标加上一个间隔值
    private float minXInit; // 最后一个点的x坐标，全部数据都往左平移（横向滑动使用）
    private float startX; // 开始滑动的x坐标
    private Rect xValueRect; // x轴坐标文字中最宽的尺寸
    private List<String> xValue = new ArrayList<>(); // x轴坐标的值
    private List<Integer> yValue = new ArrayList<>(); // y轴坐标的值
    /**
     * A label in xValue with no entry here is a gap: the line breaks there and no value can be
     * selected.
     */
    private Map<String, Double> value = new HashMap<>(); // 折线点的值，x坐标对应的y坐标
    /**
     * Only its size is read, as a test for whether there is any data to draw.
     */
    private List<String> key = new ArrayList<>(); // 折线点的时间key
    private boolean isScroll = true; // 是否允许横向滑动
    private VelocityTracker velocityTracker; // 获取滑动速度
    private String unit = ""; // y轴的单位

    /**
     * Set and cleared by the fling animator's listener; onTouchEvent ignores input while it is
     * true.
     */
    private boolean isScrolling = false; // 是否正在惯性滑动
    /**
     * Index into xValue of the point whose box is shown, or -1 when none is selected.
     */
    private int selectIndex = -1; // 点击的x轴的下标
    private boolean isShow = false; // 是否展开点击后的数值和单位框

    public Itc308TrendView(Context context) {
        this(context, null);
    }

    public Itc308TrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Itc308TrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    /**
     * 初始化画笔
     */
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
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 初始化坐标位置
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();
            height = getHeight();

            Rect yValueRect = getTextBounds("000", xyTextPaint); // y轴最长字符的三个位数
            for (int i = 0; i < yValue.size(); i++) {
                Rect rect = getTextBounds("" + yValue.get(i), xyTextPaint);
                if (rect.width() > yValueRect.width()) {
                    yValueRect = rect;
                }
            }

            int dp2 = dpToPx(2);
            int dp3 = dpToPx(3);

            // Leaves room left of the y axis for the widest y label (at least as wide as "000"),
            // two 2dp gaps and the axis width.
            xOri = (int) (yValueRect.width() + (float) dp2 + (float) dp2 + xylinewidth);

            xValueRect = getTextBounds("000", xyTextPaint); // x轴最长字符的三个位数
            float xValueHeight = xValueRect.height(); // x轴文字的最大高度
            for (int i = 0; i < xValue.size(); i++) {
                Rect rect = getTextBounds("" + xValue.get(i), xyTextPaint);
                if (rect.height() > xValueHeight) {
                    xValueHeight = rect.height();
                }
                if (rect.width() > xValueRect.width()) {
                    xValueRect = rect;
                }
            }
            // Reserves space below the x axis for the tallest x label plus a 2dp and a 3dp gap.
            yOri = (int) (this.height - dp2 - xValueHeight - dp3 - xylinewidth);
        }

        super.onLayout(changed, left, top, right, bottom);

        // Runs on every layout pass, not only when changed is true, so any relayout scrolls the
        // chart back to its start.
        xInit = xOri + interval;
        maxXInit = xInit;
        // Placing xInit here puts the last point one interval left of the right edge. Example:
        // width 1000, interval 150, 10 labels gives minXInit = -500, and the last point at -500 +
        // 9*150 = 850.
        minXInit = width - interval * xValue.size();

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgcolor);
        drawXY(canvas);
        drawBrokenLine(canvas);
    }

    /**
     * 绘画坐标
     *
     * @param canvas
     */
    private void drawXY(Canvas canvas) {
        // y轴
        canvas.drawLine(xOri - xylinewidth / 2, 0, xOri - xylinewidth / 2, yOri, xyPaint);

        // Integer spacing between y ticks; at least two ticks are needed, since one tick divides
        // by zero. Example: yOri 600 with 5 ticks gives space 150, so tick i sits at 600 - 150i
        // and the top tick at 0.
        int space = (yOri - 0) / (yValue.size() - 1); // y轴坐标间隔
        for (int i = 0; i < yValue.size(); i++) {
            // y轴虚线
            if (i != 0) {
                // Tick 0 is skipped because the x axis itself is drawn on that row.
                canvas.drawLine(xOri + xylinewidth, yOri - space * i + xylinewidth / 2, xInit + interval * xValue.size(), yOri - space * i + xylinewidth / 2, dottedLinePaint);
            }

            // y轴坐标
            xyTextPaint.setColor(xytextcolor);
            String text = "" + yValue.get(i);
            Rect rect = getTextBounds(text, xyTextPaint);
            // The bottom label's baseline sits on yOri, the top label is moved down by its height
            // so it stays inside the view, and middle labels are centred on their tick.
            if (i == 0) {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - space * i, xyTextPaint);
            } else if (i == yValue.size() - 1) {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - space * i + rect.height(), xyTextPaint);
            } else {
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - rect.width(), yOri - space * i + rect.height() / 2, xyTextPaint);
            }
        }
        // x轴
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(), yOri + xylinewidth / 2, xyPaint);

        for (int i = 0; i < xValue.size(); i++) {
            // x轴虚线
            float x = xInit + interval * i;
            // Points scrolled left of the y axis get neither a grid line nor a label.
            if (x >= xOri) {
                canvas.drawLine(x, 0, x, yOri, dottedLinePaint);
            }

            // x轴坐标
            String text = xValue.get(i);
            Rect rect = getTextBounds(text, xyTextPaint);
            if (x >= xOri) {
                canvas.drawText(text, 0, text.length(), x - rect.width() / 2, yOri + xylinewidth + dpToPx(5) + rect.height(), xyTextPaint);
            }
        }
    }

    /**
     * 绘画数据折线
     *
     * @param canvas
     */
    private void drawBrokenLine(Canvas canvas) {
        // The line, dots and box are drawn into an offscreen layer. The CLEAR rectangle at the end
        // then erases only this layer's pixels left of xOri, leaving the y labels drawn earlier on
        // the canvas below.
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        if (key.size() != 0) {
            linePaint.setColor(linecolor);
            linePaint.setStyle(Paint.Style.STROKE);
            Path linePath = new Path(); // 获取线段路径组成拆线图
            int n = 0; // 有数据点的关联x坐标和y坐标下标
            for (int i = 0; i < xValue.size(); i++) {
                if (value.containsKey(xValue.get(i))) {
                    float x = xInit + interval * i;
                    // Maps the value linearly so the first tick lands on yOri and the last tick on
                    // 0. Example: ticks 0..100, yOri 600 and value 25 give 600 - 600*25/100 = 450.
                    float y = Float.valueOf("" + (yOri - (double) yOri
                            * (value.get(xValue.get(i)) - yValue.get(0))
                            / (yValue.get(yValue.size() - 1) - yValue.get(0))));
                    // n counts the points with data seen so far, so i is at least 1 in the else
                    // branch and i - 1 is a valid index.
                    if (n == 0) {
                        linePath.moveTo(x, y);
                    } else {
                        if (value.containsKey(xValue.get(i - 1))) {
                            linePath.lineTo(x, y);
                        } else {
                            // The previous label had no value, so the path is drawn so far and a
                            // new sub-path starts with moveTo, leaving a gap in the line.
                            canvas.drawPath(linePath, linePaint);
                            linePath.moveTo(x, y);
                        }
                    }
                    n++;
                }
            }
            canvas.drawPath(linePath, linePaint);
        }
        // Dots and the box are drawn inside the layer, so the clear below also hides any part of
        // them scrolled past the y axis.
        drawPonit(canvas);

        drawBox(canvas);
        // 清除y轴左侧区域，避免滑动时折线覆盖坐标文字
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);

        canvas.restoreToCount(sc);
    }

    /**
     * 绘制折线的点
     *
     * @param canvas
     */
    private void drawPonit(Canvas canvas) {
        if (key.size() != 0) {
            linePaint.setColor(linecolor);
            linePaint.setStyle(Paint.Style.FILL);
            int n = 0; // 有数据点的关联x坐标和y坐标下标
            for (int i = 0; i < xValue.size(); i++) {
                if (value.containsKey(xValue.get(i))) {
                    float x = xInit + interval * i;
                    float y = Float.valueOf("" + (yOri - (double) yOri
                            * (value.get(xValue.get(i)) - yValue.get(0))
                            / (yValue.get(yValue.size() - 1) - yValue.get(0))));
                    // Dots are drawn only for isolated points, because points with a neighbour
                    // already show as part of a line. A lone label has no neighbour to read.
                    if (i == 0) {
                        // With a single label, its lone point gets a dot as well.
                        if (i == xValue.size() - 1 || !value.containsKey(xValue.get(i + 1))) {
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    } else if (i == xValue.size() - 1) {
                        if (!value.containsKey(xValue.get(i - 1))) {
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    } else {
                        if (!value.containsKey(xValue.get(i - 1)) && !value.containsKey(xValue.get(i + 1))) {
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    }
                    n++;
                }
            }
        }
    }

    /**
     * 绘制选择后的数值和单位框
     *
     * @param canvas
     */
    private void drawBox(Canvas canvas) {
        if(isShow){
            if (key.size() != 0) {
                float r = dpToPx(7);
                int n = 0; // 有数据点的关联x坐标和y坐标下标
                for (int i = 0; i < xValue.size(); i++) {
                    if (value.containsKey(xValue.get(i))) {
                        float x = xInit + interval * i;
                        float y = Float.valueOf("" + (yOri - (double) yOri
                                * (value.get(xValue.get(i)) - yValue.get(0))
                                / (yValue.get(yValue.size() - 1) - yValue.get(0))));
                        // The box is drawn only for the selected index and only while isShow is
                        // set; it is centred r (7dp) below the point.
                        if (selectIndex == i) {
                            drawFloatTextBox(canvas, x, y + r, xValue.get(i) + "", value.get(xValue.get(i)) + "");
                        }
                        n++;
                    }
                }
            }
        }
    }

    /**
     * 绘画出点击的数值和单位框
     *
     * @param canvas
     * @param x
     * @param y
     * @param time
     * @param value
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, String value) {
        boxPaint.setColor(Color.parseColor("#bbffffff"));
        // The box is 1.6 intervals wide and 0.8 of the y tick spacing high; the spacing is divided
        // as integers first. Example: interval 150 gives w = 240.
        float w = interval * 2 * 0.8f;
        float h = (yOri - 0) / (yValue.size() - 1) * 0.8f;
        canvas.drawRect(x - w / 2, y - h / 2, x + w / 2, y + h / 2, boxPaint);
        boxPaint.setTextSize(spToPx(14));
        // The width and height of a "0" at 14sp act as the layout unit. The time goes on the
        // second text row, and the dot and "value unit" go on the third.
        Rect rect = getTextBounds("0", boxPaint);
        boxPaint.setColor(Color.BLACK);
        canvas.drawText(time, x - w / 2 + rect.width() * 2 - dpToPx(3), y - h / 2 + rect.height() * 2, boxPaint);

        boxPaint.setColor(linecolor);
        canvas.drawCircle(x - w / 2 + rect.width() * 2, y - h / 2 + rect.height() * 3, dpToPx(3), boxPaint);

        boxPaint.setColor(Color.BLACK);
        canvas.drawText(value + " " + unit, x - w / 2 + rect.width() * 2 + dpToPx(8), y - h / 2 + rect.height() * 3 + rect.height() / 2, boxPaint);
    }

    /**
     * 监听触摸事件，处理数据，点击选择和滑动折线图
     * @param event event
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a fling, events fall through to View's default handling, so no drag or tap is
        // seen.
        if (isScrolling) {
            // 如果正在惯性滑动，则关闭触摸事件
            return super.onTouchEvent(event);
        }

        // Stops parents such as scroll containers from taking over horizontal drags; it is
        // released again on up or cancel.
        getParent().requestDisallowInterceptTouchEvent(true);

        obtainVelocityTracker(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = clickStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging happens only when the points span more than the plot width right of the
                // y axis.
                if (interval * xValue.size() > width - xOri) {
                    // 只允许数据长度大于绘图区域的情况下才允许左右滑动
                    float nx = event.getX() - startX;
                    startX = event.getX();
                    // Each move shifts xInit by the distance since the last event, clamped to
                    // [minXInit, maxXInit].
                    if (xInit + nx < minXInit) {
                        // 左侧滑动到头后就不能继续滑动了
                        xInit = minXInit;
                    } else if (xInit + nx > maxXInit) {
                        // 右侧滑动到头后就不能继续滑动了
                        xInit = maxXInit;
                    } else {
                        xInit += nx;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the press counts as a tap; the fling below still runs,
                // with a small or zero velocity.
                if (Math.abs(event.getX() - clickStartX) < 5) {
                    clickAction(event);
                }

                // 满足条件后继续惯性滑动
                scrollAfterActionUp();

                // The tracker is recycled only after scrollAfterActionUp, because getVelocity
                // reads it; recycling first would give velocity 0.
                getParent().requestDisallowInterceptTouchEvent(false);
                // 释放资源
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // 释放资源
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 手指抬起后根据不同情况继续滑动
     */
    private void scrollAfterActionUp() {
        if (!isScroll) {
            return;
        }
        final float velocity = getVelocity();
        // This is a distance in pixels. It is the whole scroll range when
        // |velocity| ≥ 400000 px per 500 ms, otherwise proportional to the speed.
        float distance = maxXInit - minXInit;
        if (Math.abs(velocity) < 400000) { // 速度较小时按比例缩短惯性滑动的距离
            distance = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, distance);
        // Duration is the distance's share of the scroll range times 40000 ms. Example: velocity
        // 100000 gives a quarter of the range over 10 s.
        animator.setDuration((long) (distance / (maxXInit - minXInit) * 40000));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // The animator reports a running total from 0 to distance, so only the change
                // since the last frame is applied to xInit.
                float delta = animatedValue - lastValue;
                lastValue = animatedValue;
                // Negative velocity (finger moving left) lowers xInit toward minXInit, and
                // positive velocity raises it toward maxXInit. Once clamped, xInit stops moving,
                // but isScrolling stays true until the animation ends.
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

    /**
     * 获取滑动速度
     *
     * @return float
     */
    private float getVelocity() {
        float velocity = 0;
        // The tracker is null when isScroll is false or after recycling, and the velocity is then
        // 0.
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(500);//速率的单位为像素/500毫秒
            velocity = velocityTracker.getXVelocity();
        }
        return velocity;
    }

    /**
     * 记录触摸事件，用于计算滑动速度
     *
     * @param event event
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (!isScroll) {
            return;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 滑动松开手指后释放资源
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 点击事件
     *
     * @param event event
     */
    private void clickAction(MotionEvent event) {
        float x = event.getX();
        for (int i = 0; i < xValue.size(); i++) {
            if (value.containsKey(xValue.get(i))) {
                float showx = xInit + interval * i;
                // The hit window is half an interval either side of each point that has data, and
                // the first match wins. Tapping the selected point again hides the box, and
                // tapping a gap changes nothing.
                if (x >= (showx - interval / 2) && x <= (showx + interval / 2)) {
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
     * Stores the caller's lists and map as given. selectIndex is kept, and xOri, yOri and xInit
     * change only on the next layout.
     */
    public void setValue(List<String> xValue, List<Integer> yValue, Map<String, Double> value, String unit) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.value = value;
        this.unit = unit;
        // Uses the width from the last layout, which is 0 before the first layout.
        minXInit = width - interval * xValue.size();

        key = new ArrayList<>(value.keySet());
        invalidate();
    }

    /**
     * 获取文本的宽高
     *
     * @param text  text
     * @param paint paint
     * @return Rect
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * dp和像素转换
     */
    private int dpToPx(int dp) {
        // Rounds half away from zero. Example: density 2.75 and 3dp give 8.25 + 0.5 = 8.75, which
        // becomes 8. The fields call this during construction, after the View constructor has set
        // the context.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * sp和像素转换
     */
    private int spToPx(int sp) {
        return (int) (sp * getContext().getResources().getDisplayMetrics().scaledDensity + (sp >= 0 ? 1 : -1) * 0.5f);
    }
}
