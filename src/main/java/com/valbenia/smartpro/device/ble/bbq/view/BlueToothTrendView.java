/*
 * Draws a horizontally scrollable chart of temperature history for up to several probes, with one
 * probe's curve or all curves laid over a 24-hour time axis of 288 five-minute ticks. setValue
 * builds the x labels, derives whole-number y ticks from the readings and stores each probe's
 * readings as timestamp-sorted maps. onLayout measures labels to place the axis origin and resets
 * the scroll bounds, and onDraw then draws the grid, high/low lines, smoothed curves and a tap
 * tooltip. Touch input drags, flings or taps by moving xInit, the screen x of the first tick, from
 * which every point's position is computed. Stored values are on the Fahrenheit scale and are
 * converted only for display when the unit is ℃.
 */
package com.valbenia.smartpro.device.ble.bbq.view;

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

/**
 * 蓝牙历史折线图
 * 自动刻度   Y轴刻度8条（单个探针6条）   x轴每5分钟一个刻度，共288个
 */

public class BlueToothTrendView extends View {
    private int bgcolor = 0xfff7f7f7;
    private int xylinecolor = 0xffe6e6e6;

    /**
     * Field initializers run after the View super constructor returns, so dpToPx and spToPx can
     * already read the context's display metrics here.
     */
    private int xylinewidth = dpToPx(1);
    private int xytextcolor = 0xff9e9e9f;
    private int xytextsize = spToPx(12);

    private int maxlinecolor = 0xffffded1;                   //最高线颜色
    private int maxlinewidth = dpToPx(1);                                   //线宽
    private int minlinecolor = 0xffd1eaff;                   //最低线颜色
    private int minlinewidth = dpToPx(1);                                   //线宽

    private int selectlinewidth = dpToPx(2);
    private int datalinewidth = dpToPx(2);

    /**
     * Pixel width of one x tick, which stands for five minutes (300000 ms); a reading 12.5 minutes
     * after begin sits 2.5 intervals right of xInit, 150 px at 60 px per interval.
     */
    private int interval = dpToPx(60); //间隔
    /**
     * Indexed by probe number minus one for a single probe, or by probe index when all are drawn,
     * so it needs at least as many entries as there are probes; setValue replaces it.
     */
    private String[] colors ={"#ff5a27","#f2bc18","#7fcc14","#3dcca8"};

    private Paint xyPaint,                      //X、Y轴线的画笔
            xyTextPaint,                      //X、Y轴刻度文字画笔
            maxPaint,                      //最高线画笔
            minPaint,                      //最低线画笔
            linePaint,                      //折线画笔
            selectPaint,
            selectTextPaint,
            bgPaint;
    /**
     * Filled by setValue with 288 labels, one per five minutes starting at midnight.
     */
    private List<String> xValue = new ArrayList<String>();                            //存放x轴坐标值
    /**
     * Ascending tick values, 8 when all probes are shown and 6 for one probe; index 0 sits on the
     * x axis at yOri and the last entry at yOri minus yLength.
     */
    private List<Double> yValue = new ArrayList<Double>();                            //存放y轴坐标值

    /**
     * One map per probe; TreeMap keeps the timestamps in ascending order, so the curve is built
     * left to right.
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<>();//存放数据值  时间，温度
    /**
     * Sorted timestamp lists parallel to values, so index i in keys.get(n) finds the i-th reading
     * of probe n.
     */
    private List<List<Long>> keys = new ArrayList<List<Long>>();      //存放时间数据

    /**
     * Millisecond time of x tick 0; every point's x offset is measured from it.
     */
    private long begin; //开始时间
    private boolean isScroll = true; //是否滑动

    /**
     * xOri is the left edge of the plot area, just right of the y labels, and yOri is the x-axis
     * baseline; both are set in onLayout.
     */
    private int width, height, xOri, yOri;           //控件宽高，坐标原点
    /**
     * Pixel height from yOri to the top tick; drawXY sets it each frame before drawMaxMin and
     * drawBrokenLine read it.
     */
    private int yLength; //y轴刻度长度
    /**
     * xInit may range from maxXInit, where the first tick is one interval right of the axis, down
     * to minXInit, where the last tick area ends at the view's right edge; startX follows each
     * move while clickStartX keeps the down position for the tap test.
     */
    private float xInit, startX, maxXInit, minXInit, clickStartX; //x轴起始位置初始值,点击事件开始的x坐标，
    private String unit = "";          //单位
    /**
     * Probe numbers are 1-based here, so code indexing lists uses number - 1.
     */
    private int number;      //选中的探针，0为全部
    /**
     * max and min hold the temperatures drawn as the high and low lines, set in setValue.
     */
    private double max;//本页面最大值
    private double min;//本页面最小值
    private int highTemp;//最高温
    private int lowTemp;//最低温
    private boolean isHaveHigh;//设置过最高温，最低温
    /**
     * Both tooltip bitmaps are decoded once when the view is created; drawFloatTextBox picks one
     * by which side of the point the box goes.
     */
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);

    /**
     * Reused for each probe in turn: initPoint clears and refills them before every curve is
     * drawn.
     */
    private List<PointF> dataPoints = new ArrayList<PointF>();
    private List<ControlPoint> controlPoints = new ArrayList<>();
    private Rect xValueRect;

    private VelocityTracker velocityTracker;

    /**
     * True while the fling animation runs; onTouchEvent hands touches to the superclass during
     * that time.
     */
    private boolean isScrolling = false;

    /**
     * Index into the selected probe's keys of the reading whose tooltip is shown, or -1 for none.
     */
    private int selectIndex = -1;

    private boolean isShow = false;

    private boolean is24Hour;

    public BlueToothTrendView(Context context) {
        this(context, null);
    }

    public BlueToothTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public BlueToothTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With software rendering, drawBrokenLine's saveLayer and CLEAR transfer mode erase curve
        // pixels left of the y axis without touching the grid drawn beneath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    //初始化画笔
    private void initPaint() {
        xyPaint = new Paint();  //表格线
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();  //字体刻度
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.FILL);

        maxPaint = new Paint(); //最高标线
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(maxlinewidth);
        maxPaint.setStrokeCap(Paint.Cap.ROUND);
        maxPaint.setColor(maxlinecolor);

        minPaint = new Paint(); //最低标线
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(minlinewidth);
        minPaint.setStrokeCap(Paint.Cap.ROUND);
        minPaint.setColor(minlinecolor);

        linePaint = new Paint(); //折线
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(datalinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);


        selectPaint = new Paint(); //画线
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(0xffffffff);

        selectTextPaint = new Paint();  //字体刻度
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(0xff000000);
        selectTextPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint(); //画提示框背景图

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Origin and label space are measured only when the bounds change; the scroll reset below
        // runs on every layout.
        if (changed) {
            width = getWidth();
            height = getHeight();
            //获得X，Y轴原点坐标
            float maxWidth = getTextBounds("000", xyTextPaint).width();
            for (int i = 0; i < yValue.size(); i++) {
                float f;
                // Measures the same strings drawXY draws, so ℃ labels are converted and rounded
                // here too.
                if (unit.equals("℃")) {
                    f = getTextBounds("" + (int) Math.round((Double.valueOf(yValue.get(i)) - 32) / 1.8), xyTextPaint).width();
                } else {
                    f = getTextBounds("" + new Double(Double.valueOf(yValue.get(i))).intValue(), xyTextPaint).width();
                }
                if (f > maxWidth) {
                    maxWidth = f;
                }
            }

            int textDis = dpToPx(2);
            int labelDis = dpToPx(3);
            // Origin x is the widest label plus a gap on each side plus the axis width; at density
            // 2 a 30 px label gives 30 + 4 * 2 + 2 = 40.
            xOri = (int) (maxWidth + textDis * 2 + this.xylinewidth);

            xValueRect = getTextBounds("000", xyTextPaint);
            float maxheight = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                Rect rect = getTextBounds("" + xValue.get(i), xyTextPaint);
                if (rect.height() > maxheight) {
                    maxheight = rect.height();
                }
                if (rect.width() > xValueRect.width()) {
                    xValueRect = rect;
                }
            }

            // Leaves room below the x axis for the tallest x label, its gap and the axis line.
            yOri = (int) (this.height - textDis - maxheight - labelDis - this.xylinewidth);
        }


        // Each layout scrolls back to the first tick and re-arms isFirst so the next draw jumps to
        // the current time. With width 1080 and interval 120, minXInit is 1080 - 120 * 288 =
        // -33480.
        xInit = xOri + interval;
        maxXInit = xInit;
        minXInit = width - interval * xValue.size();
        isFirst = true;
        super.onLayout(changed, left, top, right, bottom);
    }


    boolean isFirst;

    @Override
    protected void onDraw(Canvas canvas) {

        drawXY(canvas); //画刻度线
        if (number != 0) {
            drawMaxMin(canvas);   //画最高最低温度线
        }
        drawBrokenLine(canvas); //画折线


        // On the first draw after layout with data, shifts xInit so the current time lands three
        // intervals right of the axis: the new xInit plus the elapsed offset equals xOri + 3 *
        // interval. Two hours after begin, that is xOri - 21 intervals before clamping.
        if (begin != 0 && isFirst) {
            isFirst = false;

            // Float.valueOf on the concatenated string converts the double offset to float.
            xInit = xInit - Float.valueOf(((System.currentTimeMillis() - begin) / 300000.0 * interval) + "") + interval * 2;

            if (xInit < minXInit) {
                xInit = minXInit;
            } else {
                if (xInit > maxXInit) {
                    xInit = maxXInit;
                }
            }

            // This frame was drawn with the old xInit, so another draw is requested at the new
            // position.
            invalidate();
        }

    }

    private void drawXY(Canvas canvas) { //画横纵坐标线
        //画Y轴线
        canvas.drawLine(xOri - xylinewidth / 2, 0, xOri - xylinewidth / 2, yOri, xyPaint);

        // A 20 dp margin is kept above the top tick.
        yLength = yOri - dpToPx(20);
        // Integer spacing between ticks, so at least two ticks are needed; yLength 700 with 8
        // ticks gives 100 px.
        int dis = yLength / (yValue.size() - 1);


        //画Y轴各个刻度
        for (int i = 0; i < yValue.size(); i++) {
            // Tick 0 is skipped because the x axis is drawn there; grid lines run to just past the
            // last x tick, so they scroll with the data.
            if (i != 0) {
                //刻度线
                canvas.drawLine(xOri + xylinewidth, yOri - dis * i + xylinewidth / 2, xInit + interval * xValue.size(), yOri - dis * i + xylinewidth / 2, xyPaint);
            }

            //刻度线的值
            xyTextPaint.setColor(xytextcolor);
            // Fahrenheit labels are truncated to whole numbers; ℃ labels are converted and
            // rounded, matching onLayout's measurement.
            String yStr = "" + new Double(Double.valueOf(yValue.get(i))).intValue();

            if ("℃".equals(unit)) {
                yStr = "" + (int) Math.round((Double.valueOf(yValue.get(i)) - 32) / 1.8);
            }

            Rect xrect = getTextBounds(yStr, xyTextPaint);
            // Right-aligns the label one axis width plus 3 dp left of the axis and centers it
            // vertically on the tick.
            canvas.drawText(yStr, 0, yStr.length(), xOri - xylinewidth - dpToPx(3) - xrect.width(), yOri - dis * i + xrect.height() / 2, xyTextPaint);
        }

        //画X轴线
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(), yOri + xylinewidth / 2, xyPaint);

        //画X轴各个刻度
        for (int i = 0; i < xValue.size(); i++) {
            // Ticks scrolled left of the axis are skipped, so no grid line or label is drawn over
            // the y labels.
            if (xInit + interval * i >= xOri) {

                canvas.drawLine(xInit + interval * i, 0, xInit + interval * i, yOri, xyPaint);

                String xStr = xValue.get(i);

                Rect xrect = getTextBounds(xStr, xyTextPaint);
                // Centers each label under its tick line.
                canvas.drawText(xStr, 0, xStr.length(), xInit + interval * i - xrect.width() / 2, yOri + xylinewidth + dpToPx(5) + xrect.height(), xyTextPaint);
            }
        }
    }


    private void drawMaxMin(Canvas canvas) {

        // Lines are drawn only for a probe that has readings and only when high and low
        // temperatures are set.
        if (keys.get(number - 1).size() != 0 && isHaveHigh) {
            //最高线
            float maxHeight = Float.valueOf((yOri - (yLength) * (max - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))) + "");

            canvas.drawLine(xOri, maxHeight, xInit + interval * xValue.size(), maxHeight, maxPaint);

            // When high and low are equal only the high line is drawn.
            if (highTemp != lowTemp) {
                //最低线
                float minHeight = Float.valueOf((yOri - (yLength) * (min - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))) + "");

                canvas.drawLine(xOri, minHeight, xInit + interval * xValue.size(), minHeight, minPaint);

            }


        }
    }

    /**
     * Turns probe n's sorted readings into screen points with the same time and temperature
     * mapping used elsewhere, then derives the curve control points from them; yLength must
     * already be set by drawXY this frame.
     */
    private void initPoint(int n) {
        dataPoints.clear();
        for (int i = 0; i < values.get(n).size(); i++) {
            long timeOffset = keys.get(n).get(i) - begin;

            float x = xInit + Float.valueOf((timeOffset / 300000.0 * interval) + "");

            float y = Float.valueOf((yOri - (yLength) * (values.get(n).get(keys.get(n).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))) + "");

            PointF pointF = new PointF(x, y);
            dataPoints.add(pointF);
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    private void drawBrokenLine(Canvas canvas) {  //画折线
        // Curves and the tooltip go to an offscreen layer so the CLEAR rectangle at the end erases
        // only them, not the grid and labels drawn before it.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        linePaint.setStyle(Paint.Style.STROKE);
        if (number != 0) {

            linePaint.setColor(Color.parseColor(colors[number - 1]));

            initPoint(number - 1);

            Path path = new Path();

            // A probe with no readings gives an empty path.
            if (dataPoints.size() > 0) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
            }

            //下一段的起点是一段的末尾，因此遍历的时候减1，否则会出界
            for (int j = 0; j < controlPoints.size() - 1; j++) {
                // Lifts the pen where neighbouring points are more than interval / 5 px apart, one
                // minute of time, so gaps in the data stay visible; at 120 px per interval,
                // readings two minutes apart are 48 px apart and break the line.
                if (Math.abs((int) dataPoints.get(j + 1).x - (int) dataPoints.get(j).x) > interval / 5) {
                    path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                } else {
                    //c1为一段的后控制点，c2为二段的前控制点
                    path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2
                            ().y, controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1)
                            .getConPoint1().y, dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                }
            }
            canvas.drawPath(path, linePaint);

        } else {
            // With all probes shown, probe i takes colors[i] and no tooltip or high/low lines are
            // drawn.
            for (int i = 0; i < values.size(); i++) {

                linePaint.setColor(Color.parseColor(colors[i]));

                initPoint(i);

                Path path = new Path();

                if (dataPoints.size() > 0) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                }

                //下一段的起点是一段的末尾，因此遍历的时候减1，否则会出界
                for (int j = 0; j < controlPoints.size() - 1; j++) {
                    if (Math.abs((int) dataPoints.get(j + 1).x - (int) dataPoints.get(j).x) > interval / 5) {
                        path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                    } else {
                        //c1为一段的后控制点，c2为二段的前控制点
                        path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2
                                ().y, controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1)
                                .getConPoint1().y, dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                    }
                }
                canvas.drawPath(path, linePaint);

            }
        }

        // The tooltip is drawn inside the layer, so the CLEAR rectangle also hides any part of it
        // left of the axis.
        if (number != 0) {
            //点击提示功能，画提示框
            drawBox(canvas);
        }


        linePaint.setStyle(Paint.Style.FILL);

        linePaint.setColor(bgcolor);
        // CLEAR wipes the layer's pixels in the strip left of xOri, keeping curves scrolled past
        // the axis off the y labels.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rectF = new RectF(0, 0, xOri, height);
        canvas.drawRect(rectF, linePaint);


        // linePaint is reused on the next frame, where it would otherwise erase the curves it
        // draws.
        linePaint.setXfermode(null);


        // Restoring the layer composites the curves and tooltip over the grid.
        canvas.restoreToCount(layer);

    }

    /**
     * 画点击提示框
     */
    private void drawBox(Canvas canvas) {
        // isShow and selectIndex are set by clickAction when a reading is tapped.
        if (!isShow) {
            return;
        }
        SimpleDateFormat timeFormat1;
        // The tooltip time format follows the same 12/24-hour choice as the axis labels.
        if (is24Hour) {
            timeFormat1=new SimpleDateFormat("HH:mm:ss");
        }
        else{
            timeFormat1=new SimpleDateFormat("hh:mm:ss a");
        }
        // Recomputes each reading's position with the current xInit, so the tooltip follows the
        // point while scrolling; only the reading at selectIndex is drawn.
        if (keys.get(number - 1).size() != 0) {
            for (int i = 0; i < values.get(number - 1).size(); i++) {
                long timeOffset = keys.get(number - 1).get(i) - begin;

                float x = xInit + Float.valueOf((timeOffset / 300000.0 * interval) + "");

                float y = Float.valueOf((yOri - (yLength) * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))) + "");

                if (selectIndex == i) {

                    String time = timeFormat1.format(new Date(keys.get(number - 1).get(i)));

                    drawFloatTextBox(canvas, x, y, time, values.get(number - 1).get(keys.get(number - 1).get(i)));

                }

            }
        }
    }

    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, double value) {
        selectPaint.setColor(0xffffffff);
        selectPaint.setStyle(Paint.Style.STROKE);
        // A full-height white line marks the reading's time, then a white dot with a grey ring
        // marks the value.
        canvas.drawLine(x, 0, x, yOri, selectPaint);

        selectPaint.setColor(0xffffffff);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);

        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);


        int bgHight = selectBg.getHeight();


        // Readings below the second-highest tick get the box above the point, higher ones get it
        // below, so the box stays inside the plot; the test uses the stored scale before any ℃
        // conversion.
        if (value < yValue.get(yValue.size() - 2)) {

            if ("℃".equals(unit)) {
                value = (value - 32) / 1.8;
            }
            Rect rect = getTextBounds("0", selectTextPaint);
            // Near the right edge, within one interval, the box flips to the left of the point.
            if (x < width - interval) {
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - bgHight + dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xff000000);
                // Locale.ENGLISH keeps the decimal point a dot; 185.26 prints as "185.3".
                String name = String.format(Locale.ENGLISH, "%.1f", Double.valueOf(value)) + this.unit;
                canvas.drawText(name, x + rect.width() * 2 + dpToPx(8), y - bgHight / 2, selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x + rect.width() * 2 + dpToPx(8), y - bgHight / 2 + rect.height() * 3 / 2, selectTextPaint);
            } else {

                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - bgHight + dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xff000000);
                String name = String.format(Locale.ENGLISH, "%.1f", Double.valueOf(value)) + this.unit;
                canvas.drawText(name, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgHight / 2, selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgHight / 2 + rect.height() * 3 / 2, selectTextPaint);
            }
        } else {
            if ("℃".equals(unit)) {
                value = (value - 32) / 1.8;
            }

            Rect rect = getTextBounds("0", selectTextPaint);
            if (x < width - interval) {
                // Below the point the box starts 5 dp under the reading, and the unit is separated
                // from the number by a space.
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xff000000);
                String name = String.format(Locale.ENGLISH, "%.1f", Double.valueOf(value)) + " " + this.unit;
                canvas.drawText(name, x + rect.width() * 2 + dpToPx(8), y + bgHight / 2 - dpToPx(10), selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x + rect.width() * 2 + dpToPx(8), y + bgHight / 2 + rect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {

                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xff000000);
                String name = String.format(Locale.ENGLISH, "%.1f", Double.valueOf(value)) + " " + this.unit;
                canvas.drawText(name, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgHight / 2 - dpToPx(10), selectTextPaint);


                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgHight / 2 + rect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches during a fling are not handled here, so a running fling is not interrupted.
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        // Stops parent views from intercepting, so a horizontal drag scrolls the chart rather than
        // a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true);

        obtainVelocityTracker(event);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                clickStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only scrolls when the full axis, 288 intervals, is wider than the
                // visible plot area.
                if (interval * xValue.size() > width - xOri) {
                    float dis = event.getX() - startX;
                    startX = event.getX();

                    // Each move shifts xInit by the distance since the last event, clamped to the
                    // scroll range.
                    if (xInit + dis < minXInit) {
                        xInit = minXInit;
                    } else {
                        if (xInit + dis > maxXInit) {
                            xInit = maxXInit;
                        } else {
                            xInit += dis;
                        }
                    }


                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release within 5 px of the down position counts as a tap, and only a
                // single-probe view handles taps.
                if (Math.abs(event.getX() - clickStartX) < 5 && number != 0) {
                    clickAction(event);
                }

                // Runs after taps too; a small velocity gives a short fling.
                scrollAfterActionUp();

                //释放资源
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                //释放资源
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void scrollAfterActionUp() {
        if (!isScroll) {
            return;
        }
        // Velocity is in pixels per 500 ms, taken after the up event was added to the tracker.
        float velocity = getVelocity();
        float distance = maxXInit - minXInit;
        // Velocities of 400000 or more fling the full scroll range, slower ones a proportional
        // share; with a range of 33600 px, velocity 2000 gives 168 px over 40000 * 168 / 33600 =
        // 200 ms.
        if (Math.abs(velocity) < 400000) {
            distance = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, distance);
        valueAnimator.setDuration((long) (40000 * (distance / (maxXInit - minXInit))));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Kept per animator, so each update applies only the new part of the distance.
            private float lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue();
                float dis = current - lastValue;
                lastValue = current;
                // Each update moves xInit by the change in the animated value since the last
                // update, in the fling's direction, clamped to the scroll range.
                if (velocity < 0 && xInit > minXInit) {
                    if (xInit - dis <= minXInit) {
                        xInit = minXInit;
                    } else {
                        xInit -= dis;
                    }

                } else if (velocity > 0 && xInit < maxXInit) {
                    if (xInit + dis >= maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit += dis;
                    }
                }
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks touch handling until the fling ends or is cancelled.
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
            // Units of 500 ms match the thresholds in scrollAfterActionUp; without a tracker the
            // velocity is 0.
            velocityTracker.computeCurrentVelocity(500);
            return velocityTracker.getXVelocity();
        }
        return 0;
    }

    private void obtainVelocityTracker(MotionEvent event) {
        // When scrolling is off no tracker is kept, so getVelocity returns 0.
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
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickAction(MotionEvent event) {
        float x = event.getX();
        // A tap within interval / 10 px of a reading, thirty seconds of time, hits it, and the
        // earliest matching reading wins; tapping the shown reading again hides its tooltip, and a
        // tap that hits nothing leaves the selection unchanged.
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            long timeOffset = keys.get(number - 1).get(i) - begin;

            float xpc = xInit + Float.valueOf((timeOffset / 300000.0 * interval) + "");

            if (x >= xpc - interval / 10 && x <= xpc + interval / 10) {
                if (selectIndex != i) {
                    selectIndex = i;
                    isShow = true;
                    invalidate();
                } else {
                    isShow = false;
                    selectIndex = -1;
                    invalidate();
                }
                return;
            }

        }
    }

    /**
     * @param unit  单位
     * @param begin 开始时间
     * @param data  各探针的历史数据
     * @param id    选中的探针，0为全部
     */
    public void setValue(String unit, long begin, ArrayList<ArrayList<HistoryBean>> data, int id, boolean isHaveHigh, int lowTemp, int highTemp, String[] colors, boolean is24Hour) {
        // setValue calls invalidate, not requestLayout, so xOri and yOri keep the values measured
        // at the last changed layout.
        this.number = id;
        this.isHaveHigh = isHaveHigh;
        this.lowTemp = lowTemp;
        this.highTemp = highTemp;
        this.colors = colors;
        this.is24Hour = is24Hour;

        xValue.clear();

        // Labels run from 00:00 to 23:55; in 12-hour form hour 0 becomes 12 AM, 12 stays 12 PM and
        // 13 to 23 lose 12, so i = 162 (810 minutes) gives "01:30 PM".
        for (int i = 0; i < 288; i++) {
            int t = i * 5;
            int min = t % 60;
            int hour = t / 60;
            String minStr = min < 10 ? "0" + min : "" + min;
            String hourStrT = hour < 10 ? "0" + hour : "" + hour;

            if (is24Hour){
                xValue.add(hourStrT + ":" + minStr);
            }
            else{
                if (hour<12){
                    String hourS;
                    if (hour==0){
                        hourS="12";
                    }
                    else {
                        hourS =hourStrT;
                    }
                    xValue.add( hourS + ":" + minStr+" AM");
                }
                else{
                    if (hour>12){
                        hour-=12;
                    }
                    String hourS = hour < 10 ? "0" + hour : "" + hour;
                    xValue.add( hourS + ":" + minStr+" PM");
                }
            }
        }


        yValue.clear();
        HistoryBean max = null;
        HistoryBean min = null;
        // A chosen probe with no readings yet takes its axis range from all probes.
        if (id == 0 || data.get(id - 1).isEmpty()) {
            // Takes each probe's highest and lowest reading, then the extremes across probes; if
            // no probe has any reading, Collections.max on the empty list throws
            // NoSuchElementException.
            List<HistoryBean> maxBeans = new ArrayList<>();
            List<HistoryBean> minBeans = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).size() > 0) {
                    maxBeans.add(Collections.max(data.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            // dpValue is in tenths of a degree, so 1853 means 185.3.
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                    minBeans.add(Collections.min(data.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                }
            }
            max = Collections.max(maxBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
            min = Collections.min(minBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        } else {
            // Reached only when the selected probe has readings.
            List<HistoryBean> temperatureBeans = data.get(id - 1);
            if (temperatureBeans != null && temperatureBeans.size() > 0) {
                max = Collections.max(temperatureBeans, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue() - o2.getDpValue();
                    }
                });

                min = Collections.min(temperatureBeans, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue() - o2.getDpValue();
                    }
                });

            }
        }


        int maxValue;
        int minValue;

        // With high/low set, the axis range still comes from the readings, and max and min are
        // then replaced by the high and low temperatures for the marker lines.
        if (isHaveHigh) {//设置过最高温，最低温

            List<Double> vs = new ArrayList<>();
            if (max != null && min != null) {
                vs.add(max.getDpValue() / 10.0);
                vs.add(min.getDpValue() / 10.0);
            }
            this.max = Collections.max(vs);
            this.min = Collections.min(vs);

            // Converting to ℃ before ceil and floor makes the ticks whole degrees in the shown
            // unit.
            if (unit.equals("℃")) {
                maxValue = (int) Math.ceil((this.max - 32) / 1.8);
                minValue = (int) Math.floor((this.min - 32) / 1.8);
            } else {
                maxValue = (int) Math.ceil(this.max);
                minValue = (int) Math.floor(this.min);
            }

            this.max = highTemp;
            if (highTemp != lowTemp) {
                this.min = lowTemp;
            } else {
                this.min = min.getDpValue() / 10.0;
            }

        } else {
            if (max != null && min != null) {
                this.max = max.getDpValue() / 10.0;
                this.min = min.getDpValue() / 10.0;
            }
            if (unit.equals("℃")) {
                maxValue = (int) Math.ceil((this.max - 32) / 1.8);
                minValue = (int) Math.floor((this.min - 32) / 1.8);
            } else {
                maxValue = (int) Math.ceil(this.max);
                minValue = (int) Math.floor(this.min);
            }
        }


        //刻度间隔，正整数
        int judNuber = 1;


        int firstTick;
        if (id == 0) {

            // All probes get 8 ticks with a step of about a sixth of the range, at least 1,
            // centered on the midpoint: max 220 and min 150 give step 12, midpoint 185 and ticks
            // 143 to 227.
            judNuber = (int) Math.round((maxValue - minValue) / 6.0);
            if (judNuber < 1) {
                judNuber = 1;
            }
            firstTick = (int) Math.floor(Math.round((maxValue + minValue) / 2.0) - judNuber * 3.5);
            for (int i = 0; i < 8; i++) {
                double value = firstTick + i * judNuber;
                if (unit.equals("℃")) {
                    // ℃ ticks are converted back to the stored scale so points and ticks share one
                    // mapping; 60 becomes 140.
                    value = value * 1.8 + 32;
                }
                yValue.add(value);
            }
        } else {
            // One probe gets 6 ticks with a step of about a quarter of the range: max 200 and min
            // 160 give step 10 and ticks 155 to 205.
            judNuber = (int) Math.round((maxValue - minValue) / 4.0);

            if (judNuber < 1) {
                judNuber = 1;
            }

            firstTick = (int) Math.floor(Math.round((maxValue + minValue) / 2.0) - judNuber * 2.5);
            for (int i = 0; i < 6; i++) {
                double value = firstTick + i * judNuber;
                if (unit.equals("℃")) {
                    value = value * 1.8 + 32;
                }
                yValue.add(value);
            }
        }

        values.clear();
        for (int i = 0; i < data.size(); i++) {
            // A repeated timestamp within one probe keeps the last reading, since put replaces the
            // earlier value.
            TreeMap<Long, Double> value = new TreeMap<>();

            for (int j = 0; j < data.get(i).size(); j++) {
                Long key = data.get(i).get(j).getDateline();
                Double dot = data.get(i).get(j).getDpValue() / 10.0;
                value.put(key, dot);
            }

            values.add(value);
        }

        this.unit = unit;
        this.begin = begin;

        // On the first call keys is still empty and onLayout may have computed minXInit while
        // xValue was empty, so it is recomputed with all 288 labels.
        if (keys.size() == 0) {
            minXInit = width - interval * xValue.size();
        }

        keys.clear();

        for (int i = 0; i < values.size(); i++) {
            // keySet of a TreeMap iterates in ascending time, so each list lines up with its map's
            // sorted readings.
            List<Long> key = new ArrayList<Long>(values.get(i).keySet());
            keys.add(key);
        }

        invalidate();

    }



    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    private int dpToPx(int dp) { //dp转化成px
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: at density 2.75, 1 dp becomes (int) 3.25 = 3 px.
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    private int spToPx(int sp) {  //sp转化成px
        // scaledDensity includes the user's font scale, so text grows with system font settings.
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + (sp >= 0 ? 1 : -1) * 0.5f);
    }
}
