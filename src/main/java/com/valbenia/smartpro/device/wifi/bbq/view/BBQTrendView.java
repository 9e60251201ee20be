/*
 * Draws a horizontally scrollable temperature chart: a y axis of grid values, 288 five-minute time
 * labels, one or all curves as smoothed paths, optional alarm lines, and a popup for a tapped
 * point. setValue builds the labels, the grid and the time-sorted samples, and onLayout measures
 * the labels to place the axes (xOri, yOri) and the scroll limits. The shared offset xInit sets
 * every horizontal position: a time t sits at xInit + (t - begin) / 300000 * interval. Drawing,
 * dragging, the fling animator and tap tests all read or move xInit. Values are plotted on one
 * scale and converted by (v - 32) / 1.8 only for display when unit is ℃.
 */
package com.valbenia.smartpro.device.wifi.bbq.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.utils.ControlPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class BBQTrendView extends View {
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint maxPaint;
    private Paint minPaint;
    private Paint linePaint;
    private Paint selectPaint;
    private Paint selectTextPaint;
    private Paint bgPaint;
    private int width;
    private int height;
    private int bgcolor = 0xfff7f7f7;
    private int xylinecolor = 0xffe6e6e6;
    private int xylinewidth = dpToPx(1);
    private int xytextcolor = 0xff9e9e9f;
    private int xytextsize = spToPx(12);
    // 最高温度线的颜色和宽度
    private int maxlinecolor = 0xffffded1;
    private int maxlinewidth = dpToPx(1);
    // 最低温度线的颜色和宽度
    private int minlinecolor = 0xffd1eaff;
    private int minlinewidth = dpToPx(1);
    // 选中的线的宽度
    private int selectlinewidth = dpToPx(2);
    // 曲线宽度
    private int datalinewidth = dpToPx(2);
    // X轴两数值之间的间距
    private int interval = dpToPx(60);
    // y轴的起点坐标和原点坐标
    private int yOri;
    /**
     * Both are computed in onLayout from label sizes. xOri is the x of the vertical axis and yOri
     * is the y of the bottom axis; curves and ticks are drawn right of xOri and above yOri.
     */
    private int xOri;
    // 各坐标轴的值
    private List<String> xValue = new ArrayList<>();
    private Rect xValueRect;
    /**
     * Grid values from bottom to top, kept on the Fahrenheit scale even when unit is ℃. Index 0
     * maps to yOri and the last index maps to yOri - yLength. setValue fills 8 values for the
     * all-curves view and 6 for a single curve.
     */
    private List<Double> yValue = new ArrayList<>();
    /**
     * Curve colors indexed by curve. setValue replaces this array, and drawBrokenLine parses
     * colors[i] for every curve it draws, so the array needs an entry per curve.
     */
    private String[] colors = {"#ff5a27", "#f2bc18", "#7fcc14", "#3dcca8"};
    /**
     * In alarm mode these hold the high and low alarm thresholds drawn by drawMaxMin; otherwise
     * they hold the extremes of the plotted data, in degrees. If setValue finds no data, they keep
     * their previous values.
     */
    private double max;
    private double min;
    /**
     * 0 shows all curves; k > 0 shows only curve k, stored at index k - 1 of values, keys and
     * colors. Alarm lines and tap selection only work when this is non-zero.
     */
    private int number;// 当前选中的曲线的索引
    private boolean isHaveHigh;// 是否有最高最低温度
    private int lowTemp;
    private int highTemp;
    /**
     * Each map is keyed by timestamp in ms, so iteration is in ascending time. A repeated
     * timestamp keeps only the last value put.
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<>();   // 存放所有曲线的坐标数据
    /**
     * keys.get(i) is the ascending key list of values.get(i), so a point can be addressed by index
     * j. setValue rebuilds both lists together.
     */
    private List<List<Long>> keys = new ArrayList<>();    // 存放所有曲线的key
    private boolean is24Hour;// 是否是24小时制
    /**
     * Scroll limits for xInit. maxXInit puts the first time label one interval right of the axis;
     * minXInit puts the last label one interval left of the right edge.
     */
    private float maxXInit;  // 最左边时x的坐标
    private float minXInit;  // 最右边时x的坐标
    /**
     * When false, no velocity is tracked and lifting the finger starts no fling.
     */
    private boolean isScroll = true;
    private String unit = "";
    /**
     * Popup backgrounds, decoded once per view; drawFloatTextBox picks one of the two by where the
     * box goes.
     */
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    /**
     * Scratch lists that initPoint overwrites for one curve at a time; they hold that curve only
     * until the next initPoint call.
     */
    private List<PointF> dataPoints = new ArrayList<>();
    private List<ControlPoint> controlPoints = new ArrayList<>();
    /**
     * True while the fling animator runs; onTouchEvent ignores input meanwhile, so a drag cannot
     * fight the animation.
     */
    private boolean isScrolling = false;
    /**
     * Index into keys.get(number - 1) of the tapped point, or -1 for none; isShow gates whether
     * drawBox draws it.
     */
    private int selectIndex = -1;
    private boolean isShow = false;
    /**
     * Timestamp in ms that maps to x = xInit, i.e. to the first time label. A value of 0 disables
     * the initial auto-scroll in onDraw.
     */
    private long begin;   // beginDate

    public BBQTrendView(Context context) {
        this(context, null);
    }

    public BBQTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBQTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Software rendering is forced for this view; drawBrokenLine draws through an offscreen
        // layer with a CLEAR xfermode.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    /**
     * Builds one Paint per drawn element. The dp and sp size fields are already converted when
     * this runs, because field initializers run before the constructor body.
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

        maxPaint = new Paint();
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(maxlinewidth);
        maxPaint.setStrokeCap(Paint.Cap.ROUND);
        maxPaint.setColor(maxlinecolor);

        minPaint = new Paint();
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(minlinewidth);
        minPaint.setStrokeCap(Paint.Cap.ROUND);
        minPaint.setColor(minlinecolor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(datalinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(0xFFFFFFFF);

        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(0xFF000000);
        selectTextPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint();
    }

    /**
     * Set by onLayout so the next onDraw runs the one-time scroll to the current time; onDraw then
     * clears it.
     */
    boolean isFirst;
    private float clickStartX; // 手指第一次点击x的坐标

    /**
     * Re-measures the margins only when the bounds changed, but resets the scroll offset and
     * limits on every layout pass. Any layout request therefore scrolls the chart back to its
     * start and re-arms the auto-scroll.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();
            height = getHeight();
            // The y margin is the width of the widest y label, never narrower than "000". Labels
            // are measured in the same unit that drawXY prints them in.
            float yLabelMaxSize = getTextBounds("000", xyTextPaint).width();
            for (int j = 0; j < yValue.size(); j++) {
                float yLabelLenth = unit.equals("℃") ?
                        getTextBounds("" + (int) Math.round((yValue.get(j) - 32) / 1.8), xyTextPaint).width()
                        : getTextBounds(new Double(yValue.get(j)).intValue() + "", xyTextPaint).width();
                if (yLabelLenth > yLabelMaxSize)
                    yLabelMaxSize = yLabelLenth;
            }

            // The axis sits 2dp + 2dp plus the line width right of the widest label. For example,
            // a 30px label at density 2 with a 2px line gives xOri = 30 + 4 + 4 + 2 = 40.
            xOri = (int) (yLabelMaxSize + dpToPx(2) + dpToPx(2) + xylinewidth);
            xValueRect = getTextBounds("000", xyTextPaint);
            float xLabelMaxSize = xValueRect.height();

            for (int j = 0; j < xValue.size(); j++) {
                Rect rect = getTextBounds(xValue.get(j) + "", xyTextPaint);
                if (rect.height() > xLabelMaxSize) {
                    xLabelMaxSize = rect.height();
                }
                if (rect.width() > xValueRect.width()) {
                    xValueRect = rect;
                }
            }
            // The bottom margin leaves room for the tallest time label, plus 2dp below it and 3dp
            // above it.
            yOri = (int) (height - dpToPx(2) - xLabelMaxSize - dpToPx(3) - xylinewidth);
        }
        // xInit resets to the left scroll limit on every layout.
        xInit = xOri + interval;
        maxXInit = xInit;
        // For example, width 1080 px and interval 60 px give 1080 - 60 * 288 = -16200.
        minXInit = width - interval * xValue.size();
        isFirst = true;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawXY(canvas);
        // Alarm lines are drawn only for a single selected curve.
        if (number != 0) {
            drawMaxMin(canvas);
        }
        drawBrokenLine(canvas);
        // One-shot scroll after layout. It shifts xInit so the current time lands at xOri + 3 *
        // interval (the layout value xOri + interval plus the added 2 intervals), clamps it to the
        // scroll limits, then redraws.
        if (begin != 0 && isFirst) {
            // 当前时间减去startTime
            long time = System.currentTimeMillis() - begin;
            isFirst = false;
            // Example: one hour after begin is 3600000 / 300000 = 12 intervals, so xInit becomes
            // xOri + interval - 12 * interval + 2 * interval = xOri - 9 * interval.
            xInit = xInit - Float.valueOf((time / 300000d * interval) + "") + 2 * interval;
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
            // The redraw picks up the new offset, and because isFirst is already false it does not
            // repeat.
            invalidate();
        }
    }

    /**
     * Horizontal scroll offset: the x of the first time label and of time begin. It is kept
     * between minXInit and maxXInit by every clamp.
     */
    private float xInit;  // 黄金线x轴初始坐标,也即x初始坐标

    /**
     * Draws the fixed y axis with its labels, horizontal grid lines reaching to the last time
     * label, and a vertical line and label for each tick right of the axis. It also sets yLength,
     * which the other drawing methods read, so it runs first in onDraw.
     */
    private void drawXY(Canvas canvas) {
        // 画垂直坐标系一
        canvas.drawLine(xOri - xylinewidth / 2, 0, xOri - xylinewidth / 2, yOri, xyPaint);
        // The top 20dp stay free, so the highest grid value maps to yOri - yLength.
        yLength = yOri - dpToPx(20);
        // Integer spacing between grid lines; for example, yLength 500 with 6 values gives 500 / 5
        // = 100.
        int ydi = yLength / (yValue.size() - 1);
        // 画水平坐标系一
        String yNum;
        for (int i = 0; i < yValue.size(); i++) {
            if (i != 0) {
                canvas.drawLine(xOri + xylinewidth, yOri - ydi * i + xylinewidth / 2, xInit + interval * xValue.size(),
                        yOri - ydi * i + xylinewidth / 2, xyPaint);
            }
            xyTextPaint.setColor(xytextcolor);
            // Labels truncate the stored value to an int. In ℃ mode they are rounded after
            // converting, so 212 prints as 100.
            yNum = new Double(yValue.get(i)).intValue() + "";
            if ("℃".equals(unit)) {
                yNum = (int) Math.round((yValue.get(i) - 32) / 1.8) + "";
            }
            Rect rect = getTextBounds(yNum, xyTextPaint);
            // Right-aligns each label 3dp left of the axis; the y adds half the text height to
            // center the label on its grid line.
            int yNumX = xOri - xylinewidth - dpToPx(3) - rect.width();
            canvas.drawText(yNum, 0, yNum.length(), yNumX, yOri - ydi * i + rect.height() / 2, xyTextPaint);
        }
        // 最下面的横线
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(),
                yOri + xylinewidth / 2, xyPaint);

        String numStr;
        for (int i = 0; i < xValue.size(); i++) {
            float xNum = xInit + interval * i;// 确定每条黄金线的x轴的坐标
            // 确定每个线的x坐标后，判断该线是否可见，如果可见(在白色矩形框之内)，则进行绘制，如果不可见就不绘制
            if (xNum >= xOri) {
                canvas.drawLine(xNum, 0, xNum, yOri, xyPaint);
                // 绘制x轴坐标值
                numStr = xValue.get(i);
                Rect rect = getTextBounds(numStr, xyTextPaint);
                // Centers the label on its tick.
                float xNumX = xNum - rect.width() / 2;

                canvas.drawText(numStr, 0, numStr.length(), xNumX,
                        yOri + xylinewidth + dpToPx(5) + rect.height(), xyTextPaint);
            }
        }
    }

    /**
     * Draws the high alarm threshold, and the low one when the thresholds differ, as horizontal
     * lines across the content. Nothing is drawn when the selected curve has no points.
     */
    private void drawMaxMin(Canvas canvas) {
        if (keys.get(number - 1).size() == 0) {
            return;
        }
        if (isHaveHigh) {
            // 绘制最大值
            float maxY = Float.valueOf("" + (yOri - ((yOri - (yOri - yLength)) * (max - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
            canvas.drawLine(xOri, maxY, xInit + interval * xValue.size(), maxY, maxPaint);
            // When the thresholds are equal, setValue sets min to the data minimum, and that line
            // is not drawn.
            if (highTemp != lowTemp) {
                // 绘制最低温
                float minY = Float.valueOf("" + (yOri - ((yOri - (yOri - yLength)) * (min - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
                canvas.drawLine(xOri, minY, xInit + interval * xValue.size(), minY, minPaint);
            }
        }
    }

    /**
     * Converts curve i's samples to screen points in ascending time order, then asks ControlPoint
     * for the Bezier control points that smooth the path between them. The results replace the
     * shared scratch lists.
     */
    private void initPoint(int i) {
        // 初始化曲线各点坐标
        dataPoints.clear();
        for (int j = 0; j < values.get(i).size(); j++) {
            // 该点时间减去startTime
            long time = keys.get(i).get(j) - begin;
            // Five minutes (300000 ms) map to one interval, so a sample 90 minutes after begin
            // lies 18 intervals right of xInit.
            float minX = xInit + Float.valueOf((time / 300000d * interval) + "");
            // Uses the same vertical mapping as drawMaxMin.
            float pointY = Float.valueOf("" + (yOri - ((yOri - (yOri - yLength)) * (values.get(i).get(keys.get(i).get(j)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
            PointF p = new PointF(minX, pointY);
            dataPoints.add(p);
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    // 绘制曲线
    private void drawBrokenLine(Canvas canvas) {
        // Curves draw into an offscreen layer, so the CLEAR pass at the end erases only this layer
        // left of the axis. The y labels that drawXY drew earlier stay visible.
        int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        if (number != 0) {// 切换到某条曲线
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number - 1);
            Path path = new Path();
            // A curve with no samples yields an empty path.
            if (dataPoints.size() > 0) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
            }
            for (int j = 0; j < controlPoints.size() - 1; j++) {
                // Samples more than one interval (5 minutes) apart are not joined: the path jumps
                // and leaves a gap. Otherwise a cubic segment uses the outgoing control point of j
                // and the incoming one of j + 1.
                if (Math.abs((int) (dataPoints.get(j + 1).x) - (int) (dataPoints.get(j).x)) > interval) {
                    path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                } else {
                    path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y,
                            controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1).getConPoint1().y,
                            dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                }
            }
            canvas.drawPath(path, linePaint);
        } else {
            // All-curves mode draws every curve in colors[i]. initPoint reuses the scratch lists,
            // so each path is built and drawn before the next curve is computed.
            for (int i = 0; i < values.size(); i++) {
                linePaint.setColor(Color.parseColor(colors[i]));
                initPoint(i);
                Path path = new Path();
                if (dataPoints.size() > 0) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                }
                for (int j = 0; j < controlPoints.size() - 1; j++) {
                    if (Math.abs((int) (dataPoints.get(j + 1).x) - (int) (dataPoints.get(j).x)) > interval) {
                        path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                    } else {
                        path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y,
                                controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1).getConPoint1().y,
                                dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                    }
                }
                canvas.drawPath(path, linePaint);
            }
        }
        // The popup is drawn inside the layer, so any part of it left of the axis is cleared too.
        if (number != 0) {
            drawBox(canvas);
        }
        // Erases the strip left of the axis in this layer, hiding curve parts scrolled past it.
        // The xfermode is removed right after, and the stroke style is restored at the top of the
        // next call.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);
        // Composites the layer back onto the view.
        canvas.restoreToCount(count);
    }

    /**
     * Draws the popup for selectIndex on the selected curve when isShow is set. It scans every
     * sample and recomputes the position rather than reading initPoint's list.
     */
    private void drawBox(Canvas canvas) {
        if (!isShow) {
            return;
        }
        // Time text uses 24-hour format, or 12-hour with AM/PM, in the default locale and time
        // zone.
        SimpleDateFormat sdf;
        if (is24Hour) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("hh:mm:ss a");
        }
        if (keys.get(number - 1).size() == 0) {
            return;
        }
        for (int j = 0; j < values.get(number - 1).size(); j++) {
            // 该点时间减去startTime
            long time = keys.get(number - 1).get(j) - begin;
            float minX = xInit + Float.valueOf((time / 300000d * interval) + "");
            float pointX = minX;
            float pointY = Float.valueOf(
                    "" + (yOri - ((yOri - (yOri - yLength)) *
                            (values.get(number - 1).get(keys.get(number - 1).get(j)) - yValue.get(0)) /
                            (yValue.get(yValue.size() - 1) - yValue.get(0)))));
            if (selectIndex == j) {
                drawFloatTextBox(canvas, pointX, pointY,
                        sdf.format(new Date(keys.get(number - 1).get(j))),
                        values.get(number - 1).get(keys.get(number - 1).get(j)));
            }
        }
    }

    // 点击时显示曲线坐标点数据及对应的时间
    private void drawFloatTextBox(Canvas canvas, float pointX, float pointY, String time, double value) {
        // Marks the point with a white vertical line and a white dot ringed in the axis text
        // color, then draws a background bitmap holding the value and time text.
        selectPaint.setColor(0xFFFFFFFF);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(pointX, 0, pointX, yOri, selectPaint);
        selectPaint.setColor(0xFFFFFFFF);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(pointX, pointY, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(pointX, pointY, dpToPx(2), selectPaint);

        int bgHeight = selectBg.getHeight();
        // For values below the second-highest grid value, the box sits above the point; otherwise
        // it is drawn below the point. The comparison uses the stored scale, before the ℃
        // conversion.
        if (value < yValue.get(yValue.size() - 2)) {
            if ("℃".equals(unit)) {
                value = (value - 32) / 1.8;
            }
            Rect rect2o = getTextBounds("0", selectTextPaint);
            // Within one interval of the right edge, the box flips to the left of the point.
            if (pointX < width - interval) {
                canvas.drawBitmap(selectBg, pointX + dpToPx(5), pointY - bgHeight + dpToPx(5), bgPaint);
                // Formats one decimal with English formatting, so the separator is a dot; for
                // example, 98.56 becomes "98.6" followed by the unit.
                String s = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                selectTextPaint.setColor(0xFF000000);
                // Text starts two digit widths plus 8dp right of the point, and the time line sits
                // 1.5 text heights under the value line.
                canvas.drawText(s, pointX + rect2o.width() * 2 + dpToPx(8), pointY - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, pointX + rect2o.width() * 2 + dpToPx(8), pointY - bgHeight / 2 + rect2o.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, pointX - dpToPx(5) - leftSelectBg.getWidth(), pointY - bgHeight + dpToPx(5), bgPaint);
                String s = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                selectTextPaint.setColor(0xFF000000);
                canvas.drawText(s, pointX - rect2o.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        pointY - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, pointX - rect2o.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        pointY - bgHeight / 2 + rect2o.height() * 3 / 2, selectTextPaint);
            }
        } else {
            // Mirrors the same layout below the point, shifted up 10dp; here a space separates the
            // value and the unit.
            if ("℃".equals(unit)) {
                value = (value - 32) / 1.8;
            }
            Rect rect2o = getTextBounds("0", selectTextPaint);
            if (pointX < width - interval) {
                canvas.drawBitmap(leftSelectBg, pointX + dpToPx(5), pointY - dpToPx(5), bgPaint);
                String s = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                selectTextPaint.setColor(0xFF000000);
                canvas.drawText(s, pointX + rect2o.width() * 2 + dpToPx(8), pointY + bgHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, pointX + rect2o.width() * 2 + dpToPx(8), pointY + bgHeight / 2 + rect2o.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, pointX - dpToPx(5) - leftSelectBg.getWidth(), pointY - dpToPx(5), bgPaint);
                String s = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                selectTextPaint.setColor(0xFF000000);
                canvas.drawText(s, pointX - rect2o.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        pointY + bgHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, pointX - rect2o.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        pointY + bgHeight / 2 + rect2o.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }
    }

    /**
     * Finger x at the previous event, so each ACTION_MOVE scrolls by the delta since the last one.
     */
    private float startX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a fling, touches go to View's default handling instead of scrolling or selecting.
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        // Stops parent containers from intercepting while the finger is down; the block is
        // released on up or cancel.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Every event, including ACTION_DOWN, is added to the tracker, so the fling velocity
        // covers the whole gesture.
        obtainVelocityTracker(event);
        float endX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                clickStartX = startX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is enabled only when the labels are wider than the area right of the
                // axis.
                if (interval * xValue.size() > (width - xOri)) {
                    endX = event.getX();
                    float xDi = endX - startX;
                    startX = event.getX();
                    // Clamped so the first label never moves past maxXInit and the last never past
                    // minXInit.
                    if (xInit + xDi < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + xDi > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + xDi;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 点击事件的处理
                if (Math.abs(event.getX() - clickStartX) < 5 && number != 0) {
                    clickAction(event);
                }
                // A tap also starts a fling with whatever small velocity was measured. The
                // velocity is read here, before the tracker is recycled below.
                scrollAfterActionUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            // Cancel drops the gesture without a tap or a fling.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 模拟后滚效果
     */
    private void scrollAfterActionUp() {
        // Turns the lift-off velocity into an animated scroll. The distance is proportional to
        // speed and capped at the full scroll range for speeds of 400000 px per 500 ms or more.
        // The duration is 40 s for the full range, scaled by the same fraction.
        if (!isScroll) {
            return;
        }
        final float velocity = getVelocity();
        float endX; // 中止位置
        float duration;
        // Example: a range of 16300 px and a velocity of 2000 px per 500 ms give 16300 * 2000 /
        // 400000 = 81.5 px, over 81.5 / 16300 * 40000 = 200 ms.
        endX = maxXInit - minXInit;
        if (Math.abs(velocity) < 400000) {
            endX = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }
        duration = endX / (maxXInit - minXInit) * 40000;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, endX);
        valueAnimator.setDuration((long) duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        // The animator supplies a cumulative value; the listener applies only the increment since
        // the last frame, so hitting a limit just stops further movement.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                float distance = animatedValue - lastValue;
                lastValue = animatedValue;
                // Negative velocity (finger moving left) moves the content left; each direction
                // stops at its scroll limit.
                if (velocity < 0 && xInit > minXInit) {
                    if ((xInit - distance) <= minXInit) {
                        xInit = minXInit;
                    } else {
                        xInit = xInit - distance;
                    }
                } else if (velocity > 0 && xInit < maxXInit) {
                    if ((xInit + distance) >= maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + distance;
                    }
                }
                invalidate();
            }
        });
        // isScrolling blocks touches for the whole animation and is cleared whether it ends or is
        // cancelled.
        valueAnimator.addListener(new Animator.AnimatorListener() {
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
        valueAnimator.start();
    }

    private VelocityTracker velocityTracker;

    /**
     * Returns the x velocity in pixels per 500 ms, or 0 when no tracker exists, as when isScroll
     * is false.
     */
    private float getVelocity() {
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(500);
            return velocityTracker.getXVelocity();
        }
        return 0;
    }

    /**
     * Lazily obtains a pooled tracker at the first event of a gesture.
     */
    private void obtainVelocityTracker(MotionEvent ev) {
        if (!isScroll) {
            return;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }


    /**
     * Returns the tracker to the pool and drops the reference, so the next gesture starts with a
     * fresh one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Hit-tests a tap against the selected curve's samples. The first sample within interval / 10
     * px of the tap is selected, or deselected if it was already selected; a tap that hits no
     * sample leaves the selection unchanged.
     */
    private void clickAction(MotionEvent event) {
        float x = event.getX();
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            // 该点时间减去startTime
            long time = keys.get(number - 1).get(i) - begin;
            float pointX = xInit + Float.valueOf((time / 300000d * interval) + "");
            // With an interval of 180 px, the hit window is ±18 px around each sample.
            if (x >= pointX - interval / 10 && x <= pointX + interval / 10) {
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
     * @param unit                  温标单位
     * @param startTime             开始的时间
     * @param valuesFromNetwork     传来的曲线y轴数值
     * @param currentNumber         当前显示的曲线
     * @param hasHighTemperatureAlm 是否有最高温告警
     * @param lowTemperatureAlm     温度告警下线值
     * @param highTemperatureAlm    温度告警上限值
     * @param colorsFromNetwork     传来的4条曲线的颜色
     * @param is24Hour              是否为24小时制
     */
    // 输入数据得到x、y轴的值
    public void setValue(String unit, long startTime, ArrayList<ArrayList<HistoryBean>> valuesFromNetwork,
                         int currentNumber, boolean hasHighTemperatureAlm, int lowTemperatureAlm,
                         int highTemperatureAlm, String[] colorsFromNetwork, boolean is24Hour) {
        // Stores the options, rebuilds the time labels and grid values, and loads each curve's
        // samples. It only invalidates, so the margins that onLayout measures from these labels
        // update only when the bounds change.
        this.number = currentNumber;
        this.isHaveHigh = hasHighTemperatureAlm;
        this.lowTemp = lowTemperatureAlm;
        this.highTemp = highTemperatureAlm;
        this.colors = colorsFromNetwork;
        this.is24Hour = is24Hour;
        xValue.clear();
        // 288 labels at 5-minute steps cover 24 hours; for example, i = 150 gives 750 minutes, so
        // h = 12 and m = 30, shown as "12:30" or "12:30 PM".
        for (int i = 0; i < 288; i++) {
            int m = (i * 5) % 60;
            int h = (i * 5) / 60;
            String mStr;
            String hStr;
            if (m < 10) {
                mStr = "0" + m;
            } else {
                mStr = "" + m;
            }
            if (h < 10) {
                hStr = "0" + h;
            } else {
                hStr = "" + h;
            }
            if (is24Hour) {
                xValue.add(hStr + ":" + mStr);
            } else {
                // In 12-hour labels, hour 0 shows as 12 AM, hour 12 stays 12 PM, and later hours
                // subtract 12, so 13:05 becomes 01:05 PM.
                if (h < 12) {
                    if (h == 0) {
                        hStr = "12";
                    }
                    xValue.add(hStr + ":" + mStr + " " + "AM");
                } else {
                    h = (h > 12) ? h - 12 : h;
                    if (h < 10) {
                        hStr = "0" + h;
                    } else {
                        hStr = "" + h;
                    }
                    xValue.add(hStr + ":" + mStr + " " + "PM");
                }
            }
        }
        yValue.clear();
        // Finds the samples with the highest and lowest dpValue, over all non-empty curves in
        // all-curves mode or over the selected curve otherwise. Both stay null when there is no
        // data.
        HistoryBean maxHistoryBean = null;
        HistoryBean minHistoryBeen = null;
        if (currentNumber == 0) {
            List<HistoryBean> maxHistoryBeans = new ArrayList<>();
            List<HistoryBean> minHistoryBeans = new ArrayList<>();
            // Empty curves are skipped because Collections.max and min throw on empty collections.
            for (int i = 0; i < valuesFromNetwork.size(); i++) {
                if (valuesFromNetwork.get(i).size() > 0) {
                    maxHistoryBeans.add(Collections.max(valuesFromNetwork.get(i),
                            new Comparator<HistoryBean>() {
                                @Override
                                public int compare(HistoryBean o1, HistoryBean o2) {
                                    return o1.getDpValue() - o2.getDpValue();
                                }
                            }));
                    minHistoryBeans.add(Collections.min(valuesFromNetwork.get(i),
                            new Comparator<HistoryBean>() {
                                @Override
                                public int compare(HistoryBean o1, HistoryBean o2) {
                                    return o1.getDpValue() - o2.getDpValue();
                                }
                            }));
                }
            }
            if (!maxHistoryBeans.isEmpty()) {
                maxHistoryBean = Collections.max(maxHistoryBeans,
                        new Comparator<HistoryBean>() {
                            @Override
                            public int compare(HistoryBean o1, HistoryBean o2) {
                                return o1.getDpValue() - o2.getDpValue();
                            }
                        });
                minHistoryBeen = Collections.min(minHistoryBeans,
                        new Comparator<HistoryBean>() {
                            @Override
                            public int compare(HistoryBean o1, HistoryBean o2) {
                                return o1.getDpValue() - o2.getDpValue();
                            }
                        });
            }
        } else {
            // currentNumber is 1-based here.
            List<HistoryBean> historyBean = valuesFromNetwork.get(currentNumber - 1);
            if (historyBean != null && historyBean.size() > 0) {
                maxHistoryBean = Collections.max(historyBean,
                        new Comparator<HistoryBean>() {
                            @Override
                            public int compare(HistoryBean o1, HistoryBean o2) {
                                return o1.getDpValue() - o2.getDpValue();
                            }
                        });
                minHistoryBeen = Collections.min(historyBean,
                        new Comparator<HistoryBean>() {
                            @Override
                            public int compare(HistoryBean o1, HistoryBean o2) {
                                return o1.getDpValue() - o2.getDpValue();
                            }
                        });
            }
        }
        // yMax and yMin bound the data in the display unit, rounded outward to whole degrees.
        int yMax;
        int yMin;
        // With alarms, the axis still spans the data, but max and min are then replaced by the
        // high and low thresholds for drawMaxMin. Equal thresholds make min the data minimum
        // instead.
        if (hasHighTemperatureAlm) {
            List<Double> alarmValue = new ArrayList<>();
            if (maxHistoryBean != null && minHistoryBeen != null) {
                // dpValue is stored in tenths of a degree, so 985 becomes 98.5.
                alarmValue.add(maxHistoryBean.getDpValue() / 10d);
                alarmValue.add(minHistoryBeen.getDpValue() / 10d);
            }
            if (!alarmValue.isEmpty()) {
                max = Collections.max(alarmValue);
                min = Collections.min(alarmValue);
            }
            // In ℃ mode the range is converted and rounded outward; for example, max 212.4 and min
            // 31.0 give yMax = ceil(100.2) = 101 and yMin = floor(-0.56) = -1.
            if (unit.equals("℃")) {
                yMax = (int) Math.ceil((max - 32) / 1.8);
                yMin = (int) Math.floor((min - 32) / 1.8);
            } else {
                yMax = (int) Math.ceil(max);
                yMin = (int) Math.floor(min);
            }
            max = highTemperatureAlm;
            if (highTemperatureAlm != lowTemperatureAlm) {
                min = lowTemperatureAlm;
            } else if (minHistoryBeen != null) {
                min = minHistoryBeen.getDpValue() / 10d;
            }
        } else {
            if (maxHistoryBean != null && minHistoryBeen != null) {
                max = maxHistoryBean.getDpValue() / 10d;
                min = minHistoryBeen.getDpValue() / 10d;
            }
            if (unit.equals("℃")) {
                yMax = (int) Math.ceil((max - 32) / 1.8);
                yMin = (int) Math.floor((min - 32) / 1.8);
            } else {
                yMax = (int) Math.ceil(max);
                yMin = (int) Math.floor(min);
            }
        }
        // The step t and base ba center a grid of 8 values (all curves) or 6 values (one curve) on
        // the data midpoint, with a step of at least 1 degree.
        int t = 1;
        if (currentNumber == 0) {
            // Example: yMax 250 and yMin 70 give t = round(30) = 30 and ba = floor(160 - 105) =
            // 55, so the grid is 55, 85, ... 265.
            t = (int) Math.round((yMax - yMin) / 6d);
            t = t < 1 ? 1 : t;// t的保底值是1
            int ba = (int) Math.floor(Math.round((yMax + yMin) / 2d) - t * 3.5);
            for (int i = 0; i < 8; i++) {
                double v = ba + i * t;
                if (unit.equals("℃")) {// 如果是摄氏度就将v转为摄氏度（默认是华氏度）
                    v = (v * 1.8) + 32;
                }
                yValue.add(v);
            }

        } else {
            t = (int) Math.round((yMax - yMin) / 4d);
            t = t < 1 ? 1 : t;
            // Example: yMax 200 and yMin 100 give t = 25 and ba = floor(150 - 62.5) = 87, so the
            // grid is 87, 112, ... 212.
            int ba = (int) Math.floor(Math.round((yMax + yMin) / 2d) - t * 2.5);
            for (int i = 0; i < 6; i++) {
                double v = ba + i * t;
                if (unit.equals("℃")) {
                    v = (v * 1.8) + 32;
                }
                yValue.add(v);
            }

        }
        // Samples become one time-sorted map per curve, in the same order as valuesFromNetwork and
        // colors.
        values.clear();
        for (int i = 0; i < valuesFromNetwork.size(); i++) {// 循环曲线
            TreeMap<Long, Double> map = new TreeMap<>();
            for (int j = 0; j < valuesFromNetwork.get(i).size(); j++) {
                map.put(valuesFromNetwork.get(i).get(j).getDateline(), valuesFromNetwork.get(i).get(j).getDpValue() / 10d);
            }
            values.add(map);
        }
        // unit and begin are assigned only here, after the grid has been built from the unit
        // parameter.
        this.unit = unit;
        this.begin = startTime;

        // minXInit is seeded only on the first load, from the current width, which stays 0 until
        // the first layout; onLayout resets it anyway.
        if (keys.size() == 0) {
            minXInit = width - interval * xValue.size();
        }
        keys.clear();
        for (int i = 0; i < values.size(); i++) {
            keys.add(new ArrayList<>(values.get(i).keySet()));
        }
        invalidate();
    }

    // 获取文字区域的大小
    private Rect getTextBounds(String text, Paint mPaint) {
        // Measures the tight bounding box of the text with the given paint, returning a new Rect
        // each call.
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Converts dp to px, rounding half away from zero; for example, 60dp at density 2.625 is 157.5
     * + 0.5 = 158 px.
     */
    private int dpToPx(int value) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * density + (value >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Works like dpToPx but uses scaledDensity, which includes the user's font scale.
     */
    private int spToPx(int value) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * scaledDensity + (value >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Set by drawXY on every draw as yOri - 20dp; it is the pixel height between the lowest and
     * highest grid values.
     */
    private int yLength;// y轴的长度
}
