/*
 * Renders a day-long temperature history as a horizontally scrollable chart with smoothed curves,
 * optional high/low limit lines and a tap-to-show value box. setValue builds the 288 five-minute
 * time labels, the temperature axis labels, the limit values and one sorted
 * timestamp-to-temperature map per series, then invalidates. onLayout measures those labels to
 * place the axes and resets the scroll offset. Each draw step maps a sample to x from its time
 * relative to begin plus the shared scroll offset xInit, and to y linearly between the first and
 * last axis labels. Drags and flings change xInit within a clamped range, and a tap near a sample
 * toggles its value box when a single series is shown.
 */
package com.valbenia.smartpro.bluetooth.bbq.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.wifi.bbq.bean.HistoryBean;
import com.valbenia.smartpro.wifi.bbq.view.ControlPoint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * A number of 0 draws every series with no legend, limit lines or selection; a positive number
 * draws only that 1-based series and enables those extras.
 */
public class BlueToothTrendView extends View {

    private Paint xyPaint, xyTextPaint, maxPaint, minPaint, linePaint, selectPaint, selectTextPaint, bgPaint;
    /**
     * startY is the top of the plot area and is set in every drawHead; xOri is the x of the
     * vertical axis and yOri the y of the horizontal axis, both measured in onLayout; highTemp and
     * lowTemp are limits in tenths of a degree.
     */
    private int width, height, startY, xOri, yOri, highTemp, lowTemp;
    private int bgcolor = 0xFFF7F7F7;// 背景色
    private int xylinecolor = 0xFFE6E6E6;// 坐标线颜色
    private int xylinewidth = dpToPx(1);// 坐标线线宽
    private int xytextcolor = 0xFF9E9E9F;// 坐标值颜色
    private int xytextsize = spToPx(12);// 坐标值字体大小
    private int maxlinecolor = 0xFFFFDED1;// 最高温度线颜色
    private int maxlinewidth = dpToPx(1);// 最高温度线线宽
    private int minlinecolor = 0xFFD1EAFF;// 最小温度线颜色
    private int minlinewidth = dpToPx(1);// 最小温度线线宽
    private int selectlinewidth = dpToPx(2);// 选中线的宽度
    /**
     * Horizontal pixels that stand for five minutes of time: samples sit at (timestamp - begin) /
     * 300000 ms * interval, and one time label is drawn per interval.
     */
    private int interval = dpToPx(60);// 坐标轴间距
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * One map per series from timestamp to temperature in degrees (raw value / 10); TreeMap keeps
     * timestamps ascending, so keys holds each map's timestamps in the same order and index i in
     * keys matches the i-th entry of its map.
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<>();
    private List<List<Long>> keys = new ArrayList<>();//时间戳列表
    /**
     * Temperatures at which drawMaxMin draws the upper and lower lines, in the same units as the y
     * labels.
     */
    private double max, min;
    /**
     * xInit is the x of the first time label and the origin for sample positions; drags and flings
     * keep it between minXInit (the last label slot ends at the right edge) and maxXInit (the
     * first label sits one interval right of the axis).
     */
    private float xInit, minXInit, maxXInit;
    /**
     * startX is the previous move position used for drag deltas; clickStartX stays at the down
     * position so ACTION_UP can tell a tap from a drag.
     */
    private float startX, clickStartX;
    /**
     * 0 selects all series; otherwise a 1-based series index, so the code reads index number - 1.
     */
    private int number;
    private boolean isScroll = true;
    private String unit = "";
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    /**
     * Timestamp in milliseconds that maps to the first time label; 0 skips the initial scroll in
     * onDraw.
     */
    private long begin;
    private List<PointF> dataPoints = new ArrayList<>();
    private List<ControlPoint> controlPoints = new ArrayList<>();
    private PaintFlagsDrawFilter paintFlagsDrawFilter;// 消除毛边效果
    /**
     * True while a fling animation runs; onTouchEvent then hands events to the superclass instead
     * of dragging or tapping.
     */
    private boolean isScrolling = false;
    /**
     * Index of the tapped sample in the shown series, or -1; the box is drawn only while isShow is
     * true.
     */
    private int selectIndex = -1;
    private boolean isShow = false;
    /**
     * Pixel height from the lowest to the highest y label, recomputed in each drawXY and used by
     * every value-to-y mapping.
     */
    private int yLength;
    private Rect xValueRect;
    private boolean timeMode = false;
    /**
     * Set by onLayout so the next onDraw scrolls once toward the current time.
     */
    private boolean isFirst;
    /**
     * Whether the high/low limits widen the axis range and the limit lines are drawn.
     */
    private boolean isHaveHigh;
    /**
     * Color strings for Color.parseColor, indexed by series; an entry is needed for each series
     * drawn.
     */
    private String[] colors;

    /**
     * Field initializers such as the dpToPx sizes and the decoded selection bitmap run after
     * super(...), so getContext() and getResources() are already available to them; every
     * constructor ends here, so all paints exist before any draw.
     */
    public BlueToothTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }


    public BlueToothTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlueToothTrendView(Context context) {
        this(context, null);
    }


    /**
     * The same paint objects are reused for differently colored parts, which is why drawXY and
     * drawFloatTextBox set colors and styles right before each use.
     */
    private void initPaint() {
        // 横纵坐标轴画笔
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        // 横纵坐标值画笔
        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.FILL);

        //最高温度画笔
        maxPaint = new Paint();
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(maxlinewidth);
        maxPaint.setStrokeCap(Paint.Cap.ROUND);
        maxPaint.setColor(maxlinecolor);

        //最小温度画笔
        minPaint = new Paint();
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(minlinewidth);
        minPaint.setStrokeCap(Paint.Cap.ROUND);
        minPaint.setColor(minlinecolor);

        //曲线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(maxlinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);

        //选中背景
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.WHITE);

        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(0xFF000000);
        selectTextPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }


    /**
     * Axis positions depend on label sizes, so they are recomputed only when the bounds change;
     * the scroll offset and its limits are reset on every layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();
            height = getHeight();

            // The width of "000" is the floor, so short labels still leave room; the raw y values
            // are measured, not the Celsius text drawn later.
            float maxWidth = getTextBounds("000", xyTextPaint).width();

            //判断x轴的长度
            for (int i = 0; i < yValue.size(); i++) {
                float curWidth = getTextBounds(yValue.get(i) + "", xyTextPaint).width();
                if (curWidth > maxWidth) {
                    maxWidth = curWidth;
                }
            }
            int paddingLeft = dpToPx(2);
            int paddingRight = dpToPx(2);
            // Example at density 2 with labels 32 px wide: xOri = 4 + 32 + 4 + 2 = 42.
            xOri = (int) (paddingLeft + maxWidth + paddingRight + xylinewidth);

            xValueRect = getTextBounds("000", xyTextPaint);

            float maxHeight = xValueRect.height();

            //判断y轴的高度
            for (int i = 0; i < xValue.size(); i++) {
                Rect rect = getTextBounds(xValue.get(i) + "", xyTextPaint);
                if (rect.height() > maxHeight) {
                    maxHeight = rect.height();
                }
                if (rect.width() > xValueRect.width()) {
                    xValueRect = rect;
                }
            }
            int paddingBottom = dpToPx(2);
            int paddingTop = dpToPx(3);
            // Leaves room below the axis for the tallest time label, 5dp of padding and the axis
            // line.
            yOri = (int) (height - paddingBottom - maxHeight - paddingTop - xylinewidth);

        }
        // The first label sits one interval right of the axis, which is also the rightmost scroll
        // limit.
        xInit = interval + xOri;
        maxXInit = xInit;
        // The end of the last label slot lands on the right edge; with 288 labels this is far
        // negative, so nearly the whole day is reachable by scrolling left.
        minXInit = width - interval * xValue.size();
        isFirst = true;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawHead must run first because it sets startY, which drawXY needs for the plot top and
        // yLength.
        drawHead(canvas);
        drawXY(canvas);

        // Limit lines appear only for a single series.
        if (number != 0) {
            drawMaxMin(canvas);
        }
        drawBrokenLine(canvas);
        if (begin != 0) {
            if (isFirst) {
                isFirst = false;
                long l = System.currentTimeMillis() - begin;
                // One hour after begin is 3600000 / 300000 = 12 intervals, so xInit moves 12
                // intervals left and 2 back, placing the current time three intervals right of the
                // axis before clamping; the invalidate gives a second draw at the new offset.
                xInit = xInit - Float.valueOf("" + l / 300000.0 * interval) + interval * 2;
                if (xInit < minXInit) {
                    xInit = minXInit;
                } else if (xInit > maxXInit) {
                    xInit = maxXInit;
                }
                invalidate();
            }
        }
    }

    /**
     * 绘制头部
     *
     * @param canvas
     */
    private void drawHead(Canvas canvas) {
        // The legend text height serves both as the text baseline and, halved, as the y of the
        // colored sample strokes.
        Rect rectMaxTempTextBounds = getTextBounds("Highest", xyTextPaint);
        if (number != 0) {
            //绘制最高温度选项
            canvas.drawLine(xOri - dpToPx(20), rectMaxTempTextBounds.height() / 2, xOri, rectMaxTempTextBounds.height() / 2, maxPaint);//最高温度图标
            canvas.drawText("Highest", xOri + dpToPx(10), rectMaxTempTextBounds.height(), xyTextPaint);

            //绘制最低温度选项
            canvas.drawLine(xOri + dpToPx(60) + rectMaxTempTextBounds.width(), rectMaxTempTextBounds.height() / 2, xOri + dpToPx(80) + rectMaxTempTextBounds.width(), rectMaxTempTextBounds.height() / 2, minPaint);//最低温度图标
            canvas.drawText("Lowest", xOri + dpToPx(90) + rectMaxTempTextBounds.width(), rectMaxTempTextBounds.height(), xyTextPaint);
        }

        Rect unitTextBounds = getTextBounds("Unit:" + unit, xyTextPaint);
        canvas.drawText("Unit:" + unit, width - unitTextBounds.width() - dpToPx(20), unitTextBounds.height(), xyTextPaint);//单位

        // The plot area starts 20dp below the unit label; drawXY and the selection guide line read
        // this value.
        startY = unitTextBounds.height() + dpToPx(20);
    }

    private void drawXY(Canvas canvas) {
        // 绘制纵坐标轴
        canvas.drawLine(xOri - xylinewidth / 2, startY, xOri - xylinewidth / 2, yOri, xyPaint);

        // The top 20dp of the plot area is kept free above the highest grid line.
        yLength = yOri - dpToPx(20) - startY;// 纵坐标轴的长度

        // 绘制纵坐标轴上的横坐标线及坐标值
        int yInterval = yLength / (yValue.size() - 1);// 纵坐标值间隔
        for (int i = 0; i < yValue.size(); i++) {
            // Index 0 lies on the horizontal axis, which is drawn separately below, so only its
            // label is drawn here.
            if (i != 0) {
                canvas.drawLine(xOri + xylinewidth, yOri - yInterval * i + xylinewidth / 2, xInit + interval * xValue.size(), yOri - yInterval * i + xylinewidth / 2, xyPaint);
            }
            xyTextPaint.setColor(xytextcolor);

            String yValueStr = yValue.get(i) + "";
            // With a Celsius unit the label is converted from Fahrenheit in integer math, e.g. 212
            // gives 180 * 10 / 18 = 100 and 40 gives 80 / 18 = 4.
            if ("\u2103".equals(unit)) {
                yValueStr = (yValue.get(i) - 32) * 10 / 18 + "";
            }

            Rect rectYTextBounds = getTextBounds(yValueStr, xyTextPaint);
            // Right-aligned 3dp left of the axis and vertically centered on its grid line.
            canvas.drawText(yValueStr, 0, yValueStr.length(), xOri - xylinewidth - dpToPx(3) - rectYTextBounds.width(), yOri - yInterval * i + rectYTextBounds.height() / 2, xyTextPaint);
        }

        // 绘制横坐标轴
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(), yOri + xylinewidth / 2, xyPaint);


        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + interval * i;
            // Labels scrolled left of the vertical axis are skipped; those past the right edge are
            // still drawn off-canvas.
            if (x >= xOri) {
                // 绘制横坐标轴上的纵坐标线及坐标轴数值
                canvas.drawLine(x, startY, x, yOri, xyPaint);
                String valueStr = xValue.get(i);
                Rect rectXTextBounds = getTextBounds(valueStr, xyTextPaint);
                canvas.drawText(xValue.get(i), 0, valueStr.length(), x - rectXTextBounds.width() / 2, yOri + xylinewidth + dpToPx(5) + rectXTextBounds.height(), xyTextPaint);
            }
        }

    }

    private void drawMaxMin(Canvas canvas) {
        // Nothing is drawn when the selected series has no samples.
        if (keys.get(number - 1).size() == 0) {
            return;
        }
        if (!isHaveHigh) {
            return;
        }
        //绘制最高温度
        Float y1 = Float.valueOf("" + (yOri - yLength * (max - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));
        canvas.drawLine(xOri, y1, xInit + interval * xValue.size(), y1, maxPaint);

        //绘制最小温度
        if (highTemp != lowTemp) {
            Float y2 = Float.valueOf("" + (yOri - yLength * (min - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));
            canvas.drawLine(xOri, y2, xInit + interval * xValue.size(), y2, minPaint);
        }
    }

    /**
     * Rebuilds the shared dataPoints for one series and the control points ControlPoint derives
     * from them; both lists are overwritten on each call, so a series must be drawn before the
     * next one is prepared.
     */
    private void initPoint(int index) {
        dataPoints.clear();
        for (int i = 0; i < values.get(index).size(); i++) {
            // Timestamps come from keys in ascending order and look up the matching temperature in
            // the map.
            long l = keys.get(index).get(i) - begin;
            float x = xInit + Float.valueOf("" + l / 300000.0 * interval);
            float y = Float.valueOf("" + (yOri - yLength * (values.get(index).get(keys.get(index).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));
            PointF pointF = new PointF(x, y);
            dataPoints.add(pointF);
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    private void drawBrokenLine(Canvas canvas) {
        // Curves go into an offscreen layer so the CLEAR rectangle below erases only curve and
        // value-box pixels, not the axes and labels already drawn on the canvas.
        int layerId = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        if (number != 0) {
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number - 1);
            Path path = new Path();
            if (dataPoints.size() > 0) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y  );
            }
            // Each step joins point i to i + 1 with a cubic using the second control point of i
            // and the first of i + 1.
            for (int i = 0; i < controlPoints.size() - 1; i++) {
                // A horizontal gap over interval / 5 pixels, i.e. more than one minute between
                // samples, starts a new segment with moveTo instead of bridging missing data.
                if (Math.abs(((int) dataPoints.get(i + 1).x) - ((int) dataPoints.get(i).x)) > interval / 5) {
                    path.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y );
                } else {
                    path.cubicTo(controlPoints.get(i).getConPoint2().x, controlPoints.get(i).getConPoint2().y, controlPoints.get(i + 1).getConPoint1().x, controlPoints.get(i + 1).getConPoint1().y, dataPoints.get(i + 1).x, dataPoints.get(i + 1).y  );
                }
            }
            canvas.drawPath(path, linePaint);
        } else {
            // All series, each in its own color, in list order so later series cover earlier ones.
            for (int j = 0; j < values.size(); j++) {
                linePaint.setColor(Color.parseColor(colors[j]));
                initPoint(j);
                Path path = new Path();
                if (dataPoints.size() > 0) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y  );
                }
                for (int i = 0; i < controlPoints.size() - 1; i++) {
                    if (Math.abs(((int) dataPoints.get(i + 1).x) - ((int) dataPoints.get(i).x)) > interval / 5) {
                        path.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y );
                    } else {
                        path.cubicTo(controlPoints.get(i).getConPoint2().x, controlPoints.get(i).getConPoint2().y, controlPoints.get(i + 1).getConPoint1().x, controlPoints.get(i + 1).getConPoint1().y, dataPoints.get(i + 1).x, dataPoints.get(i + 1).y    );
                    }
                }
                canvas.drawPath(path, linePaint);
            }
        }
        // The value box is drawn inside the layer, so it is cut at the axis like the curves.
        if (number != 0) {
            drawBox(canvas);
        }

        // 抹掉左边的曲线
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);

        // Restoring composites the layer back onto the view's canvas.
        canvas.restoreToCount(layerId);
    }

    private void drawBox(Canvas canvas) {
        if (isShow) {
            SimpleDateFormat sdf;
            // 24-hour format in time mode, otherwise 12-hour hh without an AM/PM marker.
            if (timeMode) {
                sdf = new SimpleDateFormat("HH:mm:ss");
            } else {
                sdf = new SimpleDateFormat("hh:mm:ss");
            }
            if (keys.get(number - 1).size() == 0) {
                return;
            }
            // Each sample's position is recomputed, but a box is drawn only for selectIndex.
            for (int i = 0; i < values.get(number - 1).size(); i++) {
                long l = keys.get(number - 1).get(i) - begin;
                float x = xInit + Float.valueOf("" + l / 300000.0 * interval);
                float y = Float.valueOf("" + (yOri - yLength * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));
                if (selectIndex == i) {
                    drawFloatTextBox(canvas, x, y, sdf.format(new Date(keys.get(number - 1).get(i))), values.get(number - 1).get(keys.get(number - 1).get(i)));
                }
            }
        }
    }


    /**
     * 从坐标点(pX,pY)处绘制显示框
     *
     * @param canvas
     * @param pX
     * @param pY
     */
    private void drawFloatTextBox(Canvas canvas, float pX, float pY, String time, double temp) {
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(pX, startY, pX, yOri, selectPaint);

        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pX, pY, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(pX, pY, dpToPx(2), selectPaint);

        // Offset in dp between the point and the bitmap.
        float dis = 5;

        int bitmapHeight = selectBg.getHeight();

        DecimalFormat decimalFormat = new DecimalFormat("##0.0");

        // Below the second-highest y label the box goes above the point; closer to the top it goes
        // below, so it stays inside the plot.
        if (temp < yValue.get(yValue.size() - 2)) {

            // 绘制平移之后的Bitmap
            canvas.drawBitmap(selectBg, pX + dpToPx((int) dis), pY - bitmapHeight + dpToPx((int) dis), bgPaint);

            if ("\u2103".equals(unit)) {
                // Fahrenheit to Celsius in double math, e.g. 212 becomes 100.0, unlike the integer
                // conversion of the axis labels.
                temp = (temp - 32) / 1.8;
            }
            Rect rectTextBounds = getTextBounds("0", selectTextPaint);
            selectTextPaint.setColor(0xFF000000);
            String value = decimalFormat.format(temp) + unit;
            // Text starts two digit widths plus 8dp right of the point, over the bitmap; the time
            // line sits one and a half text heights lower.
            canvas.drawText(value, pX + 2 * rectTextBounds.width() + dpToPx(8), pY - bitmapHeight / 2, selectTextPaint);
            selectTextPaint.setColor(xytextcolor);
            canvas.drawText(time, pX + 2 * rectTextBounds.width() + dpToPx(8), pY - bitmapHeight / 2 + rectTextBounds.height() * 3 / 2, selectTextPaint);
        } else {
            canvas.drawBitmap(selectBg, pX + dpToPx((int) dis), pY - dpToPx((int) dis), bgPaint);
            if ("\u2103".equals(unit)) {
                temp = (temp - 32) / 1.8;
            }
            Rect rectTextBounds = getTextBounds("0", selectTextPaint);
            selectTextPaint.setColor(0xFF000000);
            String value = decimalFormat.format(temp) + unit;
            canvas.drawText(value, pX + 2 * rectTextBounds.width() + dpToPx(8), pY + bitmapHeight / 2 - dpToPx(10), selectTextPaint);
            selectTextPaint.setColor(xytextcolor);
            canvas.drawText(time, pX + 2 * rectTextBounds.width() + dpToPx(8), pY + bitmapHeight / 2 + rectTextBounds.height() * 3 / 2 - dpToPx(10), selectTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a fling every event goes to the superclass, so drags and taps are ignored until
        // the animation ends or is cancelled.
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        // 申请ViewGroup不拦截
        getParent().requestDisallowInterceptTouchEvent(true);
        // Each event of the gesture, starting with ACTION_DOWN, is recorded for the fling velocity
        // read on ACTION_UP.
        obtainVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // startX advances with each move step, while clickStartX stays at the down
                // position for the tap test.
                clickStartX = startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only happens when the labels are wider than the area right of the axis.
                if (interval * xValue.size() > width - xOri) {
                    // Delta since the previous move: a finger going from 300 to 280 moves xInit 20
                    // px left, clamped to the limits.
                    float deltaX = event.getX() - startX;
                    startX = event.getX();
                    if (xInit + deltaX < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + deltaX > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit += deltaX;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Under 5 px of total travel counts as a tap, and taps select samples only for a
                // single series; the fling still runs afterwards.
                if (Math.abs(event.getX() - clickStartX) < 5) {
                    if (this.number != 0) {
                        clickAction(event);
                    }
                }
                // Velocity is read before the tracker is recycled two lines below.
                scrollAfterActionUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            // Cancel releases the parent and the tracker without a tap or fling.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // Consuming every event keeps MOVE and UP for this gesture coming to this view.
        return true;
    }

    private void scrollAfterActionUp() {
        if (!isScroll) {
            return;
        }
        // Pixels per 500 ms, signed by direction.
        float velocity = getVelocity();
        // Fling distance is the whole scroll range from 400000 upward, otherwise proportional, and
        // the duration scales so the full range takes 40 s: range 10000 px and velocity 2000 give
        // 10000 * 2000 / 400000 = 50 px over 50 / 10000 * 40000 = 200 ms.
        float endX = maxXInit - minXInit;
        if (Math.abs(velocity) < 400000) {
            endX = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0, endX);
        animator.setDuration((long) ((endX / (maxXInit - minXInit)) * 40000));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Last animated value, so each frame applies only the newly covered distance.
            private float lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The change in the animated value since the last frame is added to xInit and
                // clamped at the bounds, in the direction of the release velocity. A velocity of 0
                // moves nothing.
                float value = (float) animation.getAnimatedValue();
                float deltaX = value - lastValue;
                lastValue = value;
                // Negative velocity (finger moving left) shifts content left toward minXInit;
                // positive shifts it toward maxXInit.
                if (velocity < 0 && xInit > minXInit) {
                    if (xInit - deltaX <= minXInit) {
                        xInit = minXInit;
                    } else {
                        xInit = xInit - deltaX;
                    }
                } else if (velocity > 0 && xInit < maxXInit) {
                    if (xInit + deltaX >= maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + deltaX;
                    }
                }
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks touch handling in onTouchEvent until the animation ends or is cancelled.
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
     * Returns 0 when no tracker exists, e.g. when isScroll is false.
     */
    private float getVelocity() {
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(500);
            return velocityTracker.getXVelocity();
        }
        return 0;
    }

    /**
     * Obtained lazily on the first event of a gesture and recycled on UP or CANCEL.
     */
    private VelocityTracker velocityTracker;

    private void obtainVelocityTracker(MotionEvent event) {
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
            // Nulling the field after returning it to the pool makes the next gesture obtain a
            // fresh tracker.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 坐标轴上的点击事件
     *
     * @param event
     */
    private void clickAction(MotionEvent event) {
        float eventX = event.getX();
        // Scans samples in ascending time; the first within interval / 10 pixels (about 30
        // seconds) of the tap wins, tapping the selected sample again hides the box, and a tap
        // that hits nothing keeps the current selection.
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            long l = keys.get(number - 1).get(i) - begin;
            float x = xInit + Float.valueOf("" + l / 300000.0 * interval);
            if (eventX >= x - interval / 10 && eventX <= x + interval / 10) {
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

    /**
     * 设置数据
     *
     * @param begin 设置
     * @param list  温度集合
     *              number 如果number=0 获取最高的和最低的   否则标识第几分区
     */
    public void setValue(String unit, long begin, ArrayList<ArrayList<HistoryBean>> list, int number, boolean isHaveHigh, int lowTemp, int highTemp, String[] colors, boolean timeMode) {
        this.number = number;
        this.isHaveHigh = isHaveHigh;
        this.lowTemp = lowTemp;
        this.highTemp = highTemp;
        this.colors = colors;
        this.timeMode = timeMode;

        //添加x轴坐标
        xValue.clear();
        // 288 labels at five-minute steps cover 00:00 to 23:55; in 12-hour mode hour 0 shows as 12
        // AM, hours 13 to 23 drop 12 and are re-padded, and hour 12 stays 12 PM, so i = 200 gives
        // 1000 minutes, hour 16, minute 40 and 04:40 PM.
        for (int i = 0; i < 288; i++) {  // 12 * 24
            int miniSection = i * 5;
            String min = (miniSection % 60) + "";
            String hour = (miniSection / 60) + "";
            if ((miniSection % 60) < 10) {
                min = "0" + (miniSection % 60);
            }
            if ((miniSection / 60) < 10) {
                hour = "0" + (miniSection / 60);
            }
            if (timeMode) {
                xValue.add(hour + ":" + min);
            } else {
                if (Integer.valueOf(hour) < 12) {
                    if (Integer.valueOf(hour) == 0) {
                        hour = "12";
                    }
                    xValue.add(hour + ":" + min + " AM");
                } else {
                    int temp = Integer.valueOf(hour);
                    if (Integer.valueOf(hour) > 12) {
                        temp = (Integer.valueOf(hour) - 12);
                        if (temp < 10) {
                            hour = "0" + temp;
                        } else {
                            hour = temp + "";
                        }
                    }
                    xValue.add(hour + ":" + min + " PM");
                }
            }
        }

        //添加y轴坐标
        yValue.clear();

        HistoryBean maxTemp;
        HistoryBean minTemp;

        // With all series shown, or an empty selected series, the extremes come from the highest
        // and lowest sample of every non-empty series; at least one series must hold samples,
        // since Collections.max and min throw on an empty list.
        if (number == 0 || list.get(number - 1).isEmpty()) {
            List<HistoryBean> tempMax = new ArrayList<>();
            List<HistoryBean> tempMin = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).size() > 0) {
                    tempMax.add(Collections.max(list.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            // Orders samples by their raw value.
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                    tempMin.add(Collections.min(list.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                }

            }
            maxTemp = Collections.max(tempMax, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
            minTemp = Collections.min(tempMin, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });

        } else {
            ArrayList<HistoryBean> historyBeans = list.get(number - 1);
            maxTemp = Collections.max(historyBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
            minTemp = Collections.min(historyBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        }

        int maxInt;
        int minInt;
        // With limits, the axis range covers both limits and both data extremes so every line and
        // sample fits.
        if (isHaveHigh) {
            List<Double> tempList = new ArrayList<>();
            tempList.add(Double.valueOf(highTemp) / 10);
            tempList.add(Double.valueOf(lowTemp) / 10);
            tempList.add(Double.valueOf(maxTemp.getDpValue()) / 10);
            tempList.add(Double.valueOf(minTemp.getDpValue()) / 10);
            max = Collections.max(tempList);
            min = Collections.min(tempList);
            // Pads 10 degrees on each side after truncating toward zero, e.g. max 225.5 and min
            // 150.0 give 235 and 140.
            maxInt = (int) max + 10;
            minInt = (int) min - 10;
            // The limit keeps its tenths: for example, 2255 becomes 225.5.
            max = highTemp / 10.0;
            if (highTemp != lowTemp) {
                min = lowTemp / 10.0;
            } else {
                min = Double.valueOf(minTemp.getDpValue()) / 10;
            }
        } else {
            max = Double.valueOf(maxTemp.getDpValue()) / 10;
            min = Double.valueOf(minTemp.getDpValue()) / 10;
            maxInt = (int) max + 10;
            minInt = (int) min - 10;
        }
        if (number == 0) {
            // This local interval is a label step in degrees, not the pixel field; integer
            // division can leave the top label below maxInt, e.g. a span of 95 gives step 13 and
            // labels 140 to 231 for all series, or step 19 and labels 140 to 235 for one series.
            int interval = (maxInt - minInt) / 7;
            for (int i = 0; i < 8; i++) {
                yValue.add(minInt + interval * i);
            }
        } else {
            int interval = (maxInt - minInt) / 5;
            for (int i = 0; i < 6; i++) {
                yValue.add(minInt + interval * i);
            }
        }

        //添加数据集合
        values.clear();
        // One map per input list in the same order; samples sharing a timestamp keep the later
        // one.
        for (int i = 0; i < list.size(); i++) {
            TreeMap<Long, Double> treeMap = new TreeMap<>();
            for (int j = 0; j < list.get(i).size(); j++) {
                treeMap.put(list.get(i).get(j).getDateline(), Double.valueOf(list.get(i).get(j).getDpValue()) / 10);
            }
            values.add(treeMap);
        }

        //其他数据
        this.unit = unit;
        this.begin = begin;
        // minXInit is set here only on the first call, from the current width; onLayout sets it
        // again on each layout.
        if (keys.size() == 0) {
            minXInit = width - interval * xValue.size();
        }
        // keys is rebuilt after values so both lists match by index.
        keys.clear();
        for (int i = 0; i < values.size(); i++) {
            keys.add(new ArrayList<>(values.get(i).keySet()));
        }

        // xOri and yOri are not recomputed here; only onLayout updates them, and only when the
        // bounds change.
        invalidate();
    }

    /**
     * 获取TEXT宽度
     *
     * @param text
     * @param paint
     * @return
     */
    private Rect getTextBounds(String text, Paint paint) {
        // A new Rect per call lets callers keep the result, as onLayout does with xValueRect.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * dp2px
     *
     * @param dpValue
     * @return
     */
    private int dpToPx(int dpValue) {
        // Adds 0.5 away from zero before truncating, so 1dp at density 2.75 becomes (int) 3.25 =
        // 3.
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * sp2px
     *
     * @param spValue
     * @return
     */
    private int spToPx(int spValue) {
        // Same rounding with scaledDensity, which includes the user's font scale, e.g. 12sp at 3.0
        // gives (int) 36.5 = 36.
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + (spValue >= 0 ? 1 : -1) * 0.5f);
    }

}
