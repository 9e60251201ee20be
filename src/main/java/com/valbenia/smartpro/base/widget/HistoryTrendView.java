/*
 * Draws a pannable line chart of one or more timestamped series against a 24-hour time axis, with
 * a slider under the plot that changes the minutes per X tick and a slider on its left that
 * changes the Y tick step. setValue turns HistoryBean lists into one sorted TreeMap and one
 * matching key list per series, builds the Y ticks and X labels, and toggles visibility so that
 * onLayout runs again and derives the origin, tick spacing and starting scroll position. onDraw
 * then paints the grid, the Bezier curves in an offscreen layer (cut off left of the Y axis) and
 * the two sliders. Touches that start on a slider rebuild the ticks and reposition xInit/yInit,
 * other drags and flings pan through the GestureDetector and OverScroller, and a tap selects a
 * sample for a tooltip when a single series is shown. setValue has to run before layout and
 * drawing, because yCount, timeInterval and the data lists come from it.
 */
package com.valbenia.smartpro.base.widget;

import android.annotation.SuppressLint;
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
 * 描述: 折线图
 **/
@SuppressLint("ClickableViewAccessibility")
public class HistoryTrendView extends View {

    /**
     * Full view size in pixels, taken in onLayout only when the layout changed.
     */
    private int width;
    private int height;
    /**
     * xOri is the pixel x of the Y axis (left edge of the plot) and yOri the pixel y of the X axis
     * (bottom edge of the plot); both leave room for the label text and the sliders.
     */
    private int xOri;
    private int yOri;
    private Rect xValueRect;//xValue 内容最大为000,故获取000的
    private Paint xyPaint;//x,y轴
    private Paint xyTextPaint;
    private Paint maxPaint;//max,min 线

    private Paint minPaint;
    private Paint linePaint;//broken line
    private Paint bgPaint;
    private Paint selectPaint;
    private Paint selectTextPaint;
    private Paint slidePaint;
    private Paint slideTextPaint;
    private Bitmap selectBg;
    private Bitmap leftSelectBg;


    /**
     * Number of Y ticks set by setValue (8 for all series, 6 for one); onLayout divides the plot
     * height by yCount - 1.
     */
    private int yCount;
    /**
     * Pixel gaps between neighbouring X ticks and Y ticks; the initConfig values are replaced in
     * every onLayout.
     */
    private int xInterval;
    private int yInterval;
    private int yOverLength; //y轴超出的上下长度
    private int yOffTextLength;//水平文字与竖线间距
    private int xOffTextLength;//垂直文字与横线距离
    /**
     * xInit is the pixel x of the first X label (time begin) and yInit the pixel y of yValue[0];
     * panning moves them. xInit is held between minXInit and maxXInit, while yInit is held between
     * maxYInit and height - minYInit, so maxYInit acts as the lower bound.
     */
    private float xInit;
    private float yInit;
    private float minXInit;
    private float minYInit;
    private float maxXInit;
    private float maxYInit;
    private int bgcolor;
    private int xylinecolor;
    private int xylinewidth;
    private int xytextsize;
    private int xytextcolor;
    private int maxlinecolor;
    private int maxlinewidth;
    private int minlinecolor;
    private int minlinewidth;
    private int selectlinewidth;
    private int datalinewidth;
    /**
     * Series colours in the format accepted by Color.parseColor, picked by series position (series
     * i uses colors[i]).
     */
    private String[] colors;
    /**
     * xValue holds the time labels from initXValueList; yValue holds the evenly spaced ascending
     * tick values, and yValue[0] with yValue[1] defines the value-to-pixel scale.
     */
    private List<String> xValue;
    private List<Double> yValue;

    /**
     * After setValue, high and low are the top and bottom tick values that the Y slider rebuilds
     * ticks between; highTemp and lowTemp are threshold values drawn as horizontal lines by
     * drawMaxMin.
     */
    private int high, low;
    private int highTemp, lowTemp;
    /**
     * "10" draws only the highTemp line, "11" draws both the highTemp and the lowTemp lines, and
     * any other value draws neither.
     */
    private String mode;//温度点变更坐标
    /**
     * Screen points of the series currently being drawn, rebuilt by initPoint for each series,
     * together with the Bezier control points that ControlPoint derives from them.
     */
    private List<PointF> dataPoints;
    private List<ControlPoint> controlPoints;

    /**
     * Timestamp kept at a fixed spot while the X slider is dragged; 0 means not yet taken, and it
     * is reset by any move that is not on a slider.
     */
    private long time = 0;

    /**
     * offInterval comes from setValue; disInterval is the pixel gap between neighbouring points
     * beyond which they are not joined, offInterval * xInterval / 5 + 1, e.g. 10 and 100 px give
     * 201 px.
     */
    private long offInterval;
    private long disInterval;

    private boolean is24Hour;

    /**
     * currentStep is the Y tick step chosen with the Y slider (0 until it is first dragged); step
     * is the step computed by setValue and is the largest value currentStep may take.
     */
    private double currentStep = 0;
    private double step;

    /**
     * Value that a Y zoom keeps at a fixed height, 3.5 steps above the X axis; 0 means unset, and
     * it is then replaced by the midpoint of high and low.
     */
    private double yOffset = 0;

    //滑动
    private OverScroller scroller;
    /**
     * Receives the raw touch events after onTouchEvent has handled the sliders, and turns them
     * into pan, fling and down callbacks.
     */
    private GestureDetector gestureDetector;
    //x,y滑条长度
    private int slideInterval;
    /**
     * Slider track length in pixels along the bottom, from xOri to half a thumb before the right
     * edge; xSlideLength runs from 0 to this value.
     */
    private int slideWidth;//拖动条宽度
    private int slideHeight;
    private int slideBarSize;//滑动块大小

    /**
     * Thumb offsets in pixels: xSlideLength to the right of xOri, ySlideLength upward from yOri.
     */
    private float xSlideLength;
    private float ySlideLength;
    /**
     * One drawable used for both thumbs; drawSlide moves its bounds between the two draws.
     */
    private GradientDrawable slideBar;

    /**
     * One map per series from timestamp to display value, in ascending time order; keys.get(s)
     * holds the same timestamps as a list, so keys.get(s).get(i) is the i-th key of values.get(s).
     */
    private List<TreeMap<Long, Double>> values;//核心数据
    private List<List<Long>> keys;

    /**
     * Appended to the tooltip value; when it is "℃", setValue and refreshLine also convert the raw
     * values.
     */
    private String unit;


    /**
     * Minutes per X tick that the X slider can choose, from finest at the left end to coarsest at
     * the right end.
     */
    private int[] intervalMins = {5, 10, 15, 20, 30, 60, 120, 180, 240};
    private int intervalMin;

    /**
     * Index into the full key list of the selected series for the tooltip, -1 when none; it is set
     * and cleared together with isShow by clickAction.
     */
    private int selectIndex;
    private boolean isShow;

    //图表显示选中的时间
    private long begin;
    /**
     * timeInterval is the milliseconds covered by one xInterval; begin is the timestamp drawn at
     * xInit; number is 0 for all series, otherwise the 1-based index of the one series shown.
     */
    private long timeInterval;
    private int number;


    public HistoryTrendView(Context context) {
        this(context, null);
    }

    public HistoryTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initConfig runs first because it resolves the sizes and colours that initPaint copies into
     * the paints.
     */
    public HistoryTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);//禁用硬件加速，不然无法使用PorterDuffXfermode
        initPaint();
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        slideBar = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_trend_chart_slidebar);
    }

    /**
     * Fills in the default colours, sizes and empty lists; xInterval and yInterval set here are
     * only placeholders until onLayout.
     */
    private void initConfig() {
        bgcolor = 0xfff7f7f7;
        xylinecolor = 0xffe6e6e6;
        xylinewidth = dpToPx(1);
        xytextsize = spToPx(10);
        xytextcolor = 0xff9e9e9f;
        maxlinecolor = 0xffffded1;
        maxlinewidth = dpToPx(1);
        minlinecolor = 0xffd1eaff;
        minlinewidth = dpToPx(1);

        selectlinewidth = dpToPx(2);

        datalinewidth = dpToPx(2);

        colors = new String[]{"#ff5a27", "#f2bc18", "#7fcc14", "#3dcca8", "#4DB5FF", "#6B5DFE", "#F98715", "#3B81E3"};

        slideInterval = dpToPx(10);

        slideHeight = dpToPx(10);
        slideBarSize = dpToPx(25);
        xSlideLength = 0;
        ySlideLength = 0;

        xValue = new ArrayList<>();
        yValue = new ArrayList<>();

        values = new ArrayList<>();
        keys = new ArrayList<>();
        unit = "";

        xInterval = dpToPx(60);
        yInterval = dpToPx(80);
        yOverLength = dpToPx(20);//y轴超出的上下长度
        yOffTextLength = dpToPx(4);//水平文字与竖线间距
        xOffTextLength = dpToPx(10);
        // Tooltip backgrounds: selectBg and leftSelectBg are swapped depending on which side of
        // the point and above or below it the box goes.
        selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
        leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
        dataPoints = new ArrayList<>();
        controlPoints = new ArrayList<>();
        selectIndex = -1;
        isShow = false;
    }

    /**
     * Builds one Paint per drawn element; the slider paints reuse the axis colour and text size,
     * and bgPaint stays default because it only blits bitmaps.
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
        slidePaint.setColor(xylinecolor);
        slidePaint.setStyle(Paint.Style.FILL);

        slideTextPaint = new Paint();
        slideTextPaint.setAntiAlias(true);
        slideTextPaint.setTextSize(xytextsize);
        slideTextPaint.setStrokeCap(Paint.Cap.ROUND);
        slideTextPaint.setColor(xytextcolor);
        slideTextPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint();
    }

    /**
     * Measures label text only when the bounds changed, but recomputes tick spacing, scroll limits
     * and the start position on every layout, which is how setValue's visibility toggle takes
     * effect.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();//整个视图宽度
            height = getHeight();//整个视图高度
            // The Y label column is at least as wide as "00000" and grows to the widest tick text;
            // xOri then adds the axis width, the text gap and the vertical slider.
            String text = "00000";
            float xTempWeight = getTextBounds(text, xyTextPaint).width();
            for (int i = 0; i < yValue.size(); i++) {
                text = yValue.get(i) + "";
                float len = getTextBounds(text, xyTextPaint).width();
                if (len > xTempWeight) {
                    xTempWeight = len;
                }
            }
            xOri = (int) (xTempWeight + xylinewidth + yOffTextLength + slideBarSize);

            //X轴刻度文字
            text = "000";
            xValueRect = getTextBounds(text, xyTextPaint);
            float yTempHeight = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                text = xValue.get(i) + "";
                Rect rect = getTextBounds(text, xyTextPaint);
                if (rect.height() > yTempHeight) {
                    yTempHeight = rect.height();
                }
                if (rect.width() > xValueRect.width()) {
                    xValueRect = rect;
                }
            }
            // yOri keeps space below the plot for the tallest X label, its gap and the horizontal
            // slider with its spacing.
            yOri = (int) (height - yTempHeight - xylinewidth - xOffTextLength - slideBarSize - slideInterval);
            slideWidth = width - slideBarSize / 2 - xOri;
        }
        // Splits the height from yOverLength down to yOri into yCount - 1 gaps, e.g. yOri 600,
        // yOverLength 60 and yCount 6 give 108 px.
        yInterval = (yOri - yOverLength) / (yCount - 1);

        // Six X tick gaps fit across the plot width, whatever the number of labels.
        xInterval = (width - xOri) / 6;
        disInterval = offInterval * xInterval / (long) (5) + 1;
        xInit = xOri;
        maxXInit = xInit;
        // minXInit is the leftmost xInit, where the last label ends at the right edge: with 288
        // labels at 100 px it is width - 28800.
        minXInit = width - xInterval * xValue.size();
        yInit = yOri;
        maxYInit = yInit;//y轴底部，从上往下，值越大，图像越低
        // minYInit is derived from the current tick count; onScroll and onFling use height -
        // minYInit as the highest allowed yInit.
        minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;
        //根据选择的时间，初始位置
        if (keys.size() != 0 && timeInterval > 0) {
            // The distance is from begin to the newest timestamp, across all series when number is
            // 0, otherwise in the selected series only; xInit is moved so that point sits two tick
            // gaps right of the Y axis. E.g. 3 h at 5-minute ticks and 100 px gives 10800000 * 100
            // / 300000 = 3600 px, so xInit = xOri - 3600 + 200 before clamping; the long division
            // truncates to whole pixels.
            long distance = 0;
            if (number == 0) {
                List<Long> lastTime = new ArrayList<>();
                for (int i = 0; i < keys.size(); i++) {
                    if (keys.get(i) != null && keys.get(i).size() > 0) {
                        lastTime.add(keys.get(i).get(keys.get(i).size() - 1));
                    }
                }
                if (lastTime.size() != 0) {
                    long maxTime = Collections.max(lastTime);
                    distance = maxTime - begin;
                }
            } else {
                if (keys.get(number - 1).size() != 0) {
                    distance = keys.get(number - 1).get(keys.get(number - 1).size() - 1) - begin;
                }
            }
            xInit = xInit - Float.valueOf(distance * xInterval / timeInterval + "") + (xInterval * 2);
            //控制滑动在一定范围内
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The curves are drawn after the grid and the sliders last, so the layer that is cleared left
     * of the Y axis never covers a slider.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawXY(canvas);
        drawBrokenLine(canvas);
        drawSlide(canvas);
    }

    /**
     * Draws the horizontal track along the bottom with "+" at its left end and "—" at its right
     * end, then places its thumb at xOri + xSlideLength.
     */
    private void drawSlide(Canvas canvas) {
        Rect slideRect = getTextBounds("+", slideTextPaint);
        canvas.drawRect(new RectF(xOri, height - slideBarSize / 2 - slideHeight / 2, width - slideBarSize / 2, height - slideBarSize / 2 + slideHeight / 2), slidePaint);
        canvas.drawText("+", 0, 1, xOri + slideRect.width() / 2, height - slideBarSize / 2 - slideHeight / 2 + slideRect.height() * 3 / 2, slideTextPaint);
        canvas.drawText("—", 0, 1, width - slideBarSize / 2 - slideRect.width() * 2, height - slideBarSize / 2 - slideHeight / 2 + slideRect.height() * 3 / 2, slideTextPaint);
        //X
        slideBar.setBounds(new Rect((int) (xOri - slideBarSize / 2 + xSlideLength), height - slideBarSize, (int) (xOri + slideBarSize / 2 + xSlideLength), height));
        slideBar.draw(canvas);

        //Y
        canvas.drawRect(new RectF(slideBarSize / 2 - slideHeight / 2, slideBarSize / 2, slideBarSize / 2 + slideHeight / 2, yOri), slidePaint);
        canvas.drawText("+", 0, 1, slideBarSize / 2 - slideRect.width() / 2, slideBarSize / 2 + slideRect.height() * 3 / 2, slideTextPaint);
        canvas.drawText("—", 0, 1, slideBarSize / 2 - slideRect.width() / 2 - dpToPx(1), yOri - slideRect.height() / 2, slideTextPaint);
        //Y
        slideBar.setBounds(new Rect(0, (int) (yOri - slideBarSize / 2 - ySlideLength), slideBarSize, (int) (yOri + slideBarSize / 2 - ySlideLength)));
        slideBar.draw(canvas);
    }

    /**
     * 画 XY 轴
     */
    private void drawXY(Canvas canvas) {
        //Y轴
        canvas.drawLine(xOri - xylinewidth / 2, yOri, xOri - xylinewidth / 2, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
        //Y刻度
        String text;

        // Each Y tick gets a grid line that reaches to the last X tick and a label right-aligned
        // against the axis; ticks panned below the X axis (y > yOri) are skipped.
        xyTextPaint.setColor(xytextcolor);
        for (int i = 0; i < yValue.size(); i++) {
            float y = yInit - yInterval * i;
            if (y > yOri) {//超过区域不画，不展示Y轴自定义内容
                continue;
            }
            canvas.drawLine(xOri + xylinewidth, y + xylinewidth / 2, xInit + xInterval * xValue.size(), y + xylinewidth / 2, xyPaint);
            text = yValue.get(i) + "";
            Rect yTextRect = getTextBounds(text, xyTextPaint);
            canvas.drawText(text, 0, text.length(), xOri - xylinewidth - yOffTextLength - yTextRect.width(), y + yTextRect.height() / 2, xyTextPaint);
        }
        //X轴
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + xInterval * xValue.size(), yOri + xylinewidth / 2, xyPaint);
        //X刻度
        for (int i = 0; i < xValue.size(); i++) {
            // X ticks panned left of the Y axis are skipped; the rest get a vertical grid line up
            // to the top tick and a centred label under the axis.
            float x = xInit + xInterval * i;
            if (x < xOri) {//超过区域不画，不展示X轴自定义内容
                continue;
            }
            text = xValue.get(i) + "";
            canvas.drawLine(x, yOri, x, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
            Rect yTextRect = getTextBounds(text, xyTextPaint);
            canvas.drawText(text, 0, text.length(), x - yTextRect.width() / 2, yOri + xylinewidth + xOffTextLength + yTextRect.height(), xyTextPaint);
        }
    }

    /**
     * 画最大最小线
     *
     * @param canvas
     */
    private void drawMaxMin(Canvas canvas) {
        // Only called when number != 0, since it reads the selected series; nothing is drawn when
        // that series has no samples.
        if (keys.get(number - 1).size() == 0) {
            return;
        }
        if (mode.equals("10")) {
            // Value-to-pixel rule used throughout: yInit - yInterval * (v - yValue[0]) / tick
            // step. With ticks 20, 25, ..., v = 30 and yInterval 100, the line is 200 px above
            // yInit.
            float hy = yInit - Float.valueOf(yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
            canvas.drawLine(xOri, hy, xInit + xInterval * xValue.size(), hy, maxPaint);
        } else if (mode.equals("11")) {
            float hy = yInit - Float.valueOf(yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
            canvas.drawLine(xOri, hy, xInit + xInterval * xValue.size(), hy, maxPaint);

            float ly = yInit - Float.valueOf(yInterval * (lowTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
            canvas.drawLine(xOri, ly, xInit + xInterval * xValue.size(), ly, minPaint);
        }
    }

    /**
     * 生成贝塞尔曲线
     */
    private void initPoint(int index) {
        // Returns without touching dataPoints or controlPoints while no time scale is set.
        if (timeInterval <= 0) {
            return;
        }
        // Thins the samples: one is kept only if it is at least timeInterval / 5 ms after the last
        // kept one, e.g. one per minute at 5-minute ticks. Because key starts at 0, the first
        // positive timestamp is always kept.
        dataPoints.clear();
        long key = 0;
        for (int i = 0; i < values.get(index).size(); i++) {
            if (keys.get(index).get(i) - key >= timeInterval / 5) {
                key = keys.get(index).get(i);
            } else {
                continue;
            }
            long distance = keys.get(index).get(i) - begin;
            // x uses the same truncating long division as onLayout, so a sample at begin lands
            // exactly on xInit.
            float x = xInit + Float.valueOf(distance * xInterval / timeInterval + "");
            float y = yInit - Float.valueOf(yInterval * (values.get(index).get(keys.get(index).get(i)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
            PointF pointF = new PointF(x, y);
            dataPoints.add(pointF);
        }
        // Control points are rebuilt from the thinned points, so drawBrokenLine can pair
        // dataPoints[j] with controlPoints[j].
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    /**
     * The layer is limited to the plot height, so curve parts that are panned below the X axis are
     * clipped; the restore at the end composites it over the grid.
     */
    private void drawBrokenLine(Canvas canvas) {
        int saveCount = canvas.saveLayer(0, 0, width, yOri, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        if (number == 0) {
            // Draws every series in its own colour; the gap logic below matches the single-series
            // branch.
            for (int i = 0; i < values.size(); i++) {
                linePaint.setColor(Color.parseColor(colors[i]));
                initPoint(i);
                Path path = new Path();
                // For each neighbour pair whose x gap exceeds disInterval the curve is broken. The
                // next point becomes a dot when it is also isolated or is the last point, and
                // otherwise starts a new run by moveTo. E.g. with disInterval 201 and points at x
                // 100, 150, 500, 550, the 150→500 gap starts a new run at 500 that curves to 550.
                if (dataPoints.size() > 1) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                    for (int j = 0; j < controlPoints.size() - 1; j++) {
                        if (Math.abs((int) dataPoints.get(j + 1).x - (int) dataPoints.get(j).x) > disInterval) {
                            if (j + 1 < dataPoints.size() - 1) {
                                if (Math.abs((int) dataPoints.get(j + 2).x - (int) dataPoints.get(j + 1).x) > disInterval) {
                                    canvas.drawCircle(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y, dpToPx(1), linePaint);
                                } else {
                                    path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                                }
                            } else {
                                canvas.drawCircle(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y, dpToPx(1), linePaint);
                            }
                            continue;
                        }
                        //下一个点
                        path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y,
                                controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1).getConPoint1().y,
                                dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                    }
                    canvas.drawPath(path, linePaint);
                } else if (dataPoints.size() == 1) {
                    canvas.drawCircle(dataPoints.get(0).x, dataPoints.get(0).y, dpToPx(1), linePaint);
                }

            }
        } else {
            // Single-series mode: number is 1-based, so the colour and data come from index number
            // - 1.
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number - 1);
            Path path = new Path();
            if (dataPoints.size() > 1) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                for (int j = 0; j < controlPoints.size() - 1; j++) {
                    if (Math.abs((int) dataPoints.get(j + 1).x - (int) dataPoints.get(j).x) > disInterval) {
                        if (j + 1 < dataPoints.size() - 1) {
                            if (Math.abs((int) dataPoints.get(j + 2).x - (int) dataPoints.get(j + 1).x) > disInterval) {
                                canvas.drawCircle(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y, dpToPx(1), linePaint);
                            } else {
                                path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                            }
                        } else {
                            canvas.drawCircle(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y, dpToPx(1), linePaint);
                        }
                        continue;
                    }
                    //下一个点
                    path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y,
                            controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1).getConPoint1().y,
                            dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                }
                canvas.drawPath(path, linePaint);
            } else if (dataPoints.size() == 1) {
                canvas.drawCircle(dataPoints.get(0).x, dataPoints.get(0).y, dpToPx(1), linePaint);
            }
        }
        // Threshold lines and the tooltip exist only for a single series; they are drawn inside
        // the layer, so they are clipped like the curve.
        if (number != 0) {
            drawMaxMin(canvas);
            drawBox(canvas);
        }

        // CLEAR erases the layer's pixels left of the Y axis, so scrolled curves do not cover the
        // Y labels; this needs the software layer type set in the constructor.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 遮X填充
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);//防止下面代码受他作用
        canvas.restoreToCount(saveCount);
    }

    /**
     * Loops over every sample of the selected series, not only the thinned ones, and draws the
     * tooltip at selectIndex, which clickAction took from the same full index range.
     */
    private void drawBox(Canvas canvas) {
        if (!isShow) {
            return;
        }
        // The time line of the tooltip follows the chosen clock format, e.g. 14:05:00 or 02:05:00
        // PM.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = is24Hour ? new SimpleDateFormat("HH:mm:ss") :
                new SimpleDateFormat("hh:mm:ss a");
        if (keys.get(number - 1).size() != 0) {
            for (int i = 0; i < values.get(number - 1).size(); i++) {
                long distance = keys.get(number - 1).get(i) - begin;
                float x = xInit + Float.valueOf(distance * xInterval / timeInterval + "");
                float y = yInit - Float.valueOf(yInterval * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                if (selectIndex == i) {
                    drawFloatTextBox(canvas, x, y, timeFormat.format(new Date(keys.get(number - 1).get(i))), values.get(number - 1).get(keys.get(number - 1).get(i)));
                }
            }
        }


    }

    /**
     * Draws a vertical marker through the point, a white dot with a grey ring, and a bitmap box
     * that holds the value and its time.
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String dateTime, double value) {
        //画坐标轴
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x, yOri, x, yInit - yInterval * (yValue.size() - 1), selectPaint);
        //画选中的点
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);
        //画弹框

        int bgH = selectBg.getHeight();
        // Points below the second-highest tick get the box above them; higher points get it below,
        // so it stays inside the plot. Points within one tick gap of the right edge get the box to
        // their left.
        if (value < yValue.get(yValue.size() - 2)) {//距离顶部两个刻度就弹下面
            Rect rect = getTextBounds("0", selectTextPaint);
            if (x < (width - xInterval)) {//防止右边显示不全
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - bgH + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String valueText = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                canvas.drawText(valueText, x + rect.width() * 2 + dpToPx(8), y - bgH / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(dateTime, x + rect.width() * 2 + dpToPx(8), y - bgH / 2 + rect.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - bgH + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String valueText = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                canvas.drawText(valueText, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgH / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(dateTime, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgH / 2 + rect.height() * 3 / 2, selectTextPaint);
            }
        } else {
            Rect rect = getTextBounds("0", selectTextPaint);
            if (x < (width - xInterval)) {//防止右边显示不全
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String valueText = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(valueText, x + rect.width() * 2 + dpToPx(8), y + bgH / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(dateTime, x + rect.width() * 2 + dpToPx(8), y + bgH / 2 + rect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String valueText = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(valueText, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgH / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(dateTime, x - rect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgH / 2 + rect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }


    }

    private float clickStartX;
    private float clickStartY;

    /**
     * ACTION_DOWN records where the gesture began, and that start point alone decides on each move
     * whether the gesture drags the X slider, drags the Y slider or pans. Slider moves return
     * before the GestureDetector sees them, so they never pan. Always returns true so the view
     * keeps receiving the rest of the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickStartX = event.getX();
                clickStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Bottom slider area: from half a thumb left of the Y axis to the right edge,
                // below the X axis.
                if (clickStartX > xOri - slideBarSize / 2 && clickStartX < width && clickStartY > yOri && clickStartY < height) {
                    xSlideLength = event.getX() - xOri;
                    if (xSlideLength < 0) {
                        xSlideLength = 0;
                    } else if (xSlideLength > slideWidth) {
                        xSlideLength = slideWidth;
                    }
                    // On the first move the time two tick gaps right of the Y axis is taken as the
                    // anchor, the inverse of the placement below, so zooming keeps that moment in
                    // place.
                    if (time == 0) {
                        float distance = (xOri - xInit);
                        time = (long) ((distance + xInterval * 2) * timeInterval / xInterval) + begin;
                    }
                    //处于那一个区间
                    float multiple = slideWidth / (intervalMins.length - 1);
                    intervalMin = intervalMins[(int) (xSlideLength / multiple)];
                    // Updates timeInterval and the label list before the limits, because minXInit
                    // depends on the new label count.
                    initXValueList();
                    //防止 左边空白过大
                    minXInit = width - xInterval * xValue.size();
                    xInit = xOri;
                    long distance = time - begin;
                    maxXInit = xInit;
                    // Puts the anchored time two gaps right of the Y axis at the new scale. E.g. 2
                    // h at 15-minute ticks and 100 px gives 7200000 * 100 / 900000 = 800 px, so
                    // xInit = xOri - 800 + 200 before clamping.
                    xInit = maxXInit - Float.valueOf(distance * xInterval / timeInterval + "") + (xInterval * 2);
                    //控制滑动在一定范围内
                    if (xInit < minXInit) {
                        xInit = minXInit;
                    } else if (xInit > maxXInit) {
                        xInit = maxXInit;
                    }
                    invalidate();
                    return true;
                } else if (clickStartX > 0 && clickStartX < xOri && clickStartY > 0 && clickStartY < yOri + slideBarSize / 2) {
                    ySlideLength = yOri - event.getY();
                    if (ySlideLength < 0) {
                        ySlideLength = 0;
                    } else if (ySlideLength > yOri - slideBarSize / 2) {
                        ySlideLength = yOri - slideBarSize / 2;
                    }
                    // steps of 10 or more change in whole units and smaller ones in tenths; the
                    // bottom of the track gives the full step and moving up gives finer ticks.
                    // E.g. step 4 and a 400 px track make 40 tenths of 10 px each, so ySlideLength
                    // 100 gives 4 - 1.0 = 3.0.
                    double scale = 0.0;
                    if (step >= 10) {
                        scale = 1.0;
                        currentStep = step - Math.floor(ySlideLength / (((double) (yOri - slideBarSize / 2)) / step));
                    } else {
                        scale = 0.1;
                        currentStep = step - Math.floor(ySlideLength / (((double) (yOri - slideBarSize / 2)) / (step / scale))) * scale;
                    }
                    if (currentStep < scale) {
                        currentStep = scale;
                    } else if (currentStep > step) {
                        currentStep = step;
                    }
                    // Ticks are rebuilt from low up to high at the new step while yInterval stays
                    // fixed, so a finer step adds ticks above the visible area that panning can
                    // reach. E.g. low 10, high 30 and step 3 give 10, 13, ..., 28.
                    int count = (int) Math.floor((high - low) / currentStep);
                    yValue.clear();
                    for (int i = 0; i < count + 1; i++) {
                        yValue.add(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", low + i * currentStep)));
                    }
                    yInit = yOri;
                    maxYInit = yInit;
                    minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;
                    if (yOffset == 0) {
                        yOffset = (high + low) / 2.0;
                    }
                    // Places yOffset 3.5 steps above the X axis: yInit = yOri + yInterval *
                    // ((yOffset - low) / currentStep - 3.5). E.g. yOffset 20, low 10 and step 2
                    // give yOri + 1.5 * yInterval.
                    double distance = (yOffset - yValue.get(0)) / currentStep;
                    distance = distance - 3.5;//4栏目
                    yInit = yInit + Float.valueOf(yInterval * distance + "");


                    //控制滑动在一定范围内
                    if (yInit < maxYInit) {
                        yInit = maxYInit;
                    } else if (yInit > (height - minYInit)) {
                        yInit = height - minYInit;
                    }
                    invalidate();
                    return true;
                }
                // On a plain pan move, records which value now sits 3.5 steps above the X axis,
                // the inverse of the slider placement, so the next Y zoom keeps it there.
                if (currentStep != 0) {
                    double distance = (yInit - yOri) / (float) yInterval;
                    yOffset = low + (distance + 3.5) * currentStep;
                }
                time = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A release less than 5 px sideways from the start counts as a tap, and it only
                // selects points when a single series is shown.
                if (Math.abs(event.getX() - clickStartX) < 5 && number != 0) {
                    clickAction(event);
                }
                break;
        }
        gestureDetector.onTouchEvent(event);//让 gestrueDetector 创建的实例 监听控制，传递点击事件。

        return true;
    }

    /**
     * Copies each fling frame from the scroller into xInit/yInit and asks for another frame until
     * the fling ends; the fling limits match the pan clamps, so no clamping is needed here.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // 获取 Scroller 实例对象的 当前 X、Y坐标
        if (scroller.computeScrollOffset()) {
            xInit = scroller.getCurrX();
            yInit = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Turns gestures into panning by moving xInit/yInit; any touch-down stops a running fling
     * first.
     */
    public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            //强行停止，当手指按下时，使滑动过程立即停止。
            scroller.abortAnimation();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        /**
         * GestureDetector gives the distance as previous minus current position, so subtracting it
         * moves the chart with the finger; both axes are then clamped to the limits set in
         * onLayout and by the sliders.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            xInit -= distanceX;
            yInit -= distanceY;
            //控制滑动在一定范围内
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
            if (yInit < maxYInit) {
                yInit = maxYInit;
            } else if (yInit > (height - minYInit)) {
                yInit = height - minYInit;
            }
            invalidate();
            return true;
        }

        /**
         * Starts a fling from the current offsets that computeScroll plays back, bounded by the
         * same limits as onScroll.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 在该方法中控制滑动范围
            // 为View的滑动 设置 平滑滑动
            scroller.fling((int) xInit, (int) yInit, (int) velocityX, (int) velocityY,
                    (int) minXInit, (int) maxXInit,
                    (int) maxYInit, (int) (height - minYInit));
            return true;
        }
    }

    /**
     * Uses the same thinning as initPoint, so only plotted samples can be hit; the hit window is
     * ±xInterval / 10 px, e.g. ±10 px at 100 px ticks. The first hit in time order wins, and
     * tapping the selected sample again clears the selection.
     */
    private void clickAction(MotionEvent event) {
        float touchX = event.getX();
        long key = 0;
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            if (keys.get(number - 1).get(i) - key >= timeInterval / 5) {
                key = keys.get(number - 1).get(i);
            } else {
                continue;
            }
            long distance = keys.get(number - 1).get(i) - begin;
            float x = xInit + Float.valueOf(distance * xInterval / timeInterval + "");
            if (touchX >= x - xInterval / 10 && touchX <= x + xInterval / 10) {
                //获取到当前的时间戳，根据时间戳来显示数据在折线图上方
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
     * 初始化 x轴的值
     */
    private void initXValueList() {
        // timeInterval is intervalMin minutes in milliseconds (5 gives 300000), and 24 hours give
        // 1440 / intervalMin labels, e.g. 288 at 5 minutes or 6 at 240.
        timeInterval = intervalMin * 60 * 1000;
        int count = (24 * 60) / intervalMin;
        xValue.clear();
        for (int i = 0; i < count; i++) {
            int mm = intervalMin * i;
            int minute = mm % 60;
            int hour = mm / 60;
            String minuteStr, hourStr;
            //补齐两位，如 00:00
            minuteStr = minute < 10 ? "0" + minute : minute + "";
            hourStr = hour < 10 ? "0" + hour : hour + "";
            if (is24Hour) {
                xValue.add(hourStr + ":" + minuteStr);
            } else {
                // In 12-hour form hour 0 shows as 12 AM, hour 12 stays 12 PM and 13 becomes 01 PM,
                // with two-digit hours throughout.
                if (hour < 12) {
                    if (hour == 0) {
                        hourStr = "12";
                    }
                    xValue.add(hourStr + ":" + minuteStr + " AM");
                } else {
                    if (hour > 12) {
                        hour = hour - 12;
                    }
                    hourStr = hour < 10 ? "0" + hour : hour + "";
                    xValue.add(hourStr + ":" + minuteStr + " PM");
                }
            }

        }
    }

    /**
     * 设置历史曲线显示的内容
     */
    public void setValue(String mUnit, long beginTime, ArrayList<ArrayList<HistoryBean>> multiHistoryMap, int number, String
                                 mode, int highTemp, int lowTemp, long offintrval, String[] colors, boolean is24Hour) {

        // Stops any fling and resets both sliders, the Y zoom and the stored offset, so each new
        // data set starts at 5-minute ticks and the step from setValue.
        scroller.abortAnimation();
        this.unit = mUnit;
        this.begin = beginTime;
        this.mode = mode;
        this.highTemp = highTemp;
        this.lowTemp = lowTemp;
        this.number = number;
        this.offInterval = offintrval;
        if (colors != null && colors[0] != null) {
            this.colors = colors;
        }
        this.is24Hour = is24Hour;
        xSlideLength = 0;
        ySlideLength = 0;
        currentStep = 0;
        yOffset = 0;

        xValue.clear();
        //通过选择的时间范围，来选择最小单位。
        intervalMin = 5;
        initXValueList();
        yValue.clear();
        HistoryBean maxBean;
        HistoryBean minBean;
        // At least one series must be non-empty (the selected series when number > 0), because
        // Collections.max and min throw NoSuchElementException on an empty list. The comparators
        // subtract the int getDpValue results.
        if (number == 0) {//显示全部
            ArrayList<HistoryBean> maxTempList = new ArrayList<>();
            ArrayList<HistoryBean> minTempList = new ArrayList<>();
            for (int i = 0; i < multiHistoryMap.size(); i++) {
                if (multiHistoryMap.get(i).size() > 0) {
                    maxTempList.add(Collections.max(multiHistoryMap.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean historyBean, HistoryBean t1) {
                            return historyBean.getDpValue() - t1.getDpValue();
                        }
                    }));
                    minTempList.add(Collections.min(multiHistoryMap.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean historyBean, HistoryBean t1) {
                            return historyBean.getDpValue() - t1.getDpValue();
                        }
                    }));
                }

            }
            maxBean = Collections.max(maxTempList, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean historyBean, HistoryBean t1) {
                    return historyBean.getDpValue() - t1.getDpValue();
                }
            });//最大值
            minBean = Collections.min(minTempList, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean historyBean, HistoryBean t1) {
                    return historyBean.getDpValue() - t1.getDpValue();
                }
            });//最小值

        } else {//显示单个
            ArrayList<HistoryBean> currentHistory = multiHistoryMap.get(number - 1);
            maxBean = Collections.max(currentHistory, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean historyBean, HistoryBean t1) {
                    return historyBean.getDpValue() - t1.getDpValue();
                }
            });
            minBean = Collections.min(currentHistory, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean historyBean, HistoryBean t1) {
                    return historyBean.getDpValue() - t1.getDpValue();
                }
            });
        }

        // Raw values are in tenths, so they are divided by 10; for "℃" the bounds are converted
        // with (v - 32) / 1.8, and high and low are rounded outward to whole numbers.
        double _max = maxBean.getDpValue();
        _max = _max / 10.0;
        double _min = minBean.getDpValue();
        _min = _min / 10.0;
        if (mUnit.equals("℃")) {
            high = (int) Math.ceil((_max - 32) / 1.8);
            low = (int) Math.floor((_min - 32) / 1.8);
        } else {
            high = (int) (Math.ceil(_max));
            low = (int) (Math.floor(_min));
        }
        // All series use 8 ticks centred on the midpoint: high 30 and low 10 give step ceil(20 /
        // 6) = 4 and a first tick of floor(20 - 14) = 6, so 6, 10, ..., 34.
        if (number == 0) {//显示全部
            step = Math.ceil((high - low) / 6.0);
            if (step < 1) {
                step = 1;
            }
            double middle = Math.round((high + low) / 2.0);//中间数值
            int leftValue = (int) Math.floor(middle - step * 3.5);
            yCount = 8;
            for (int i = 0; i < yCount; i++) {
                yValue.add(leftValue + i * step);
            }
        } else {
            // A single series uses 6 ticks: high 30 and low 10 give step round(20 / 4) = 5 and a
            // first tick of floor(20 - 12.5) = 7, so 7, 12, ..., 32.
            step = Math.round((high - low) / 4.0);
            if (step < 1) {
                step = 1;
            }
            double middle = Math.round((high + low) / 2.0);//中间数值
            int leftValue = (int) Math.floor(middle - step * 2.5);
            yCount = 6;
            for (int i = 0; i < yCount; i++) {//显示单个
                yValue.add(leftValue + i * step);
            }
        }
        // high and low are widened to the outer ticks, the range the Y slider later rebuilds ticks
        // within.
        high = yValue.get(yValue.size() - 1).intValue();
        low = yValue.get(0).intValue();
        values.clear();
        // Drops samples older than beginTime, scales them to display units (one decimal for "℃")
        // and keys them by timestamp; the TreeMap sorts them, and a repeated timestamp keeps its
        // last value.
        for (int i = 0; i < multiHistoryMap.size(); i++) {
            TreeMap<Long, Double> valueMap = new TreeMap<>();
            for (int j = 0; j < multiHistoryMap.get(i).size(); j++) {
                if (multiHistoryMap.get(i).get(j).getDateline() < beginTime) {
                    continue;//剔除时间早于开始
                }
                if (mUnit.equals("℃")) {
                    valueMap.put(multiHistoryMap.get(i).get(j).getDateline(), Double.valueOf(String.format(Locale.ENGLISH, "%.1f",
                            (multiHistoryMap.get(i).get(j).getDpValue() / 10.0 - 32) / 1.8)));
                } else {
                    valueMap.put(multiHistoryMap.get(i).get(j).getDateline(), multiHistoryMap.get(i).get(j).getDpValue() / 10.0);
                }
            }
            values.add(valueMap);
        }
        // Key lists are copied from the sorted maps so that drawing and hit testing can reach a
        // sample by index.
        keys.clear();
        for (int i = 0; i < values.size(); i++) {
            List<Long> time = new ArrayList<>(values.get(i).keySet());
            keys.add(time);
        }
        // Toggling GONE and VISIBLE requests a new layout, so onLayout recomputes the spacing and
        // the start position for the new data.
        setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * 刷新折线
     *
     * @param multiHistoryMap multiHistoryMap
     */
    public void refreshLine(ArrayList<ArrayList<HistoryBean>> multiHistoryMap) {
        // Replaces only the samples, using the begin time and unit stored by the last setValue;
        // ticks, scroll position and selection stay as they are, so selectIndex still counts
        // positions in the new key list.
        values.clear();
        for (int i = 0; i < multiHistoryMap.size(); i++) {
            TreeMap<Long, Double> valueMap = new TreeMap<>();
            for (int j = 0; j < multiHistoryMap.get(i).size(); j++) {
                if (multiHistoryMap.get(i).get(j).getDateline() < begin) {
                    continue;//剔除时间早于开始
                }
                if (unit.equals("℃")) {//使用成员变量的的unit
                    valueMap.put(multiHistoryMap.get(i).get(j).getDateline(), Double.valueOf(String.format(Locale.ENGLISH, "%.1f",
                            (multiHistoryMap.get(i).get(j).getDpValue() / 10.0 - 32) / 1.8)));
                } else {
                    valueMap.put(multiHistoryMap.get(i).get(j).getDateline(), multiHistoryMap.get(i).get(j).getDpValue() / 10.0);
                }
            }
            values.add(valueMap);
        }
        keys.clear();
        for (int i = 0; i < values.size(); i++) {
            List<Long> time = new ArrayList<>(values.get(i).keySet());
            keys.add(time);
        }
        invalidate();
    }

    /**
     * Allocates a new Rect per call with the tight pixel bounds of the text.
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Rounds half away from zero, e.g. 1 dp at density 2.75 gives 3 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Uses scaledDensity, so text sizes follow the user's font scale as well as the screen
     * density.
     */
    private int spToPx(int value) {
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (value * density + (value >= 0 ? 0.5f : -0.5f));
    }
}
