/*
 * Draws a scrollable temperature-history chart: temperature ticks on the Y axis, 288 five-minute
 * time labels on the X axis, one smoothed curve per probe or only the selected probe, optional
 * high and low alarm lines, and a tooltip for a tapped sample. setValue is the entry point: it
 * builds the labels, picks the Y range and tick spacing, stores each probe's samples keyed by
 * time, and then invalidates. onLayout fixes the axis origins and scroll limits from text sizes.
 * onDraw paints the header, axes, limit lines and curves in an order where each step sets a field
 * that a later step reads. Touch handling moves the shared xInit offset by dragging or by a
 * decelerating fling, and a tap toggles the selected sample.
 */
package com.valbenia.smartpro.wifi.bbq.view;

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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class BBQTrendView extends View {
    private int bgcolor;
    private int xylinecolor;
    private int xylinewidth;
    private int xytextcolor;
    private int xytextsize;
    private int datalinewidth;
    private int maxlinecolor;
    private int maxlinewidth;
    private int minlinecolor;
    private int minlinewidth;
    private int selectlinewidth;
    /**
     * Horizontal pixel distance between neighbouring X labels. Because labels are five minutes
     * apart, this is also the pixel width of 300000 ms on the time scale.
     */
    private int interval;
    /**
     * Curve color per probe, read with Color.parseColor. setValue replaces these defaults, and
     * index k colors probe k, so there must be an entry for every probe that is drawn.
     */
    private String[] colors;
    /**
     * X axis labels, one per five-minute slot across a day, rebuilt by setValue in either 24-hour
     * or AM/PM form.
     */
    private List<String> xValue;
    /**
     * Y tick values in ascending order, kept in the data's scale. When unit is ℃ they are stored
     * converted with ty * 1.8 + 32 and converted back only for the labels, so data values can be
     * mapped against them directly.
     */
    private List<Double> yValue;
    /**
     * For each probe, the sample value keyed by its timestamp in milliseconds; the TreeMap keeps
     * the samples in time order.
     */
    private List<TreeMap<Long, Double>> values;
    /**
     * For each probe, the sorted timestamps of the matching values map. Sample i is reached as
     * values.get(k).get(keys.get(k).get(i)).
     */
    private List<List<Long>> keys;
    /**
     * Gates velocity tracking and the fling after ACTION_UP. Only the initializer assigns it, and
     * it assigns true.
     */
    private boolean isScroll;
    /**
     * Display unit text. The string ℃ switches the Y range, the axis labels and the tooltip values
     * to Celsius; any other text leaves values unconverted.
     */
    private String unit;

    private Paint xyPaint;//绘制坐标轴的画笔
    private Paint xyTextPaint;//绘制坐标轴文字的画笔
    private Paint maxPaint;//绘制最大值的画笔
    private Paint minPaint;//绘制最小值的画笔
    private Paint linePaint;//绘制折线的画笔
    private Paint selectPaint;//绘制选中的画笔
    private Paint selectTextPaint; // 绘制曲线点击时弹出的框里的文字
    private Bitmap selectBg; // 绘制曲线点击时弹出的框的背景
    private Bitmap leftSelectBg; // 绘制曲线点击时弹出的框的背景
    private Paint bgPaint; // 绘制图片的画笔

    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private VelocityTracker velocityTracker;//用于滑动速度算法实现惯性滑动

    private Rect xValueRect;//X轴数据中最宽文字的区域

    private List<PointF> dataPoints;//每一条折线的数据点坐标
    private List<ControlPoint> controlPoints;

    /**
     * Last pointer x during a drag; each ACTION_MOVE scrolls by the change since the previous
     * event.
     */
    private float startX;
    /**
     * Pointer x at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private float clickStartX;
    /**
     * Changes with every drag and fling. Label i is drawn at xInit + interval * i, and a sample at
     * time t is drawn at xInit + (t - begin) / 300000 * interval.
     */
    private float xInit;//x数据坐标初始位置x坐标
    private float maxXInit;//X轴可显示数据右移最大时x的初始位置
    private float minXInit;//X轴可显示数据左移最大时x的初始位置
    private int width;//View的宽度
    private int height;//View 的高度
    private int xOri;//坐标轴起始位置X轴坐标
    private int yOri;//Y轴坐标
    private int startY;//Y轴起始位置
    private int yLength;//Y轴长度
    private long begin;//数据起始时间
    /**
     * Set on every layout. The first onDraw that has data clears it after scrolling near the
     * current time.
     */
    boolean isFirst;//是否是此页面的第一次显示
    /**
     * Selected probe. A value of 0 draws all probes without legend, limit lines or taps; a value
     * of n draws only probe n and uses index n - 1 into values, keys and colors.
     */
    private int number;

    /**
     * True while the fling animator runs; during that time onTouchEvent passes every event to
     * super.
     */
    private boolean isScrolling;
    /**
     * Position in keys of the tapped sample, or -1 when nothing is selected.
     */
    private int selectIndex;
    /**
     * Whether drawBox paints the tooltip for selectIndex.
     */
    private boolean isShow;
    /**
     * When true, the alarm limits join the Y range and the high and low lines are drawn.
     */
    private boolean isHaveHigh;
    /**
     * Alarm limits as passed to setValue, divided by 10 before use. When the two are equal, only
     * the high line is drawn.
     */
    private int lowTemp, highTemp;
    private boolean is24Hour;
    /**
     * Y positions of the high and low lines, in the data's scale, set by setValue. They keep their
     * previous values whenever setValue finds nothing to replace them with.
     */
    private double max;
    private double min;

    {
        // Instance initializers run after the View super constructor. That is why getContext() and
        // getResources(), used by dpToPx, spToPx and the bitmap decoding, are already available
        // here.
        bgcolor = 0xfff7f7f7;
        xylinecolor = 0xffe6e6e6;
        xylinewidth = dpToPx(1);
        xytextcolor = 0xff9e9e9f;
        xytextsize = spToPx(12);
        maxlinecolor = 0xffffded1;
        maxlinewidth = dpToPx(1);
        minlinecolor = 0xffd1eaff;
        minlinewidth = dpToPx(1);
        selectlinewidth = dpToPx(2);
        datalinewidth = dpToPx(2);
        interval = dpToPx(60);
        colors = new String[]{"#ff5a27", "#f2bc18", "#7fcc14", "#3dcca8"};
        xValue = new ArrayList<>();
        yValue = new ArrayList<>();
        values = new ArrayList<>();
        keys = new ArrayList<>();
        isScroll = true;
        unit = "";
        // The two tooltip backgrounds go on either side of the point in drawFloatTextBox, and the
        // height of selectBg sets the vertical text offsets for both.
        selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
        leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
        dataPoints = new ArrayList<>();
        controlPoints = new ArrayList<>();
        isScrolling = false;
        selectIndex = -1;
        isShow = false;
    }

    public BBQTrendView(Context context) {
        this(context, null);
    }

    public BBQTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBQTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // All drawing of this view, including the offscreen layer that drawBrokenLine clears with
        // PorterDuff CLEAR, runs in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        initPaint();
    }

    /**
     * Builds every paint from the size and color fields that the initializer has already filled.
     * linePaint gets its color per probe in drawBrokenLine. selectPaint and selectTextPaint change
     * color and style on each drawFloatTextBox call.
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
        selectPaint.setColor(0xffffffff);

        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(0xff000000);
        selectTextPaint.setStyle(Paint.Style.FILL);

        // Default paint, used only to draw the tooltip bitmaps.
        bgPaint = new Paint();

        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    }

    /**
     * Axis origins are recomputed only when the bounds change, but the scroll position and limits
     * are reset on every layout. Any layout pass therefore returns the chart to the start of the
     * timeline and re-arms the jump to the current time.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //此处初始化为X轴和Y轴的原点位置的坐标，根据此坐标初始化其他的坐标数据
        if (changed) {
            width = getWidth();
            height = getHeight();
            // Y labels get at least the width of "000". Each tick widens this if its label text,
            // converted to ℃ when the unit says so, is wider. yValue here is whatever setValue
            // last built, which is empty before the first call.
            float yValueTextWidth = getTextBounds("000", xyTextPaint).width();
            for (int i = 0; i < yValue.size(); i++) {
                float temWidth;

                if (unit.equals("℃")) {
                    temWidth = getTextBounds("" + (int) (((yValue.get(i) - 32) / 1.8)), xyTextPaint).width();
                } else {
                    temWidth = getTextBounds("" + yValue.get(i).intValue(), xyTextPaint).width();
                }

                if (temWidth > yValueTextWidth)
                    yValueTextWidth = temWidth;
            }
            int paddingLeft = dpToPx(2);
            int paddingBottom = dpToPx(2);
            int paddingXbottom = dpToPx(3);
            int paddingYbottom = dpToPx(2);
            // Places the Y axis to the right of the widest Y label, plus small paddings and the
            // axis stroke.
            xOri = (int) (paddingLeft + yValueTextWidth + paddingBottom + xylinewidth);
            // Starts from "000" and keeps the widest X label rectangle; the tallest label height
            // sets yOri below.
            xValueRect = getTextBounds("000", xyTextPaint);
            float maxHeight = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                Rect rect = getTextBounds("" + xValue.get(i), xyTextPaint);

                if (rect.height() > maxHeight)
                    maxHeight = rect.height();
                if (rect.width() > xValueRect.width())
                    xValueRect = rect;
            }
            // Leaves room under the X axis for the tallest X label and its paddings.
            yOri = (int) (height - paddingYbottom - maxHeight - paddingXbottom - xylinewidth);
        }
        // At this position label 0 sits one interval right of the Y axis, which is the furthest
        // the data can be dragged to the right.
        xInit = interval + xOri;//X轴可显示数据的右移最大位置
        maxXInit = xInit;
        // Example: width 1080 px, interval 180 px and 288 labels give 1080 - 51840 = -50760. The
        // last label then lands at -50760 + 180 * 287 = 900, one interval left of the right edge.
        minXInit = width - interval * xValue.size();//X轴的左移最大位置
        isFirst = true;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters. drawHead sets startY; drawXY reads it and sets yLength; drawMaxMin and
        // drawBrokenLine map values using yLength. Moving a call shifts the positions drawn by the
        // later ones.
        drawHead(canvas);
        drawXY(canvas);
        // Limit lines exist only when a single probe is shown.
        if (number != 0) {
            drawMaxMin(canvas);
        }
        drawBrokenLine(canvas);
        //当此页面是第一次显示并且存在数据时，滚动到当前时间附近的位置
        if (begin != 0 && isFirst) {
            isFirst = false;
            long between = System.currentTimeMillis() - begin;
            // Elapsed time becomes a leftward shift of one interval per 300000 ms, and two
            // intervals are added back. Example: begin one hour ago gives 12 intervals, so xInit
            // becomes xOri - 9 * interval, and the current time then lands at xOri + 3 * interval.
            xInit = xInit - Float.valueOf("" + between / (1.0 * 300 * 1000) * interval) + 2 * interval;
            // Clamped to the drag limits; the invalidate redraws with the new xInit, because this
            // frame used the old one.
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
            invalidate();
        }

    }

    /**
     * 绘制Highest和Lowest
     */
    private void drawHead(Canvas canvas) {
        // The legend is drawn only for a single probe, placed relative to xOri, with each sample
        // line at half the text height.
        Rect highestRect = getTextBounds("Highest", xyTextPaint);
        if (number != 0) {
            // highestLine
            canvas.drawLine(xOri - dpToPx(20), highestRect.height() / 2, xOri, highestRect.height() / 2, maxPaint);
            //highest
            canvas.drawText("Highest", xOri + dpToPx(10), highestRect.height(), xyTextPaint);
            // lowestline
            canvas.drawLine(xOri + dpToPx(60) + highestRect.width(), highestRect.height() / 2, xOri + dpToPx(80) + highestRect.width(), highestRect.height() / 2, minPaint);
            // lowest
            canvas.drawText("Lowest", xOri + dpToPx(90) + highestRect.width(), highestRect.height(), xyTextPaint);
        }

        // draw unit:℃ or ℉
        Rect UnitRect = getTextBounds("Unit:" + unit, xyTextPaint);
        // Right-aligned 20dp from the view's right edge, with its baseline at the text height.
        canvas.drawText("Unit:" + unit, width - UnitRect.width() - dpToPx(20), UnitRect.height(), xyTextPaint);

        // Top of the plot area, 20dp below the unit text. It is recomputed every frame, before
        // drawXY uses it.
        startY = UnitRect.height() + dpToPx(20);
    }

    /**
     * 绘制XY轴
     */
    private void drawXY(Canvas canvas) {
        //绘制Y轴
        canvas.drawLine(xOri - xylinewidth / 2, startY, xOri - xylinewidth / 2, yOri, xyPaint);
        // Keeps the top tick about 20dp below startY.
        yLength = yOri - dpToPx(20) - startY;

        // Integer pixel spacing between ticks; for example, yLength 700 with 8 ticks gives 100 px.
        // setValue always fills 6 or 8 ticks. Before setValue the list is empty, so the loop below
        // draws nothing.
        int y = yLength / (yValue.size() - 1);
        for (int i = 0; i < yValue.size(); i++) {
            // Tick 0 lies on the X axis, so it gets a label but no grid line. Grid lines run to
            // the end of the last label slot and scroll with xInit.
            if (i != 0) {
                // 画水平网格线
                canvas.drawLine(xOri + xylinewidth, yOri - y * i + xylinewidth / 2, xInit + interval * xValue.size(), yOri - y * i + xylinewidth / 2, xyPaint);
            }
            xyTextPaint.setColor(xytextcolor);
            String tm = "" + new Double(yValue.get(i)).intValue();

            // 绘制Y轴的单位是℉还是℃
            if ("℃".equals(unit)) {
                // Converts the stored tick back to Celsius and truncates it with the int cast; for
                // example, a stored 122.0 becomes 50.
                tm = "" + (int) ((yValue.get(i) - 32) / 1.8);
            }

            Rect yValueRect = getTextBounds(tm, xyTextPaint);
            canvas.drawText(tm, 0, tm.length(), xOri - xylinewidth - dpToPx(3) - yValueRect.width(), yOri - y * i + yValueRect.height() / 2, xyTextPaint);
        }
        //绘制X轴
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(), yOri + xylinewidth / 2, xyPaint);
        for (int i = 0; i < xValue.size(); i++) {
            //条目
            if (xInit + interval * i >= xOri) {
                canvas.drawLine(xInit + interval * i, startY, xInit + interval * i, yOri, xyPaint);
                String tm = xValue.get(i);
                Rect xValueRect = getTextBounds(tm, xyTextPaint);
                // Centres each label under its vertical grid line.
                canvas.drawText(tm, 0, tm.length(), xInit + interval * i - xValueRect.width() / 2, yOri + xylinewidth + dpToPx(5) + xValueRect.height(), xyTextPaint);
            }
        }
    }

    /**
     * draw maxtemp mintemp
     */
    private void drawMaxMin(Canvas canvas) {
        // Needs samples for the selected probe and isHaveHigh. Values map linearly from the first
        // tick to the last tick onto yOri through yOri - yLength. Example: ticks 50 to 300,
        // yLength 500 px and max 175 give yOri - 500 * 125 / 250 = yOri - 250.
        if (keys.get(number - 1).size() != 0 && isHaveHigh) {
            float maxY = Float.valueOf("" + ((yOri - yLength * (max - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
            canvas.drawLine(xOri, maxY, xInit + interval * xValue.size(), maxY, maxPaint);

            // The low line is drawn only when the two alarm limits differ.
            if (highTemp != lowTemp) {
                float minY = Float.valueOf("" + (yOri - yLength * (min - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0))));
                canvas.drawLine(xOri, minY, xInit + interval * xValue.size(), minY, minPaint);
            }
        }
    }

    /**
     * 计算指定曲线的数据点坐标和控制点
     */
    private void initPoint(int key) {
        // Rebuilds the shared dataPoints and controlPoints for one probe, replacing the previous
        // probe's points, so callers must use them before the next call. x uses the label time
        // scale: a sample 30 minutes after begin lands 6 intervals right of xInit. y uses the same
        // mapping as drawMaxMin.
        dataPoints.clear();
        for (int i = 0; i < values.get(key).size(); i++) {
            long between = keys.get(key).get(i) - begin;
            float x = xInit + Float.valueOf("" + (between / (1.0 * 300 * 1000) * interval));
            float y = Float.valueOf("" + ((yOri - yLength * (values.get(key).get(keys.get(key).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
            PointF point1 = new PointF(x, y);
            dataPoints.add(point1);
        }
        controlPoints.clear();
        // ControlPoint.getControlPointList supplies Bezier handles per point. For each segment,
        // drawBrokenLine reads getConPoint2 of point i and getConPoint1 of point i + 1.
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    /**
     * 绘制曲线路径
     */
    private void drawBrokenLine(Canvas canvas) {
        // Curves go into an offscreen layer so that the CLEAR below erases only curve and tooltip
        // pixels, not the axes already drawn on the canvas.
        int saved = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        if (number != 0) {
            // A single probe uses color and data index number - 1.
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number - 1);
            Path linePath = new Path();
            if (dataPoints.size() > 0)
                linePath.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);

            for (int i = 0; i < controlPoints.size() - 1; i++) {
                // Neighbouring samples more than one interval apart in whole pixels, meaning more
                // than five minutes apart, start a new subpath instead of a curve, so missing data
                // leaves a visible gap. For example, samples ten minutes apart are two intervals
                // apart and break the line.
                if (Math.abs((int) dataPoints.get(i + 1).x - (int) dataPoints.get(i).x) > interval) {
                    linePath.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                } else {
                    linePath.cubicTo(controlPoints.get(i).getConPoint2().x,
                            controlPoints.get(i).getConPoint2().y,
                            controlPoints.get(i + 1).getConPoint1().x,
                            controlPoints.get(i + 1).getConPoint1().y,
                            dataPoints.get(i + 1).x,
                            dataPoints.get(i + 1).y);
                }
            }
            canvas.drawPath(linePath, linePaint);
        } else {
            // With all probes shown, each probe recomputes the shared points and is drawn in
            // colors[key].
            for (int key = 0; key < values.size(); key++) {
                linePaint.setColor(Color.parseColor(colors[key]));
                initPoint(key);
                Path linePath = new Path();
                if (dataPoints.size() > 0)
                    linePath.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                for (int i = 0; i < controlPoints.size() - 1; i++) {
                    if (Math.abs((int) dataPoints.get(i + 1).x - (int) dataPoints.get(i).x) > interval) {
                        linePath.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                    } else {
                        linePath.cubicTo(controlPoints.get(i).getConPoint2().x,
                                controlPoints.get(i).getConPoint2().y,
                                controlPoints.get(i + 1).getConPoint1().x,
                                controlPoints.get(i + 1).getConPoint1().y,
                                dataPoints.get(i + 1).x,
                                dataPoints.get(i + 1).y);
                    }
                }
                canvas.drawPath(linePath, linePaint);
            }
        }
        // The tooltip is drawn inside the layer, so the clear below also cuts it at the Y axis.
        if (number != 0)
            drawBox(canvas);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // CLEAR wipes the layer's pixels left of xOri, hiding curves scrolled under the Y labels.
        // The Xfermode is reset right after so later uses of linePaint draw normally.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);
        // Composites the layer onto the canvas.
        canvas.restoreToCount(saved);
    }

    /**
     * 绘制点击曲线上的点出现的信息
     */
    private void drawBox(Canvas canvas) {
        // Recomputes each sample's position the same way initPoint does and draws the tooltip for
        // the sample at selectIndex. The time pattern follows is24Hour.
        if (isShow) {
            SimpleDateFormat sdf;
            if (is24Hour) {
                sdf = new SimpleDateFormat("HH:mm:ss");
            } else {
                sdf = new SimpleDateFormat("hh:mm:ss");
            }
            if (keys.get(number - 1).size() != 0) {
                for (int i = 0; i < values.get(number - 1).size(); i++) {
                    long between = keys.get(number - 1).get(i) - begin;
                    float x = xInit + Float.valueOf("" + (between / (1.0 * 300 * 1000) * interval));
                    float y = Float.valueOf("" + ((yOri - yLength * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
                    if (selectIndex == i) {
                        drawFloatTextBox(canvas, x, y, sdf.format(new Date(keys.get(number - 1).get(i))), values.get(number - 1).get(keys.get(number - 1).get(i)));
                    }
                }
            }
        }
    }

    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, double temp) {
        // Draws a white vertical marker line through the point, then a white dot of radius 4dp
        // ringed at 2dp in the axis text color.
        selectPaint.setColor(0xffffffff);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x, startY, x, yOri, selectPaint);
        selectPaint.setColor(0xffffffff);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);
        int bitmapHeight = selectBg.getHeight();
        // One decimal place; for example, 25.34 shows as "25.3".
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        // Values below the second-highest tick get the box above the point, and values in the top
        // band get it below the point, which keeps the box inside the plot. The comparison runs
        // before any ℃ conversion because ticks are kept in the data's scale.
        if (temp < yValue.get(yValue.size() - 2)) {
            if ("℃".equals(unit)) {
                temp = (temp - 32) / 1.8;
            }
            Rect rect = getTextBounds("0", selectTextPaint);
            // Points more than one interval from the right edge get the box on their right;
            // otherwise it goes on their left so it does not run past the view.
            if (x < width - interval) {
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - bitmapHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(0xff000000);
                // Text starts two "0" widths plus 8dp right of the point. The time line sits one
                // and a half text heights below the value line.
                canvas.drawText(decimalFormat.format(temp) + unit, rect.width() * 2 + x + dpToPx(8), y - bitmapHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, rect.width() * 2 + x + dpToPx(8), y - bitmapHeight / 2 + rect.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - bitmapHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(0xff000000);
                canvas.drawText(decimalFormat.format(temp) + unit, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bitmapHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bitmapHeight / 2 + rect.height() * 3 / 2, selectTextPaint);
            }
        } else {
            if ("℃".equals(unit)) {
                temp = (temp - 32) / 1.8;
            }
            Rect rect = getTextBounds("0", selectTextPaint);
            if (x < width - interval) {
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(0xff000000);
                canvas.drawText(decimalFormat.format(temp) + " " + unit, rect.width() * 2 + x + dpToPx(8), y + bitmapHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, rect.width() * 2 + x + dpToPx(8), y + bitmapHeight / 2 + rect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(0xff000000);
                canvas.drawText(decimalFormat.format(temp) + " " + unit, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bitmapHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bitmapHeight / 2 + rect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }
    }

    /**
     * 触摸滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a fling runs, touches are handed to super and the chart does not scroll.
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        // request father get touchEvent
        getParent().requestDisallowInterceptTouchEvent(true);
        // 获得 VelocityTracker 类实例
        obtainVelocityTracker(event);

        // Stays true for the whole gesture, so the parent does not take horizontal drags until UP
        // or CANCEL releases it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                clickStartX = startX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags scroll only when the labels are wider than the area right of the Y axis.
                if (interval * xValue.size() > width - xOri) {
                    float moveX = event.getX() - startX;
                    startX = event.getX();
                    // Clamps so xInit stays between minXInit and maxXInit.
                    if (xInit + moveX < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + moveX > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + moveX;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Less than 5 px between DOWN and UP counts as a tap. Taps select samples only
                // when a single probe is shown.
                if (Math.abs(event.getX() - clickStartX) < 5) {
                    if (number != 0) {
                        clickAction(event);
                    }
                }

                // Must run before recycleVelocityTracker, because it reads the tracker's velocity.
                scrollAfterActionUp();

                getParent().requestDisallowInterceptTouchEvent(false);
                // 释放 VelocityTracker 实例
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture releases the parent and the tracker without any fling.
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    // 抬起手指后 的惯性滚动
    private void scrollAfterActionUp() {
        // Returns with no fling when isScroll is false.
        if (!isScroll) {
            return;
        }
        // Pixels per 500 ms, as set up by getVelocity.
        final float velocity = getVelocity();
        float velocityMax = 400000f;// 速度最大值
        float offset = maxXInit - minXInit;
        float velocityShold = Math.abs(velocity);//速度的绝对值
        // The fling distance scales with speed up to the whole scroll range. Example: a range of
        // 10000 px at velocity 2000 gives 10000 * 2000 / 400000 = 50 px.
        if (velocityShold < velocityMax) {
            // 根据滑动速度计算偏移量
            offset = (maxXInit - minXInit) * Math.abs(velocity) / velocityMax;
        }

        final float startXInit = xInit;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, offset);
        // Duration is proportional to distance: 40000 ms for the full range, so 50 px of 10000
        // takes 200 ms.
        valueAnimator.setDuration((long) (offset / (maxXInit - minXInit) * 40000));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                // The sign of the velocity sets the direction. Each frame moves from startXInit
                // and clamps at the limit; there is no movement once xInit already sits at the
                // limit in that direction.
                if (velocity < 0 && xInit > minXInit) {
                    if (startXInit - offset <= minXInit) {
                        xInit = minXInit;
                    } else xInit = startXInit - offset;
                } else if (velocity > 0 && xInit < maxXInit) {
                    if (startXInit + offset >= maxXInit) {
                        xInit = maxXInit;
                    } else xInit = startXInit + offset;
                }
                invalidate();
            }
        });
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

    /**
     * 获得水平方向滚动速度
     */
    private float getVelocity() {
        // Returns 0 when no tracker exists, in which case the fling has zero length.
        float value = 0f;
        if (velocityTracker != null) {
            // Units of 500 ms, so the result is pixels per half second.
            velocityTracker.computeCurrentVelocity(500);
            value = velocityTracker.getXVelocity();
        }
        return value;
    }

    private void obtainVelocityTracker(MotionEvent event) {
        if (!isScroll) {
            return;
        }
        // The tracker is created at the first event of a gesture and reused until ACTION_UP or
        // ACTION_CANCEL recycles it.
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

    /**
     * 点击曲线
     */
    private void clickAction(MotionEvent event) {
        // Hit-tests horizontally only, within interval / 10 pixels of each sample of the selected
        // probe; the first match wins. Tapping the selected sample again clears the selection. A
        // tap near no sample leaves the selection unchanged.
        float x = event.getX();
        for (int t = 0; t < values.get(number - 1).size(); t++) {
            long between = keys.get(number - 1).get(t) - begin;
            float mX = xInit + Float.valueOf("" + (between / (1.0 * 300 * 1000) * interval));
            if (x >= mX - interval / 10 && x <= mX + interval / 10) {
                if (selectIndex != t) {
                    selectIndex = t;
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
     * 提供给外部调用的数据设置方法，在此方法中初始化了页面和数据中的一些变量
     */
    public void setValue(String unit, long time, ArrayList<ArrayList<HistoryBean>> listHistory, int number, boolean isHaveHigh, int lowTemp, int highTemp, String[] colors, boolean is24Hour) {
        // listHistory holds one list per probe. number selects the probe, where 0 means all.
        // lowTemp and highTemp are alarm limits. time is begin, the timestamp placed at label 0.
        this.number = number;
        this.isHaveHigh = isHaveHigh;
        this.lowTemp = lowTemp;
        this.highTemp = highTemp;
        this.colors = colors;
        this.is24Hour = is24Hour;
        xValue.clear();
        // 24 * 12 = 288 labels. Example: i = 200 gives 1000 minutes, which is hour 16 and minute
        // 40, shown as "16:40" or "04:40 PM".
        for (int i = 0; i < 24 * 12; i++) {
            int minutes = i * 5 % 60;
            int hour = i * 5 / 60;
            String m, h;

            if (minutes < 10) {
                m = "0" + minutes;
            } else {
                m = "" + minutes;
            }

            if (hour < 10) {
                h = "0" + hour;
            } else {
                h = hour + "";
            }
            if (is24Hour) {
                xValue.add(h + ":" + m);
            } else {
                // Hour 0 shows as 12 AM. Hours 13 to 23 subtract 12, while hour 12 stays "12 PM".
                if (hour < 12) {
                    if (hour == 0) {
                        h = "12";
                    }
                    xValue.add(h + ":" + m + " AM");
                } else {
                    if (hour > 12) {
                        hour = hour - 12;
                    }
                    if (hour < 10) {
                        h = "0" + hour;
                    } else {
                        h = "" + hour;
                    }
                    xValue.add(h + ":" + m + " PM");
                }
            }
        }

        yValue.clear();
        HistoryBean historyBeanMax = null, historyBeanMin = null;

        if (number == 0) {
            // Across all probes, the range uses the extremes of every non-empty list. If every
            // list is empty, the alarm limits or the last range set it, as for an empty probe.
            ArrayList<HistoryBean> hisMax = new ArrayList<>();
            // Collects each non-empty probe's own maximum and minimum, then picks the overall
            // extremes from those.
            ArrayList<HistoryBean> hisMin = new ArrayList<>();
            for (int i = 0; i < listHistory.size(); i++) {
                if (listHistory.get(i).size() > 0) {
                    HistoryBean itemMax = Collections.max(listHistory.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean lhs, HistoryBean rhs) {
                            // All comparators order samples by getDpValue through subtraction.
                            return lhs.getDpValue() - rhs.getDpValue();
                        }
                    });
                    HistoryBean itemMin = Collections.min(listHistory.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean lhs, HistoryBean rhs) {
                            return lhs.getDpValue() - rhs.getDpValue();
                        }
                    });
                    hisMax.add(itemMax);
                    hisMin.add(itemMin);
                }

            }
            if (hisMax.size() > 0) {
                historyBeanMax = Collections.max(hisMax, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean lhs, HistoryBean rhs) {
                        return lhs.getDpValue() - rhs.getDpValue();
                    }
                });

                historyBeanMin = Collections.min(hisMin, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean lhs, HistoryBean rhs) {
                        return lhs.getDpValue() - rhs.getDpValue();
                    }
                });
            }
        } else {
            // Single probe: extremes come from list number - 1 only, and stay null when that list
            // is empty.
            ArrayList<HistoryBean> temList = listHistory.get(number - 1);
            if (temList != null && temList.size() > 0) {
                historyBeanMax = Collections.max(temList, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean lhs, HistoryBean rhs) {
                        return lhs.getDpValue() - rhs.getDpValue();
                    }
                });
                historyBeanMin = Collections.min(temList, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean lhs, HistoryBean rhs) {
                        return lhs.getDpValue() - rhs.getDpValue();
                    }
                });
            }
        }

        int yMax;
        int yMin;
        // With alarm limits, the Y range spans both limits and any data extremes. Example:
        // highTemp 2500 becomes 250.0, and a sample of 2537 becomes 253 / 10 = 25.3, because the
        // integer division by 10 runs first.
        if (isHaveHigh) {
            List<Double> dataList = new ArrayList<>();
            dataList.add(highTemp * 1.0 / 10);
            dataList.add(lowTemp * 1.0 / 10);
            if (historyBeanMax != null && historyBeanMin != null) {
                dataList.add(historyBeanMax.getDpValue() / 10 * 1.0 / 10);
                dataList.add(historyBeanMin.getDpValue() / 10 * 1.0 / 10);
            }
            max = Collections.max(dataList);
            min = Collections.min(dataList);
            if (unit.equals("℃")) {//Y轴是否需要转换为℃
                // The int casts truncate toward zero, so the range bounds are whole degrees in the
                // display unit.
                yMax = (int) ((max - 32) / 1.8);
                yMin = (int) ((min - 32) / 1.8);
            } else {
                yMax = (int) max;
                yMin = (int) min;
            }

            // After the range is fixed, max and min are reused as the line positions: high at the
            // upper limit; low at the lower limit, or at the data minimum when the two limits are
            // equal.
            max = highTemp * 1.0 / 10;
            if (highTemp != lowTemp) {
                min = lowTemp * 1.0 / 10;
            } else if (historyBeanMin != null) {
                min = historyBeanMin.getDpValue() / 10 * 1.0 / 10;
            }
        } else {
            // Without limits, the data extremes set both the range and max/min. With no data, the
            // previous max and min are kept.
            if (historyBeanMax != null && historyBeanMin != null) {
                max = historyBeanMax.getDpValue() / 10 * 1.0 / 10;
                min = historyBeanMin.getDpValue() / 10 * 1.0 / 10;
            }
            if (unit.equals("℃")) {//Y轴是否需要转换为℃
                yMax = (int) ((max - 32) / 1.8);
                yMin = (int) ((min - 32) / 1.8);
            } else {
                yMax = (int) max;
                yMin = (int) min;
            }
        }
        //确定Y轴的坐标
        int t = 0;
        // All probes: 8 ticks, spaced by the span. Example: yMin 68 and yMax 230 give a span of
        // 162, so gap is 50, t = (68 / 50) * 50 - 50 = 0, and the ticks are 0 to 350.
        if (number == 0) {
            int dis = yMax - yMin;
            //gap对应xy轴的间隔
            int gap = 200;
            if (dis <= 5) {
                gap = 1;
            } else if (dis <= 25) {
                gap = 5;
            } else if (dis <= 50) {
                gap = 10;
            } else if (dis <= 125) {
                gap = 25;
            } else if (dis <= 250) {
                gap = 50;
            } else if (dis <= 500) {
                gap = 100;
            } else if (dis <= 750) {
                gap = 150;
            } else if (dis > 1000) {
                // Spans over 1000 round up to 250-step blocks at 50 each; for example, 1100 gives
                // (1349 / 250) * 50 = 250. Spans from 751 to 1000 keep the default of 200.
                gap = (dis + 249) / 250 * 50;
            }
            // Rounds yMin down to a multiple of gap, toward zero, then steps one gap lower so the
            // lowest value sits above the first tick.
            t = (yMin / gap) * gap - gap;
            for (int i = 0; i < 8; i++) {
                double ty = t + i * gap;
                if (unit.equals("℃")) {//Y轴是否需要转换为℃
                    ty = ty * 1.8 + 32;
                }
                yValue.add(ty);
            }
        } else {
            // Single probe: 6 ticks with a finer table. Example: yMin 68 and yMax 120 give a span
            // of 52, so gap is 25, t = 50 - 25 = 25, and the ticks are 25 to 150.
            int dis = yMax - yMin;
            //gap对应xy轴的间隔
            int gap = 200;
            if (dis <= 3) {
                gap = 1;
            } else if (dis <= 15) {
                gap = 5;
            } else if (dis <= 30) {
                gap = 10;
            } else if (dis <= 75) {
                gap = 25;
            } else if (dis <= 150) {
                gap = 50;
            } else if (dis <= 300) {
                gap = 100;
            } else if (dis <= 450) {
                gap = 150;
            } else if (dis > 600) {
                // Spans over 600 use 150-step blocks at 50 each; spans from 451 to 600 keep 200.
                gap = (dis + 149) / 150 * 50;
            }
            t = (yMin / gap) * gap - gap;
            for (int i = 0; i < 6; i++) {
                double ty = t + i * gap;
                if (unit.equals("℃")) {//Y轴是否需要转换为℃
                    ty = ty * 1.8 + 32;
                }
                yValue.add(ty);
            }
        }
        // Rebuilt for every probe, including empty lists, so indexes in values and keys match
        // listHistory.
        values.clear();
        //原始数据
        for (int i = 0; i < listHistory.size(); i++) {
            TreeMap<Long, Double> treeMap = new TreeMap<>();
            for (int j = 0; j < listHistory.get(i).size(); j++) {
                // A repeated timestamp keeps only the last value put for it.
                Long key = listHistory.get(i).get(j).getDateline();
                double value = listHistory.get(i).get(j).getDpValue() / 10 * 1.0 / 10;
                treeMap.put(key, value);
            }
            values.add(treeMap);
        }
        // The Y range above used the parameter; drawing reads this field, which changes only here.
        this.unit = unit;
        this.begin = time;
        //X轴的左移最大位置
        minXInit = width - interval * xValue.size();
        keys.clear();
        for (int i = 0; i < values.size(); i++) {
            List<Long> list = new ArrayList<>(values.get(i).keySet());
            keys.add(list);
        }
        // xInit and isFirst are not reset here, so the jump to the current time waits for a layout
        // pass.
        invalidate();
    }

    /**
     * 获得文字的矩形区域
     */
    private Rect getTextBounds(String value, Paint paint) {
        // Measures the tight pixel bounds of the text with the given paint's current text size.
        Rect rect = new Rect();
        paint.getTextBounds(value, 0, value.length(), rect);
        return rect;
    }

    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        // Rounds half away from zero; for example, 1 dp at density 2.75 gives (int) 3.25 = 3.
        int px = (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
        return px;
    }

    /**
     * sp转px
     */
    private int spToPx(int sp) {
        // Uses scaledDensity, so text size follows the user's font scale setting.
        int px = (int) (sp * getContext().getResources().getDisplayMetrics().scaledDensity + (sp >= 0 ? 0.5f : -0.5f));
        return px;
    }
}
