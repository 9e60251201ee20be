/*
 * Draws a scrollable trend chart of one temperature or humidity history series as a smoothed curve
 * over a time grid, with a tap-to-inspect tooltip and two drag sliders that change the label
 * steps. setValue turns the records into a time-sorted value map, builds the x and y label lists
 * and resets the slider state. Layout then derives the pixel geometry (axis origin, label spacing,
 * scroll bounds) from those lists, and onDraw paints grid, curve, tooltip and sliders from that
 * shared state. Panning only moves xInit and yInit, the screen positions of the first x tick and
 * the first y label, through drags, flings and the sliders; every point is placed relative to
 * them. Touch handling claims every event and splits moves between the two slider strips and the
 * chart according to where the finger went down.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget;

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
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.ControlPoint;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Iht20rTrendView extends View {
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint linePaint;
    private Paint selectPaint;
    private Paint selectTextPaint;
    private Paint slidePaint;
    private Paint slideTextPaint;
    private Paint bgPaint;

    public Iht20rTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Field initializers such as xInterval, the text sizes and the select bitmaps have already
        // run here, since Java runs them right after super(); initPaint depends on those sizes and
        // colors.
        initPaint();
        scroller = new OverScroller(context);//滑动的辅助类
        // The detector receives every event that onTouchEvent does not consume in a slider branch,
        // and its listener does the panning and flinging.
        gestureDetector = new GestureDetector(context, new ChartGestureListener());     //GestureDetector 手势识别
        // One drawable serves as the thumb for both sliders; drawSlide sets new bounds on it
        // before each draw.
        slideBar = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_trend_chart_slidebar);
    }

    public Iht20rTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Iht20rTrendView(Context context) {
        this(context, null);
    }

    //画笔初始化
    private void initPaint() {
        // Each paint is created once and reused every frame; linePaint and selectPaint have their
        // color and style changed while drawing, so the draw code sets them before each use.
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
        linePaint.setStyle(Paint.Style.STROKE);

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
        selectTextPaint.setColor(Color.BLACK);
        selectTextPaint.setStyle(Paint.Style.FILL);

        slidePaint = new Paint();
        slidePaint.setAntiAlias(true);
        slidePaint.setStrokeWidth(xylinewidth);
        slidePaint.setStrokeCap(Paint.Cap.ROUND);
        slidePaint.setColor(slidecolor);
        slidePaint.setStyle(Paint.Style.FILL);

        slideTextPaint = new Paint();
        slideTextPaint.setAntiAlias(true);
        slideTextPaint.setTextSize(xytextsize);
        slideTextPaint.setStrokeCap(Paint.Cap.ROUND);
        slideTextPaint.setColor(slidetextcolor);
        slideTextPaint.setStyle(Paint.Style.FILL);

        // bgPaint stays at its defaults and only carries the tooltip bitmap draws.
        bgPaint = new Paint();
    }

    private int xOri;       //x轴开始坐标
    private int yOri;       //y轴开始坐标
    /**
     * Length in px of the horizontal slider track, from xOri to half a thumb before the right
     * edge; xSlideLength is clamped to it.
     */
    private int slideWidth;
    private int width;
    private int height;
    /**
     * Bounds for xInit: maxXInit equals xOri, so the first tick cannot move right of the y axis,
     * and minXInit puts the end of the last label interval at the right edge.
     */
    private float minXInit;
    private float maxXInit;
    /**
     * Bounds for yInit: it stays between maxYInit (yOri) and height - minYInit, which works out to
     * yInterval * (labels - 1) + yOverLength.
     */
    private float minYInit;
    private float maxYInit;
    /**
     * Thumb offsets in px from the start of each slider track; setValue resets both to 0.
     */
    private float xSlideLength = 0f;
    private float ySlideLength = 0f;
    /**
     * Screen y of the lowest y label and screen x of the first x label (time begin); all points
     * and grid lines are placed relative to these two, so panning only changes them.
     */
    private float yInit;
    private float xInit;
    private int xInterval = dpToPx(50);  //x轴刻度间隔(刻度尺密度)
    private int yInterval;  //y轴刻度间隔(刻度尺密度)
    /**
     * Widest pixel gap between neighbouring sampled points that is still joined by the curve;
     * wider gaps break it.
     */
    private long disInterval;
    /**
     * Twice the record step in ms, set by setValue; day-mode layout turns it into disInterval.
     */
    private long inter;
    /**
     * Set from the data in setValue, then replaced by the first and last y labels, so the vertical
     * slider rebuilds labels over the same span.
     */
    private int high;       //最高温
    private int low;        //最低温
    private int yOverLength = dpToPx(20);    //y轴超出长度
    private int yOffTextLength = dpToPx(4);    //y轴文字偏移长度
    private int xOffTextLength = dpToPx(10);    //x轴文字偏移长度
    private long timeInterval; //x轴时间跨度,毫秒为单位
    private long minTimeInterval; //x轴最小时间跨度,毫秒为单位
    private int xylinecolor = 0xffebebeb;        //坐标线条颜色
    private int xylinewidth = dpToPx(1);         //坐标线条宽度
    private int xytextcolor = 0xff9e9e9f;        //坐标文字颜色
    private int xytextsize = spToPx(12);         //坐标文字大小
    private int slidecolor = 0xfff5f5f5;
    private int slidetextcolor = 0xffe1e1e1;
    private int linewidth = dpToPx(2);           //曲线宽度
    private int selectlinewidth = dpToPx(2);    //默认选中线条宽度
    private int slideInterval = dpToPx(10);        //滑块距离图标的距离
    private int slideHeight = dpToPx(10);        //滑块的高度
    private int slideBarSize = dpToPx(25);        //滚动方块的大小
    private int color;           //曲线颜色
    private int[] colors = new int[]{0xff53ccff, 0xff4171ff, 0xff57eadc, 0xff88ec63};
    private String unit = "";     //单位
    private boolean isTemp; //是否是温度
    private int dateMode; //0为时钟，1为星期，2为月，3为年
    /**
     * Raw index into the keys of the selected series, not an index among sampled points.
     */
    private int selectIndex = -1;   //选择数据的序号
    private int selectValue = -1; //选择的数据曲线
    private boolean isShow; //是否显示点击标志
    private int intervalMin = 0;//实时的数据时间间隔，单位分钟
    /**
     * Day-mode minutes per x label, picked by the horizontal slider from left to right; each
     * divides 1440, so initXValueList's labels cover exactly one day.
     */
    private int[] intervalMins = new int[]{5, 10, 15, 20, 30, 60, 120, 180, 240};
    /**
     * Humidity y label steps picked by the vertical slider from the bottom of its track to the
     * top, coarse to fine.
     */
    private int[] intervalHumi = new int[]{20, 10, 5, 4, 2, 1};


    private List<String> xValue = new ArrayList<>();    //x轴坐标
    private List<Double> yValue = new ArrayList<>();    //y轴坐标

    /**
     * One time-sorted map per series from record timestamp to display value; setValue fills
     * exactly one.
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<>();

    /**
     * Each map's keys as a list, so records can be reached by index: keys.get(s).get(i) is the
     * timestamp and values.get(s) maps it to the value.
     */
    private List<List<Long>> keys = new ArrayList<>();

    private Rect xValueRect;
    private OverScroller scroller;
    private GestureDetector gestureDetector;
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    private GradientDrawable slideBar;
    /**
     * Scratch list that initPoint overwrites for each series just before drawBrokenLine draws it.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();    //控制点集合
    private long begin; //开始时间
    /**
     * Timestamp held in place while the horizontal slider is dragged; 0 means not captured yet,
     * and a move outside both sliders resets it.
     */
    private long time = 0; //x轴滑动时间
    /**
     * Current y label step; 0 until the vertical slider is first used on the data of setValue.
     */
    private double s = 0; //步长
    /**
     * Temperature label step chosen by setValue; the vertical slider treats it as the coarsest
     * step.
     */
    private double step;
    /**
     * Value kept about 3.5 label steps above the x axis when the vertical slider changes the step;
     * 0 means use the midpoint of low and high.
     */
    private double yOffset = 0;

    /**
     * The block under changed measures label text and sets the plot origin only when the bounds
     * change; everything after it reruns on each layout, which setValue forces by toggling
     * visibility.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();
            height = getHeight();

            int yValueWidth;
            // The label column is at least as wide as five digits, widened if any y label is
            // wider.
            yValueWidth = getTextBounds("00000", xyTextPaint).width();
            for (int i = 0; i < yValue.size(); i++) {
                Rect yRect = getTextBounds("" + String.valueOf(yValue.get(i)), xyTextPaint);
                yValueWidth = yRect.width() > yValueWidth ? yRect.width() : yValueWidth;
            }
            // From the left, xOri leaves room for the vertical slider strip, the widest y label,
            // the text gap and the axis line.
            xOri = yValueWidth + xylinewidth + yOffTextLength + slideBarSize;
            int xValueHeight;
            xValueRect = getTextBounds("000", xyTextPaint);
            xValueHeight = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                Rect yRect = getTextBounds("" + xValue.get(i), xyTextPaint);
                xValueHeight = yRect.height() > xValueHeight ? yRect.height() : xValueHeight;
                xValueRect = yRect.width() > xValueRect.width() ? yRect : xValueRect;
            }

            // yOri, the plot's bottom edge, sits above the horizontal slider strip and its gap,
            // the x labels, their offset and the axis line.
            yOri = height - xValueHeight - xylinewidth - xOffTextLength - slideBarSize - slideInterval;

            slideWidth = width - slideBarSize / 2 - xOri;
        }

        // Labels share the height from yOri up to yOverLength below the top equally; e.g. yOri
        // 600, yOverLength 55 and 8 labels give (600 - 55) / 7 = 77 px per step, by integer
        // division.
        yInterval = (yOri - yOverLength) / (yValue.size() - 1);

        if (dateMode == IthParams.DATE_MODE_DAY) {
            // Day mode shows six x intervals across the plot; disInterval is the pixel width of
            // inter at that scale plus one, e.g. inter 600000 ms, xInterval 150 and timeInterval
            // 300000 ms give 301 px.
            xInterval = (width - xOri) / 6;
            disInterval = inter * xInterval / timeInterval + 1;
        }

        xInit = xOri;
        maxXInit = xInit;
        minXInit = width - xInterval * xValue.size();

        yInit = yOri;
        maxYInit = yInit;
        minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;

        // Initial scroll puts the latest record of the first series two intervals right of the y
        // axis, clamped to minXInit..maxXInit; e.g. 10 h after begin at 5-minute labels of 100 px
        // is 120 intervals, so xInit = xOri - 12000 + 200.
        if (keys.size() != 0 && keys.get(0).size() != 0) {
            long jiange = keys.get(0).get(keys.get(0).size() - 1) - begin;
            // xInterval * jiange is long arithmetic, so the division truncates to whole pixels
            // before the float conversion.
            xInit = xInit - Float.valueOf((xInterval * jiange / timeInterval) + "") + xInterval * 2;
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid first, then curve and tooltip over it, then the sliders over everything.
        canvas.drawColor(bgcolor);

        drawXY(canvas);
        drawBrokenLine(canvas);
        drawSlide(canvas);
    }

    /**
     * 绘制滑动方框和箭头
     *
     * @param canvas
     */
    private void drawSlide(Canvas canvas) {
        // The horizontal track, with "+" at its finer-step end and "—" at the other, and its thumb
        // exist only in day mode; the vertical track in the left strip is always drawn, from half
        // a thumb below the top down to yOri.
        Rect xRect = getTextBounds("+", slideTextPaint);
        if (dateMode == IthParams.DATE_MODE_DAY) {
            canvas.drawRect(new RectF(xOri, height - slideBarSize / 2 - slideHeight / 2, width - slideBarSize / 2, height - slideBarSize / 2 + slideHeight / 2), slidePaint);
            canvas.drawText("+", 0, 1, xOri + xRect.width() / 2, height - slideBarSize / 2 - slideHeight / 2 + xRect.height() * 3 / 2, slideTextPaint);
            canvas.drawText("—", 0, 1, width - slideBarSize / 2 - xRect.width() * 2, height - slideBarSize / 2 - slideHeight / 2 + xRect.height() * 3 / 2, slideTextPaint);

            // The horizontal thumb's centre is xSlideLength right of xOri, inside the bottom
            // slideBarSize pixels.
            slideBar.setBounds(new Rect((int) (xOri - slideBarSize / 2 + xSlideLength), height - slideBarSize, (int) (xOri + slideBarSize / 2 + xSlideLength), height));
            slideBar.draw(canvas);
        }

        canvas.drawRect(new RectF(slideBarSize / 2 - slideHeight / 2, slideBarSize / 2, slideBarSize / 2 + slideHeight / 2, yOri), slidePaint);
        canvas.drawText("+", 0, 1, slideBarSize / 2 - xRect.width() / 2, xRect.height() * 3 / 2 + slideBarSize / 2, slideTextPaint);
        canvas.drawText("—", 0, 1, slideBarSize / 2 - xRect.width() / 2 - dpToPx(1), yOri - xRect.height() / 2, slideTextPaint);      //dpToPx(1)为补足“—”与边界的差距

        // The vertical thumb's centre is ySlideLength above yOri, inside the left slideBarSize
        // strip.
        slideBar.setBounds(new Rect(0, (int) (yOri - slideBarSize / 2 - ySlideLength), slideBarSize, (int) (yOri + slideBarSize / 2 - ySlideLength)));
        slideBar.draw(canvas);
    }


    /**
     * 绘制坐标系
     *
     * @param canvas
     */
    private void drawXY(Canvas canvas) {
        //y轴坐标
        canvas.drawLine(xOri - xylinewidth / 2, yOri, xOri - xylinewidth / 2, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
        // Grid rows and labels below yOri are skipped, so after a vertical pan only rows inside
        // the plot show; rows and the x axis run to one interval past the last x label.
        xyTextPaint.setColor(xytextcolor);
        for (int i = 0; i < yValue.size(); i++) {
            if (yInit - yInterval * i <= yOri) {
                canvas.drawLine(xOri + xylinewidth, yInit - yInterval * i + xylinewidth / 2, xInit + xInterval * xValue.size(), yInit - yInterval * i + xylinewidth / 2, xyPaint);
                String value = yValue.get(i) + "";
                Rect vRect = getTextBounds(value, xyTextPaint);
                canvas.drawText(value, 0, value.length(), xOri - xylinewidth - yOffTextLength - vRect.width(), yInit - yInterval * i + vRect.height() / 2, xyTextPaint);
            }
        }

        //x轴坐标
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + xInterval * xValue.size(), yOri + xylinewidth / 2, xyPaint);
        for (int i = 0; i < xValue.size(); i++) {
            // Ticks left of the y axis are skipped; each label is centred under its tick.
            if (xInit + xInterval * i >= xOri) {
                canvas.drawLine(xInit + xInterval * i, yOri, xInit + xInterval * i, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);

                String value = xValue.get(i);
                Rect vRect = getTextBounds(value, xyTextPaint);
                canvas.drawText(value, 0, value.length(), xInit + xInterval * i - vRect.width() / 2, yOri + xylinewidth + xOffTextLength + vRect.height(), xyTextPaint);
            }
        }
    }

    /**
     * 初始化绘制点
     *
     * @param color 曲线在 values 中的序号
     */
    private void initPoint(int color) {
        // Builds screen points for series index color, dropping records closer in time to the last
        // kept one than timeInterval/5 in day mode (60 s at 5-minute labels) or minTimeInterval
        // otherwise; time starting at 0 lets the first record through.
        List<PointF> points = new ArrayList<>();     //数据点集合
        long time = 0;

        for (int i = 0; i < values.get(color).size(); i++) {
            if (dateMode == IthParams.DATE_MODE_DAY ? keys.get(color).get(i) - time >= timeInterval / 5 : keys.get(color).get(i) - time >= minTimeInterval) {
                time = keys.get(color).get(i);
                long jiange = keys.get(color).get(i) - begin;
                // x scales the time since begin to xInterval per timeInterval; y counts label
                // steps above the first label, since labels are evenly spaced, e.g. labels 20 and
                // 22, yInterval 50 and value 23 give 75 px above yInit.
                PointF p = new PointF(xInit + Float.valueOf((xInterval * jiange / timeInterval) + ""),
                        yInit - Float.valueOf((yInterval * (values.get(color).get(keys.get(color).get(i)) - yValue.get(0).doubleValue()) / (yValue.get(1).doubleValue() - yValue.get(0).doubleValue())) + ""));
                points.add(p);
            }
        }

        // ControlPoint.getControlPointList returns entries whose data point and two control points
        // feed cubicTo in drawBrokenLine.
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(points));        //获取控制点的集合
    }


    /**
     * 绘制折线
     *
     * @param canvas
     */
    private void drawBrokenLine(Canvas canvas) {
        // Curves go into a layer bounded to the plot height, so nothing spills below the x axis,
        // and the left strip is erased from that layer before it is merged back.
        int layerId = canvas.saveLayer(0, 0, width, yOri, null, Canvas.ALL_SAVE_FLAG);
        // Style is reset because the end of this method leaves linePaint set to fill.
        linePaint.setStyle(Paint.Style.STROKE);

        //绘制曲线
        for (int e = 0; e < values.size(); e++) {

            // Every series uses the single color chosen in setValue.
            linePaint.setColor(color);
            initPoint(e);
            Path path = new Path();     //Path相当于一个路线，用来画线
            if (controlPoints.size() > 1) {
                path.moveTo(controlPoints.get(0).getDataPoint().x, controlPoints.get(0).getDataPoint().y);
                for (int i = 0; i < controlPoints.size() - 1; i++) {
                    //点的间隔大于disInterval时断开曲线或只画孤立的点，否则用贝塞尔曲线控制点连接
                    if (Math.abs((int) controlPoints.get(i + 1).getDataPoint().x - (int) controlPoints.get(i).getDataPoint().x) > disInterval) {
                        if (i + 1 < controlPoints.size() - 1) {
                            if (Math.abs((int) controlPoints.get(i + 2).getDataPoint().x - (int) controlPoints.get(i + 1).getDataPoint().x) > disInterval) {
                                canvas.drawCircle(controlPoints.get(i + 1).getDataPoint().x, controlPoints.get(i + 1).getDataPoint().y, dpToPx(1), linePaint);
                            } else {
                                path.moveTo(controlPoints.get(i + 1).getDataPoint().x, controlPoints.get(i + 1).getDataPoint().y);
                            }
                        } else {
                            canvas.drawCircle(controlPoints.get(i + 1).getDataPoint().x, controlPoints.get(i + 1).getDataPoint().y, dpToPx(1), linePaint);
                        }
                    } else {
                        // The segment from i to i+1 uses i's second control point and i+1's first.
                        path.cubicTo(controlPoints.get(i).getConPoint2().x, controlPoints.get(i).getConPoint2().y, controlPoints.get(i + 1).getConPoint1().x, controlPoints.get(i + 1).getConPoint1().y, controlPoints.get(i + 1).getDataPoint().x, controlPoints.get(i + 1).getDataPoint().y);     //三阶贝塞尔曲线
                    }
                }
                canvas.drawPath(path, linePaint);
            } else if (controlPoints.size() == 1) {
                canvas.drawCircle(controlPoints.get(0).getDataPoint().x, controlPoints.get(0).getDataPoint().y, dpToPx(1), linePaint);
            }
        }
        // The tooltip is drawn into the same layer, so the erase below also hides any part of it
        // left of the y axis.
        drawBox(canvas);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // CLEAR over the strip from 0 to xOri erases curve pixels above the y labels; the xfermode
        // is removed right after so later draws with linePaint paint normally.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);

        canvas.restoreToCount(layerId);
    }

    //点击绘制框
    private void drawBox(Canvas canvas) {
        // Recomputes every record position of the selected series with initPoint's formulas and
        // draws the tooltip at raw index selectIndex; times show as HH:mm:ss, or MM-dd in year
        // mode.
        if (isShow) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            if (dateMode == IthParams.DATE_MODE_YEAR) {
                sdf = new SimpleDateFormat("MM-dd");
            }
            // selectValue must name an existing, non-empty series.
            if (selectValue != -1 && keys.size() > selectValue && keys.get(selectValue).size() != 0) {
                for (int i = 0; i < values.get(selectValue).size(); i++) {
                    long jiange = keys.get(selectValue).get(i) - begin;
                    float x = xInit + Float.valueOf((xInterval * jiange / timeInterval) + "");
                    float y = yInit - Float.valueOf(((yInterval * (values.get(selectValue).get(keys.get(selectValue).get(i)) - yValue.get(0).doubleValue()) / (yValue.get(1).doubleValue() - yValue.get(0).doubleValue()))) + "");
                    if (selectIndex == i) {
                        drawFloatTextBox(canvas, x, y, sdf.format(new Date(keys.get(selectValue).get(i))), values.get(selectValue).get(keys.get(selectValue).get(i)));
                    }
                }
            }
        }
    }

    //绘制框内文字
    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, double value) {
        // Draws a marker from the x axis to the top label row, a white dot with a 2 dp ring at the
        // point, then the tooltip bitmap with the value to one decimal plus unit and the time
        // under it.
        selectPaint.setColor(0xffccd9e0);       //画分割线 和 圆点 的颜色
        selectPaint.setStyle(Paint.Style.STROKE);       //画 分割线颜色	
        canvas.drawLine(x, yOri, x, yInit - yInterval * (yValue.size() - 1), selectPaint);        //画分割线
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);

        int rectHeight = selectBg.getHeight();
        // Values below the second-highest label get the box above the point and others get it
        // below, so it stays inside the grid; points within one interval of the right edge get it
        // on their left.
        if (value < yValue.get(yValue.size() - 2)) {
            Rect r1 = getTextBounds("0", selectTextPaint);

            if (x < width - xInterval) {
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - rectHeight + dpToPx(5), bgPaint);

                selectTextPaint.setColor(Color.BLACK);
                // Locale.ENGLISH keeps the decimal separator a point.
                String num = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(num, x + r1.width() * 2 + dpToPx(8), y - rectHeight / 2, selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x + r1.width() * 2 + dpToPx(8), y - rectHeight / 2 + r1.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - rectHeight + dpToPx(5), bgPaint);

                selectTextPaint.setColor(Color.BLACK);
                String num = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(num, x - r1.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - rectHeight / 2, selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - r1.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - rectHeight / 2 + r1.height() * 3 / 2, selectTextPaint);
            }
        } else {
            Rect r1 = getTextBounds("0", selectTextPaint);
            if (x < width - xInterval) {
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);

                selectTextPaint.setColor(Color.BLACK);
                String num = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(num, x + r1.width() * 2 + dpToPx(8), y + rectHeight / 2 - dpToPx(10), selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x + r1.width() * 2 + dpToPx(8), y + rectHeight / 2 + r1.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);

                selectTextPaint.setColor(Color.BLACK);
                String num = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(num, x - r1.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + rectHeight / 2 - dpToPx(10), selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - r1.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + rectHeight / 2 + r1.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }
    }

    /**
     * Where the current gesture went down; the slider branches test these and not the moving
     * finger, so a drag that starts on a slider stays on it.
     */
    private float clickStartX;
    private float clickStartY;

    /**
     * Every event is consumed so the view keeps getting the whole gesture; slider moves return
     * early and never reach the gesture detector, all other events do.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickStartX = event.getX();
                clickStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release less than 5 px horizontally from the press counts as a tap; vertical
                // travel is not checked.
                if (Math.abs(event.getX() - clickStartX) < 5) {
                    clickAction(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal slider: day mode only, with the press below yOri between half a thumb
                // left of xOri and the right edge.
                if (clickStartX > xOri - slideBarSize / 2 && clickStartX < (width) && clickStartY > yOri && clickStartY < height && dateMode == IthParams.DATE_MODE_DAY) {
                    xSlideLength = (event.getX() - xOri);
                    if (xSlideLength < 0) {
                        xSlideLength = 0;
                    } else if (xSlideLength > slideWidth) {
                        xSlideLength = slideWidth;
                    }

                    // The track splits into eight equal parts that pick one of the nine label
                    // intervals; e.g. slideWidth 800 gives 100 px parts, so a thumb 250 px along
                    // picks index 2, 15 minutes.
                    float xTemp = slideWidth / (intervalMins.length - 1);
                    intervalMin = intervalMins[(int) (xSlideLength / xTemp)];
                    initXValueList();
                    // The first slider move captures the timestamp two intervals right of the axis
                    // by inverting the xInit formula; xInit is then recomputed at the new scale so
                    // that timestamp stays in place.
                    if (time == 0)
                        time = (long) ((xOri - xInit + xInterval * 2) * timeInterval / xInterval) + begin;

                    // minXInit follows the new label count that initXValueList produced.
                    minXInit = width - xInterval * xValue.size();
                    xInit = xOri;
                    maxXInit = xInit;
                    xInit = xInit - Float.valueOf(((time - begin) * xInterval / timeInterval) + "") + xInterval * 2;
                    if (xInit < minXInit) {
                        xInit = minXInit;
                    } else if (xInit > maxXInit) {
                        xInit = maxXInit;
                    }
                    invalidate();
                    return true;
                }
                // Vertical slider: the press was left of the y axis and above the bottom of the
                // vertical track.
                if (clickStartX > 0 && clickStartX < xOri && clickStartY > 0 && clickStartY < yOri + slideBarSize / 2) {
                    ySlideLength = (yOri - event.getY());
                    if (ySlideLength < 0) {
                        ySlideLength = 0;
                    } else if (ySlideLength > yOri - slideBarSize / 2) {
                        ySlideLength = yOri - slideBarSize / 2;
                    }

                    if (isTemp) {
                        if (step < 10) {
                            // For steps under 10 the track is cut into step/0.1 parts, each
                            // lowering s by 0.1 from step; e.g. step 2 on a 400 px track gives 20
                            // parts of 20 px, so ySlideLength 130 gives s = 2 - 6 * 0.1 = 1.4.
                            s = step - Math.floor(ySlideLength / ((yOri - slideBarSize / 2) / (step / 0.1))) * 0.1;
                            if (s < 0.1) {
                                s = 0.1;
                            } else if (s > step) {
                                s = step;
                            }
                        } else {
                            // Steps of 10 or more drop by whole units, one per track/step pixels,
                            // down to 1.
                            s = step - Math.floor(ySlideLength / ((yOri - slideBarSize / 2) / step));
                            if (s < 1) {
                                s = 1;
                            } else if (s > step) {
                                s = step;
                            }
                        }

                    } else {
                        // Humidity picks one of six fixed steps, with the track split into five
                        // parts.
                        float yTemp = (yOri - slideBarSize / 2) / (intervalHumi.length - 1);
                        s = intervalHumi[(int) (ySlideLength / yTemp)];
                    }

                    // Labels are rebuilt from low in steps of s up to high, rounded to one
                    // decimal; e.g. low 14, high 35, s 1.4 give 15 + 1 = 16 labels. yInterval is
                    // not recomputed here, so a smaller step makes the grid taller and pannable.
                    int temp = (int) Math.floor((high - low) / s);
                    yValue.clear();
                    for (int i = 0; i < temp + 1; i++) {
                        yValue.add(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", low + i * s)));
                    }
                    yInit = yOri;
                    maxYInit = yInit;
                    minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;
                    if (yOffset == 0) {
                        yOffset = (high + low) / 2.0;
                    }
                    // Pans so yOffset sits 3.5 steps above the x axis, then clamps as onScroll
                    // does; e.g. yOffset 24.5, first label 14, s 1.4 give (7.5 - 3.5) steps,
                    // moving yInit 4 * yInterval below yOri.
                    yInit = yInit + Float.valueOf((((yOffset - yValue.get(0)) / s - 3.5) * yInterval) + "");
                    if (yInit < maxYInit) {
                        yInit = maxYInit;
                    } else if (yInit > height - minYInit) {
                        yInit = height - minYInit;
                    }
                    invalidate();
                    return true;
                }
                // After an ordinary drag, and once the slider has set s, the value 3.5 steps above
                // the axis is stored as yOffset by inverting the formula above, read before this
                // event's scroll is applied.
                if (s != 0) {
                    yOffset = low + ((yInit - yOri) / yInterval + 3.5) * s;
                }
                // Any move outside the sliders drops the captured horizontal anchor.
                time = 0;
                break;
        }

        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Scroller源码中computeScrollOffset这个方法会计算currX和currY的值，每次执行会判断当前使用的时间
     * 如果不大于总时间，根据不同插值器（一般默认为）计算出currX和currY值
     */
    @Override
    public void computeScroll() {
        // While a fling runs, the scroller's position becomes xInit and yInit directly; onFling
        // gave it the same bounds that onScroll clamps to.
        super.computeScroll();
        if (scroller.computeScrollOffset()) {          //判断动画是否结束
            xInit = scroller.getCurrX();
            yInit = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);     //会重新开始onDraw
        }
    }

    //点击相应的点，显示框内详情
    private void clickAction(MotionEvent event) {
        // Walks each series with initPoint's sampling rule and takes the first kept record whose x
        // lies within a tenth of an interval of the release x; selectIndex is that record's raw
        // index.
        selectIndex = -1;
        selectValue = -1;

        List<Integer> selects = new ArrayList<>();
        float x = event.getX();
        for (int i = 0; i < values.size(); i++) {
            long time = 0;
            for (int e = 0; e < values.get(i).size(); e++) {
                if (dateMode == IthParams.DATE_MODE_DAY ? keys.get(i).get(e) - time >= timeInterval / 5 : keys.get(i).get(e) - time >= minTimeInterval) {
                    time = keys.get(i).get(e);
                    long jiange = keys.get(i).get(e) - begin;
                    float v = xInit + Float.valueOf((xInterval * jiange / timeInterval) + "");
                    if (x >= v - xInterval / 10 && x <= v + xInterval / 10) {            //判断点击点个时间数轴的误差
                        if (selectIndex != e) {
                            selectIndex = e;
                        }
                        // When several series match, selectIndex keeps the index from the last of
                        // them, and that index is used for every candidate below.
                        selects.add(i);
                        break;
                    }
                }
            }
        }

        if (selects.size() == 0) {
            selectIndex = -1;
            isShow = false;
            invalidate();
        } else {
            // Among the matching series, the one whose point is vertically closest to the press y
            // wins.
            float tempDistance = Float.MAX_VALUE;
            for (int i = 0; i < selects.size(); i++) {
                float y = yInit - Float.valueOf((yInterval * (values.get(selects.get(i)).get(keys.get(selects.get(i)).get(selectIndex)) - yValue.get(0).doubleValue()) / (yValue.get(1).doubleValue() - yValue.get(0).doubleValue())) + "");
                if (Math.abs(y - clickStartY) < tempDistance) {
                    tempDistance = Math.abs(y - clickStartY);
                    selectValue = selects.get(i);
                }
            }
            isShow = true;
            invalidate();
        }
    }

    //初始化x轴坐标
    private void initXValueList() {
        // timeInterval becomes intervalMin in ms, and one HH:mm label per interval covers a day;
        // e.g. 15 minutes gives 96 labels from 00:00 to 23:45.
        timeInterval = intervalMin * 60 * 1000;
        int length = 1440 / intervalMin;

        xValue.clear();
        for (int i = 0; i < length; i++) {
            int time = intervalMin * i;
            int minute = time % 60;          //分钟
            int h = time / 60;          //小时
            String m = minute < 10 ? "0" + minute : "" + minute;
            String hour = h < 10 ? "0" + h : "" + h;
            xValue.add(hour + ":" + m);
        }
    }

    /**
     * 曲线初始化设置
     *
     * @param unit      单位
     * @param begin     开始时间
     * @param list      原始数据
     * @param isTemp    是否是温度数据
     * @param isExternal 是否是外部探头数据
     * @param dateMode  日期模式
     * @param timeStep  记录时间间隔
     * @param timeSteps 记录时间间隔倍数
     */
    public void setValue(final String unit, long begin, final List<IthHistoryBean> list, final boolean isTemp, final boolean isExternal, int dateMode, int timeStep, int timeSteps) {
        // list must not be empty, since Collections.max and min below throw NoSuchElementException
        // on an empty list; in year mode list itself is cleared and refilled and its beans'
        // datelines rewritten.
        this.unit = unit;
        this.begin = begin;
        this.isTemp = isTemp;
        this.dateMode = dateMode;
        // Twice timeStep minutes, in ms.
        inter = timeStep * 2 * 60 * 1000;
        // Slider positions, the vertical step and its anchor start over for new data.
        xSlideLength = 0;
        ySlideLength = 0;
        s = 0;
        yOffset = 0;

        if (dateMode == IthParams.DATE_MODE_DAY) {
            // Day mode starts at the finest 5-minute scale.
            intervalMin = 5;
            initXValueList();
        } else if (dateMode == IthParams.DATE_MODE_WEEK) {         //选择的是周
            // One 100 dp interval per 12 hours, labelled by weekday at 00:00 and 12:00 for seven
            // days from begin; disInterval is the width of timeSteps * timeStep minutes plus one,
            // e.g. 300 px with steps 5 and 2: 720 / 10 = 72, 300 / 72 = 4, giving 5.
            xInterval = dpToPx(100);
            timeInterval = 720 * 60 * 1000;
            minTimeInterval = 60 * 1000;
            disInterval = xInterval / (720 / (timeSteps * timeStep)) + 1;

            SimpleDateFormat sdf = new SimpleDateFormat("EEE");
            long day = 24 * 60 * 60 * 1000;
            xValue.clear();
            for (long i = 0; i < 7; i++) {
                String data = sdf.format(i * day + begin);
                xValue.add(data + " 00:00");
                xValue.add(data + " 12:00");
            }
        } else if (dateMode == IthParams.DATE_MODE_MONTH) {     //选择的是月
            // One 100 dp interval per day, with one MM-dd label for each of the days
            // CommonUtils.getMonthLastDay returns for begin.
            xInterval = dpToPx(100);
            timeInterval = 1440 * 60 * 1000;
            minTimeInterval = 60 * 1000;
            disInterval = xInterval / (1440 / (timeSteps * timeStep)) + 1;

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            long day = 24 * 60 * 60 * 1000;
            xValue.clear();
            long dayNum = CommonUtils.getMonthLastDay(begin);
            for (long i = 0; i < dayNum; i++) {
                String data = sdf.format(begin + (i * day));
                xValue.add(data + " 00:00");
            }
        } else if (dateMode == IthParams.DATE_MODE_YEAR) {     //选择的是年
            // Groups records by calendar day; the TreeMap keeps the day keys ascending.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            Map<String, List<IthHistoryBean>> historyMap = new TreeMap<>();
            for (int i = 0; i < list.size(); i++) {
                String temp = sdf1.format(list.get(i).getDateline());
                if (historyMap.containsKey(temp)) {
                    List<IthHistoryBean> beans = historyMap.get(temp);
                    beans.add(list.get(i));
                } else {
                    List<IthHistoryBean> beans = new ArrayList<>();
                    beans.add(list.get(i));
                    historyMap.put(temp, beans);
                }
            }
            list.clear();
            for (String key : historyMap.keySet()) {
                List<IthHistoryBean> beans = new ArrayList<>();
                // Keeps the day's highest and lowest record of the shown measure, external or
                // internal, temperature or humidity.
                IthHistoryBean maxBean = Collections.max(historyMap.get(key), new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean o1, IthHistoryBean o2) {
                        if (isExternal) {
                            return isTemp ? o1.getExTemp().getDpValue() - o2.getExTemp().getDpValue() : o1.getExHum().getDpValue() - o2.getExHum().getDpValue();
                        }
                        return isTemp ? o1.getTemp().getDpValue() - o2.getTemp().getDpValue() : o1.getHum().getDpValue() - o2.getHum().getDpValue();
                    }
                });
                IthHistoryBean minBean = Collections.min(historyMap.get(key), new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean o1, IthHistoryBean o2) {
                        if (isExternal) {
                            return isTemp ? o1.getExTemp().getDpValue() - o2.getExTemp().getDpValue() : o1.getExHum().getDpValue() - o2.getExHum().getDpValue();
                        }
                        return isTemp ? o1.getTemp().getDpValue() - o2.getTemp().getDpValue() : o1.getHum().getDpValue() - o2.getHum().getDpValue();
                    }
                });
                beans.add(maxBean);
                beans.add(minBean);
                Collections.sort(beans, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean o1, IthHistoryBean o2) {
                        return (int) (o1.getDateline() - o2.getDateline());
                    }
                });

                // The earlier extreme is stamped with the day's 00:00 and the later with 12:00,
                // giving two evenly spaced points a day; if one record is both extremes, both
                // entries are that bean and it ends with the 12:00 stamp.
                beans.get(0).setDateline(StringUtils.dateToStamp(key + "000000"));
                beans.get(1).setDateline(StringUtils.dateToStamp(key + "120000"));
                list.addAll(beans);
            }

            // One 200 dp interval per timeInterval ms with twelve month labels; the 12-hour
            // minTimeInterval keeps both daily points.
            xInterval = dpToPx(200);
            timeInterval = 2628028800L;
            minTimeInterval = 12 * 60 * 60 * 1000;
            disInterval = xInterval / 30 + 1;

            xValue.clear();
            for (long i = 0; i < 12; i++) {
                xValue.add((i + 1) + getContext().getString(R.string.device_ith_history_mode_month));
            }
        }

        // One of four palette colors, chosen by measure and by probe.
        if (isTemp) {       //显示温度
            if (isExternal) {
                color = colors[1];
            } else {
                color = colors[0];
            }
        } else {        //显示湿度
            if (isExternal) {
                color = colors[3];
            } else {
                color = colors[2];
            }
        }

        yValue.clear();
        double doubleHigh;
        double doubleLow;
        // Readings are in tenths, hence / 10.0; both branches read temperature fields, and for
        // humidity the fixed labels below replace this range.
        if (isExternal) {
            IthHistoryBean bean1 = Collections.max(list, new Comparator<IthHistoryBean>() {
                @Override
                public int compare(IthHistoryBean o1, IthHistoryBean o2) {
                    return o1.getExTemp().getDpValue() - o2.getExTemp().getDpValue();
                }
            });

            IthHistoryBean bean2 = Collections.min(list, new Comparator<IthHistoryBean>() {
                @Override
                public int compare(IthHistoryBean o1, IthHistoryBean o2) {
                    return o1.getExTemp().getDpValue() - o2.getExTemp().getDpValue();
                }
            });

            doubleHigh = bean1.getExTemp().getDpValue() / 10.0;
            doubleLow = bean2.getExTemp().getDpValue() / 10.0;
        } else {
            IthHistoryBean bean1 = Collections.max(list, new Comparator<IthHistoryBean>() {
                @Override
                public int compare(IthHistoryBean o1, IthHistoryBean o2) {
                    return o1.getTemp().getDpValue() - o2.getTemp().getDpValue();
                }
            });

            IthHistoryBean bean2 = Collections.min(list, new Comparator<IthHistoryBean>() {
                @Override
                public int compare(IthHistoryBean o1, IthHistoryBean o2) {
                    return o1.getTemp().getDpValue() - o2.getTemp().getDpValue();
                }
            });

            doubleHigh = bean1.getTemp().getDpValue() / 10.0;
            doubleLow = bean2.getTemp().getDpValue() / 10.0;
        }
        // Fahrenheit converts both extremes, and both units round outward to whole degrees.
        if (unit.equals("℉")) {     //温度单位为华氏度的情况
            high = (int) Math.ceil(1.8 * doubleHigh + 32);
            low = (int) Math.floor(1.8 * doubleLow + 32);
        } else {
            high = (int) Math.ceil(doubleHigh);
            low = (int) Math.floor(doubleLow);
        }

        if (isTemp) {
            // Eight labels with an integer step of at least 1, centred on the rounded midpoint:
            // e.g. high 31, low 18 give step ceil(13 / 6) = 3, start floor(25 - 10.5) = 14, labels
            // 14 to 35.
            step = (int) Math.ceil((high - low) / 6.0);
            if (step < 1) {
                step = 1;
            }
            int stepVlue = (int) Math.floor(Math.round((high + low) / 2.0) - 3.5 * step);
            for (int e = 0; e < 8; e++) {
                yValue.add(stepVlue + e * step);
            }
        } else {
            // Humidity uses fixed labels from 0 to 100 in steps of 20.
            for (int i = 0; i < 6; i++) {
                yValue.add(Double.valueOf(i * 20));
            }
        }

        // high and low become the outer labels, the span the vertical slider rebuilds over.
        high = yValue.get(yValue.size() - 1).intValue();
        low = yValue.get(0).intValue();

        values.clear();
        // Keyed by timestamp, so the map sorts by time and a repeated timestamp keeps the last
        // record; Fahrenheit values are rounded to one decimal.
        TreeMap<Long, Double> temp = new TreeMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (isTemp) {
                double tempNum;
                if (isExternal) {
                    tempNum = list.get(i).getExTemp().getDpValue() / 10.0;
                } else {
                    tempNum = list.get(i).getTemp().getDpValue() / 10.0;
                }

                if (unit.equals("℉")) {     //数据单位为华氏度的情况
                    temp.put(list.get(i).getDateline(), Double.valueOf(String.format(Locale.ENGLISH, "%.1f", tempNum * 1.8 + 32)));
                } else {
                    temp.put(list.get(i).getDateline(), tempNum);
                }
            } else {
                double tempNum;
                if (isExternal) {
                    tempNum = list.get(i).getExHum().getDpValue() / 10.0;
                } else {
                    tempNum = list.get(i).getHum().getDpValue() / 10.0;
                }
                double key = tempNum;
                temp.put(list.get(i).getDateline(), key);
            }
        }
        values.add(temp);

        keys.clear();
        // Each map's timestamps in ascending order, so index i matches the map's i-th entry.
        for (int i = 0; i < values.size(); i++) {
            List<Long> sub = new ArrayList<>(values.get(i).keySet());
            keys.add(sub);
        }

        // Toggling through GONE requests a new layout, so onLayout recomputes spacing and scroll
        // bounds for the new lists before the redraw.
        setVisibility(GONE);
        setVisibility(View.VISIBLE);
        invalidate();
    }


    //获取文字宽高
    private Rect getTextBounds(String text, Paint paint) {
        // A new Rect per call, so callers may keep the result, as onLayout does with xValueRect.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * dp转成px
     *
     * @param dp
     * @return
     */
    private int dpToPx(int dp) {
        // Rounds half away from zero; e.g. density 2.75 and 10 dp give 28 px.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * sp转成px
     *
     * @param sp
     * @return
     */
    private int spToPx(int sp) {
        // Same rounding with scaledDensity, so text sizes follow the user's font scale.
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + (sp >= 0 ? 0.5f : -0.5f));
    }

    //数据曲线外面的背景颜色
    private int bgcolor = 0xffffffff;

    /**
     * Pans the chart for the events onTouchEvent forwards: a scroll moves xInit and yInit within
     * their bounds, and a fling hands them to the OverScroller that computeScroll reads.
     */
    public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener{
        /**
         * 按下屏幕
         * @param e
         */
        @Override
        public boolean onDown(MotionEvent e) {
            //没有飞到目的地时，重新按下，立即停止，使用abortAnimation();
            scroller.abortAnimation();
            // Aborting stops a running fling when a new touch lands; the return value only becomes
            // the detector's result, which onTouchEvent ignores.
            return false;
        }



        /**
         * @param e1 点下屏幕时的点
         * @param e2 滑动时的点
         * @param distanceX 横向滑动距离
         * @param distanceY 纵向滑动距离
         * @return true代表处理事件
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the previous minus the current position, so subtracting
            // moves the grid with the finger.
            xInit = xInit - distanceX;
            yInit = yInit - distanceY;
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }

            if (yInit < maxYInit) {
                yInit = maxYInit;
            } else if (yInit > height - minYInit) {
                yInit = height - minYInit;
            }
            invalidate();
            return true;
        }

        /**
         * Fling是一个手指在屏幕上面快速移动的手势
         * @param e1 起始点
         * @param e2 终点的点
         * @param velocityX 横向每秒钟的速度
         * @param velocityY 纵向每秒钟的速度
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling bounds match onScroll's clamps, so the animation stays in the allowed
            // range.
            scroller.fling(((int) xInit),((int)yInit),(int)velocityX,(int)velocityY,(int)minXInit,(int)maxXInit,
                    (int)maxYInit,(int)(height - minYInit));
            return true;
        }

        /**
         *双击事件
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are not handled.
            return false;
        }
    }


}
