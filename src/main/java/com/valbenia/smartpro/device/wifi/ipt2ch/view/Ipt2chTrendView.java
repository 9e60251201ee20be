/*
 * Draws a scrollable one-day trend chart of sampled channel readings, either every channel at once
 * or one chosen channel, with pan, fling, tap-to-inspect and two slider bars for rescaling.
 * setValue turns HistoryBean lists into per-channel TreeMaps of timestamp to value/10, builds the
 * y labels and the x time labels, and toggles visibility to force a layout. onLayout then measures
 * the labels, fixes the axis origin, cell sizes and scroll limits, and scrolls so the newest
 * sample sits two columns right of the y axis. onDraw paints the grid, then the curves, set lines
 * and tooltip, then the sliders. The curves are smoothed with ControlPoint cubic segments and
 * broken where samples are far apart. Touch input either drags a slider, which rebuilds the x or y
 * labels and recenters, or pans xInit/yInit through the GestureDetector and OverScroller, with
 * computeScroll feeding fling positions back.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.view;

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
 * All geometry hangs off two moving anchors: xInit is the pixel x of the first time column and
 * yInit the pixel y of the first y label row. Panning, flinging and the sliders only move these
 * and the label lists, and every draw and hit test recomputes positions from them. The margins
 * xOri and yOri mark where the y and x axes sit and stay put while scrolling.
 */
public class Ipt2chTrendView extends View {
    //背景颜色
    private int bgcolor = 0xFFF7F7F7;

    //x、y轴颜色
    private int xylinecolor = 0xFFE6E6E6;

    //x、y轴宽度
    private int xylinewidth = dpToPx(1);

    //坐标轴字体颜色
    private int xytextcolor = 0xFF9E9E9F;

    //坐标轴字体大小(sp)
    private int xytextsize = spToPx(10);

    //设定线颜色
    private int maxlinecolor = 0xFFFFDED1;

    //设定线宽度
    private int maxlinewidth = dpToPx(1);

    //设定线颜色
    private int minlinecolor = 0xFFD1EAFF;

    //设定线宽度
    private int minlinewidth = dpToPx(1);

    //选中线的宽度
    private int selectlinewidth = dpToPx(2);

    //数据线宽度
    private int datalinewidth = dpToPx(2);

    //拖动条距离画布边缘的间距
    private int slideInterval = dpToPx(10);

    //拖动条的高度
    private int slideHeight = dpToPx(10);

    //拖动条面板的宽度
    private int slideBarSize = dpToPx(25);

    //x轴滑动条滑块的位置
    private float xSlideLength = 0;

    //y轴滑动条滑块的位置
    private float ySlideLength = 0;

    //x轴每一单位的值
    private int xInterval = dpToPx(60);

    //y轴每一单位的值
    private int yInterval = dpToPx(80);

    //y轴超出部分的高度（最高和最低两个单位的高度）
    private int yOverLength = dpToPx(20);

    //y轴字体距离y轴的间距
    private int yOffTextLength = dpToPx(4);

    //x轴字体距离x轴的间距
    private int xOffTextLength = dpToPx(10);

    //折线颜色
    private String[] colors = new String[]{"#ff5a27", "#f2bc18", "#7fcc14", "#3dcca8", "#4DB5FF", "#6B5DFE", "#F98715", "#3B81E3"};

    //、YX坐标值
    private List<String> xValue = new ArrayList<>();
    /**
     * Y label values in display units (raw reading / 10). Value-to-pixel conversions use
     * yValue.get(1) - yValue.get(0) as the size of one row, so the list must hold at least two
     * evenly spaced entries.
     */
    private List<Double> yValue = new ArrayList<>();

    //实际数据
    private List<TreeMap<Long, Double>> values = new ArrayList<>();
    /**
     * Per-channel timestamps in ascending order, copied from the key sets of values;
     * keys.get(i).get(j) is the j-th sample of channel i, so both lists must be rebuilt together,
     * as setValue and refreshLine do.
     */
    private List<List<Long>> keys = new ArrayList<>();
    /**
     * Bounds of the widest x label measured in onLayout, starting from the size of "000".
     */
    private Rect xValueRect;

    //单位
    private String unit = "";
    //x轴间隔
    private int[] intervalMins = new int[]{5, 10, 15, 20, 30, 60, 120, 180, 240};

    //背景bitmap
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    /**
     * Tooltip backgrounds, decoded once per view; drawFloatTextBox picks between them by where the
     * point sits.
     */
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    //数据点
    private List<PointF> dataPoints = new ArrayList<>();
    /**
     * Bezier handles for the channel currently held in dataPoints; drawBrokenLine indexes both
     * lists with the same i.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();

    private Paint xyPaint, xyTextPaint, maxPaint, minPaint, linePaint, selectPaint, selectTextPaint, slidePaint, slideTextPaint, bgPaint;
    //view宽度和高度
    private int width, height;
    //x轴开始点
    private int xOri;
    //y轴开始点
    private int yOri;

    //x轴可滑动长度
    private int slideWidth;
    //y轴刻度间隔
    private double step;

    /**
     * Timestamp in milliseconds that maps to xInit, the first time column; samples earlier than it
     * are dropped when data is loaded.
     */
    private long begin;
    /**
     * Timestamp held fixed during an x-slider drag so the rescaled chart stays on the same moment;
     * 0 means no anchor yet.
     */
    private long time = 0;
    /**
     * Minutes per x column, one of intervalMins; reset to 5 by setValue.
     */
    private int intervalMin;
    /**
     * Bottom and top y label values after setValue; the y slider spreads new labels over this
     * range.
     */
    private int low, high;
    /**
     * Set-point values in display units, drawn as horizontal lines by drawMaxMin.
     */
    private int lowTemp, highTemp;
    /**
     * Milliseconds per x column, intervalMin * 60000; every time-to-pixel conversion divides by
     * it.
     */
    private long timeInterval;
    /**
     * s is the y step picked by the y slider and stays 0 until that slider is first dragged;
     * yOffset is the value the slider keeps 3.5 rows above the x axis.
     */
    private double s = 0, yOffset = 0;

    /**
     * Pixel x of the first time column and pixel y of the first y label row; scrolling moves
     * these.
     */
    private float xInit, yInit;
    /**
     * Scroll limits: xInit may not exceed maxXInit, and yInit may not fall below maxYInit; both
     * start at the axis origin.
     */
    private float maxXInit, maxYInit;
    /**
     * minXInit is the lowest xInit, which puts the last column at the right edge; height -
     * minYInit is the highest yInit.
     */
    private float minXInit, minYInit;
    //y轴个数
    private int yCount;
    /**
     * Set-line mode: "10" draws the high line, "11" draws both lines, any other value draws none.
     */
    private String mode;
    /**
     * 0 draws every channel; n draws only channel n, stored at index n - 1, and enables set lines,
     * tooltips and tap selection.
     */
    private int number;
    //显示选中点
    private int selectIndex = -1;
    /**
     * Whether the tooltip for selectIndex, an index into the full key list of the shown channel,
     * is drawn.
     */
    private boolean isShow = false;
    /**
     * Chooses 24-hour or AM/PM text for x labels and tooltip times.
     */
    private boolean is24Hour;
    //按下时的x坐标
    private float clickStartX;
    //按下时的y坐标
    private float clickStartY;

    /**
     * Runs flings; computeScroll copies its position into xInit and yInit each frame.
     */
    private OverScroller scroller;

    // 控制每条线段间的空余长度，防止数据密集情况下间距过短，但是数据缺失，绘画上就连接一起了。
    private long disInterval;

    public Ipt2chTrendView(Context context) {
        this(context, null);
    }

    public Ipt2chTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the paints, the OverScroller and the gesture detector. setValue must run before the
     * first layout, because onLayout divides by yCount - 1 and only setValue sets yCount.
     */
    public Ipt2chTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        // One GradientDrawable serves as both slider thumbs; drawSlide resets its bounds before
        // each of the two draws.
        slideBar = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_trend_chart_slidebar);
    }

    private GradientDrawable slideBar;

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

        // No color here: drawBrokenLine sets it per channel and switches the style between STROKE
        // and FILL each frame.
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
        selectTextPaint.setColor(0xFF000000);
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

        // Plain paint used only to draw the tooltip bitmaps.
        bgPaint = new Paint();
    }

    /**
     * Derives every grid measure from the current size and the label lists, then scrolls to the
     * newest sample. The code after the size check also runs on the layout pass that setValue
     * forces, so new labels get new row heights and scroll limits even when the size did not
     * change.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Text-based margins are measured only when the bounds of the view change.
        if (changed) {
            this.width = getWidth();
            this.height = getHeight();

            //y轴缩放方式
            float maxLength = getTextBounds("00000", xyTextPaint).width();

            // The y margin fits the widest y label, but is never narrower than "00000".
            for (int i = 0; i < yValue.size(); i++) {
                float textWidth = getTextBounds(yValue.get(i) + "", xyTextPaint).width();
                if (textWidth > maxLength) {
                    maxLength = textWidth;
                }
            }
            // Left edge of the plot: label width, then axis line, text gap and the y slider panel.
            xOri = (int) (maxLength + xylinewidth + yOffTextLength + slideBarSize);

            //x轴缩放方式
            xValueRect = getTextBounds("000", xyTextPaint);
            float maxHeight = xValueRect.height();

            for (int i = 0; i < xValue.size(); i++) {
                Rect rect = getTextBounds(xValue.get(i) + "", xyTextPaint);
                if (rect.height() > maxHeight) {
                    maxHeight = rect.height();
                }
                if (rect.width() > xValueRect.width()) {
                    xValueRect = rect;
                }
            }

            // Bottom of the plot: the height minus the tallest x label, axis line, text gap, the
            // slider panel and the gap below it.
            yOri = (int) (this.height - maxHeight - xylinewidth - xOffTextLength - slideBarSize - slideInterval);
            // Travel of the x slider thumb, from xOri to half a thumb short of the right edge.
            this.slideWidth = this.width - slideBarSize / 2 - xOri;
        }

        // Rows share the plot height above the overshoot band: yOri 600 and yOverLength 55 with 8
        // labels give (600 - 55) / 7 = 77 px per row, truncated by integer division.
        yInterval = (yOri - yOverLength) / (yCount - 1);
        // Six time columns fill the visible width right of the y axis.
        xInterval = (width - xOri) / 6;
        // Pixel gap beyond which two neighbouring points are not joined: offInterval 2 and
        // xInterval 150 give 2 * 150 / 5 + 1 = 61 px.
        disInterval = (offInterval * xInterval / 5) + 1;

        xInit = xOri;
        maxXInit = xInit;
        // Leftmost scroll, where the last column reaches the right edge: width 1080, xInterval 150
        // and 288 labels give 1080 - 43200 = -42120.
        minXInit = width - xInterval * xValue.size();

        yInit = yOri;
        maxYInit = yInit;
        // With the labels built by setValue, height - minYInit comes out at about yOri, so
        // vertical scrolling has almost no room until the y slider adds rows.
        minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;

        // Scrolls so the newest sample lands two columns right of the y axis. With all channels
        // shown it uses the latest final key across non-empty channels, otherwise the shown
        // channel's final key; without such a key the clamp leaves xInit at xOri.
        if (keys.size() != 0) {
            long disTime = 0;
            if (number == 0) {
                List<Long> lps = new ArrayList<>();
                for (int i = 0; i < keys.size(); i++) {
                    if (keys.get(i) != null && keys.get(i).size() > 0) {
                        lps.add(keys.get(i).get(keys.get(i).size() - 1));
                    }
                }
                if (lps.size() != 0) {
                    long lastDate = Collections.max(lps);
                    disTime = lastDate - begin;
                }
            } else {
                if (keys.get(number - 1).size() != 0) {
                    long lastDate = keys.get(number - 1).get(keys.get(number - 1).size() - 1);
                    disTime = lastDate - begin;
                }
            }

            // Example: a newest sample 12:00 after begin is 43,200,000 ms; at 300,000 ms and 150
            // px per column that is 21,600 px, so xInit = xOri - 21600 + 300 before clamping. The
            // long division truncates to whole pixels.
            xInit = xInit - Float.valueOf((disTime * xInterval / timeInterval) + "") + xInterval * 2;
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Order matters: axis labels go straight onto the canvas first, the curves go into their own
     * layer, and the sliders are painted last, on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawXY(canvas);
        drawBrokenLine(canvas);
        drawSlide(canvas);
    }

    /**
     * Sliders sit in the bottom and left margins: the x track runs from xOri toward the right
     * edge, the y track from near the top down to yOri, and each thumb is offset along its track
     * by xSlideLength or ySlideLength.
     */
    private void drawSlide(Canvas canvas) {

        Rect addRect = getTextBounds("+", slideTextPaint);
        //绘制X轴滑动轨道
        canvas.drawRect(new RectF(xOri, height - slideBarSize / 2 - slideHeight / 2, width - slideBarSize / 2, height - slideBarSize / 2 + slideHeight / 2), slidePaint);

        //绘制X轴加减符号
        canvas.drawText("+", 0, 1, xOri + addRect.width() / 2, height - slideBarSize / 2 - slideHeight / 2 + addRect.height() * 3 / 2, slideTextPaint);
        // The "+" at the left end and "—" at the right match the scale: moving the thumb right
        // picks longer intervals per column.
        canvas.drawText("—", 0, 1, width - slideBarSize / 2 - addRect.width() * 2, height - slideBarSize / 2 - slideHeight / 2 + addRect.height() * 3 / 2, slideTextPaint);

        //绘制X轴滑动条
        slideBar.setBounds(new Rect((int) (xOri - slideBarSize / 2 + xSlideLength), height - slideBarSize, (int) (xOri + slideBarSize / 2 + xSlideLength), height));
        slideBar.draw(canvas);

        //绘制y轴矩形
        canvas.drawRect(new RectF(slideBarSize / 2 - slideHeight / 2, slideBarSize / 2, slideBarSize / 2 + slideHeight / 2, yOri), slidePaint);

        //绘制y轴加减符号
        canvas.drawText("+", 0, 1, slideBarSize / 2 - addRect.width() / 2, addRect.height() * 3 / 2 + slideBarSize / 2, slideTextPaint);
        // On the y track "+" is at the top: raising the thumb shrinks the y step.
        canvas.drawText("—", 0, 1, slideBarSize / 2 - addRect.width() / 2 - dpToPx(1), yOri - addRect.height() / 2, slideTextPaint);

        //绘制y轴滑动条
        slideBar.setBounds(new Rect(0, (int) (yOri - slideBarSize / 2 - ySlideLength), slideBarSize, (int) (yOri + slideBarSize / 2 - ySlideLength)));
        slideBar.draw(canvas);

    }

    /**
     * 画x轴和y轴
     */
    private void drawXY(Canvas canvas) {

        // The y axis runs from the x axis up to the top label row plus the overshoot band, so it
        // moves with vertical scrolling.
        canvas.drawLine(xOri - xylinewidth / 2, yOri, xOri - xylinewidth / 2, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
        xyTextPaint.setColor(xytextcolor);
        for (int i = 0; i < yValue.size(); i++) {
            float yHeight = yInit - yInterval * i;
            // Rows scrolled below the x axis are not drawn.
            if (yHeight <= yOri) {
                canvas.drawLine(xOri + xylinewidth, yHeight + xylinewidth / 2, xInit + xInterval * xValue.size(), yHeight + xylinewidth / 2, xyPaint);
                String temp = yValue.get(i) + "";
                Rect tempRect = getTextBounds(temp, xyTextPaint);
                // Labels are right-aligned against the y axis with a yOffTextLength gap and
                // centered on their row.
                canvas.drawText(temp, 0, temp.length(), xOri - xylinewidth - yOffTextLength - tempRect.width(), yHeight + tempRect.height() / 2, xyTextPaint);
            }
        }
        // Grid lines run to the end of the last time column, xInit + xInterval * count, not to the
        // view edge.
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + xInterval * xValue.size(), yOri + xylinewidth / 2, xyPaint);

        for (int i = 0; i < xValue.size(); i++) {
            float xWidth = xInit + xInterval * i;
            // Columns scrolled left of the y axis are not drawn, which keeps their labels out of
            // the y label margin.
            if (xWidth >= xOri) {
                canvas.drawLine(xWidth, yOri, xWidth, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
                String temp = xValue.get(i);
                Rect tempRect = getTextBounds(temp, xyTextPaint);
                canvas.drawText(temp, 0, temp.length(), xWidth - tempRect.width() / 2, yOri + xylinewidth + xOffTextLength + tempRect.height(), xyTextPaint);
            }
        }

    }

    /**
     * Set lines for the shown channel, drawn only if it has samples; number must be at least 1
     * here.
     */
    private void drawMaxMin(Canvas canvas) {
        if (keys.get(number - 1).size() != 0) {
            if (mode.equals("10")) {
                // A value maps to yInit minus its distance from the first label in rows: labels
                // 18, 20, ..., 100 px rows and highTemp 25 give yInit - 100 * 7 / 2 = yInit - 350.
                float highWidth = yInit - Float.valueOf(yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                canvas.drawLine(xOri, highWidth, xInit + xInterval * xValue.size(), highWidth, maxPaint);
            } else if (mode.equals("11")) {
                float highWidth = yInit - Float.valueOf(yInterval * (highTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                canvas.drawLine(xOri, highWidth, xInit + xInterval * xValue.size(), highWidth, maxPaint);

                float lowWidth = yInit - Float.valueOf(yInterval * (lowTemp - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                canvas.drawLine(xOri, lowWidth, xInit + xInterval * xValue.size(), lowWidth, minPaint);
            }
        }
    }

    /**
     * 获取描点
     */
    private void initPoint(int i) {
        // Builds the on-screen points for channel i into dataPoints and their curve handles into
        // controlPoints, replacing those of the previous channel.
        dataPoints.clear();
        long curTime = 0;
        for (int j = 0; j < values.get(i).size(); j++) {
            // Thins the samples: one is kept only if it comes at least a fifth of a column after
            // the last kept one, so 5-minute columns keep at most one per minute (60,000 ms) and
            // 240-minute columns one per 48 minutes. curTime starts at 0, so the first sample
            // passes whenever its timestamp is at least that gap.
            if ((keys.get(i).get(j) - curTime) >= (timeInterval / 5)) {
                curTime = keys.get(i).get(j);
                // Time to pixels: a sample 01:30 after begin is 5,400,000 ms, or 18 columns of
                // 300,000 ms; at 150 px per column it sits at xInit + 2700.
                float xWidth = xInit + Float.valueOf((keys.get(i).get(j) - begin) * xInterval / timeInterval + "");
                float yWidth = yInit - Float.valueOf(yInterval * (values.get(i).get(keys.get(i).get(j)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                PointF point = new PointF(xWidth, yWidth);
                dataPoints.add(point);
            }
        }
        controlPoints.clear();
        // ControlPoint derives the handles from the kept points; they shape the cubicTo segments
        // in drawBrokenLine.
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    /**
     * Draws the curve of each shown channel as cubic segments, breaking the path where neighbours
     * are too far apart; single-channel mode then adds set lines and the tooltip.
     */
    private void drawBrokenLine(Canvas canvas) {
        //设置背景透明
        int savecount = canvas.saveLayer(0, 0, width, yOri, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);

        if (number == 0) {
            for (int j = 0; j < values.size(); j++) {
                // Each channel j takes colors[j], so colors needs an entry for every channel.
                linePaint.setColor(Color.parseColor(colors[j]));
                initPoint(j);
                Path path = new Path();
                if (dataPoints.size() > 1) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                    for (int i = 0; i < controlPoints.size() - 1; i++) {
                        // Segment i joins point i to i + 1. If their x gap exceeds disInterval the
                        // segment is skipped: point i + 1 becomes a 1 dp dot if it is also far
                        // from i + 2 or is the final point, otherwise a new subpath starts at it.
                        if (Math.abs((int) dataPoints.get(i + 1).x - (int) dataPoints.get(i).x) > disInterval) {
                            if (i + 1 < dataPoints.size() - 1) {
                                if (Math.abs((int) dataPoints.get(i + 2).x - (int) dataPoints.get(i + 1).x) > disInterval) {
                                    canvas.drawCircle(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y, dpToPx(1), linePaint);
                                } else {
                                    path.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                                }
                            } else {
                                canvas.drawCircle(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y, dpToPx(1), linePaint);
                            }
                        } else {
                            // Close points are joined smoothly: the curve leaves point i along its
                            // second handle and enters point i + 1 along that point's first
                            // handle.
                            path.cubicTo(controlPoints.get(i).getConPoint2().x, controlPoints.get(i).getConPoint2().y,
                                    controlPoints.get(i + 1).getConPoint1().x, controlPoints.get(i + 1).getConPoint1().y,
                                    dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                        }
                    }
                    canvas.drawPath(path, linePaint);
                } else if (dataPoints.size() == 1) {
                    // A lone kept point is shown as a 1 dp dot since a path with one point strokes
                    // nothing.
                    canvas.drawCircle(dataPoints.get(0).x, dataPoints.get(0).y, dpToPx(1), linePaint);
                }
            }
        } else {
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            // Same drawing as the loop above, for channel number alone.
            initPoint(number - 1);
            Path path = new Path();
            if (dataPoints.size() > 1) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                for (int i = 0; i < controlPoints.size() - 1; i++) {
                    if (Math.abs((int) dataPoints.get(i + 1).x - (int) dataPoints.get(i).x) > disInterval) {
                        if (i + 1 < dataPoints.size() - 1) {
                            if (Math.abs((int) dataPoints.get(i + 2).x - (int) dataPoints.get(i + 1).x) > disInterval) {
                                canvas.drawCircle(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y, dpToPx(1), linePaint);
                            } else
                                path.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                        } else {
                            canvas.drawCircle(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y, dpToPx(1), linePaint);
                        }
                    } else {
                        path.cubicTo(controlPoints.get(i).getConPoint2().x, controlPoints.get(i).getConPoint2().y,
                                controlPoints.get(i + 1).getConPoint1().x, controlPoints.get(i + 1).getConPoint1().y,
                                dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                    }
                }
                canvas.drawPath(path, linePaint);
            } else if (dataPoints.size() == 1) {
                canvas.drawCircle(dataPoints.get(0).x, dataPoints.get(0).y, dpToPx(1), linePaint);
            }


            // Set lines and the tooltip are drawn inside the layer, so they too are clipped above
            // the x axis and cut at xOri.
            drawMaxMin(canvas);
            drawBox(canvas);
        }
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // CLEAR wipes the layer left of the y axis, hiding curve parts scrolled under the y
        // labels; the xfermode is removed right after so later strokes draw normally.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);

        //恢复之前的画布
        canvas.restoreToCount(savecount);
    }

    /**
     * Draws the tooltip for selectIndex when a point is selected. It walks the full key list
     * without thinning, so selectIndex counts every sample, matching the indices clickAction
     * stores.
     */
    private void drawBox(Canvas canvas) {
        if (isShow) {
            SimpleDateFormat simpleDateFormat;
            if (is24Hour) {
                // Times use the default locale of the device; the 12-hour pattern adds the AM/PM
                // marker.
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            } else {
                simpleDateFormat = new SimpleDateFormat("hh:mm:ss a");
            }
            if (keys.get(number - 1).size() != 0) {
                for (int i = 0; i < values.get(number - 1).size(); i++) {
                    float xWidth = xInit + Float.valueOf((keys.get(number - 1).get(i) - begin) * xInterval / timeInterval + "");
                    float yWidth = yInit - Float.valueOf(yInterval * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");

                    if (selectIndex == i) {
                        drawFloatTextBox(canvas, xWidth, yWidth, simpleDateFormat.format(new Date(keys.get(number - 1).get(i))), values.get(number - 1).get(keys.get(number - 1).get(i)));
                    }
                }
            }
        }
    }

    //绘制悬浮数字
    private void drawFloatTextBox(Canvas canvas, float xWidth, float yWidth, String date, double value) {
        //绘制竖线
        selectPaint.setColor(0xffffffff);
        selectPaint.setStyle(Paint.Style.STROKE);
        // A white guide line rises from the x axis to the top label row, then a white 4 dp dot
        // ringed at 2 dp in the axis text color marks the point.
        canvas.drawLine(xWidth, yOri, xWidth, yInit - yInterval * (yValue.size() - 1), selectPaint);

        //绘制指到处的点
        selectPaint.setColor(0xffffffff);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(xWidth, yWidth, dpToPx(4), selectPaint);

        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(xWidth, yWidth, dpToPx(2), selectPaint);

        int bitH = selectBg.getHeight();

        // Values below the second-highest label get the bubble above the point; higher values get
        // it below so it stays inside the chart.
        if (value < yValue.get(yValue.size() - 2)) {
            Rect temRect = getTextBounds("0", selectTextPaint);
            // Points more than one column from the right edge get the bubble on their right;
            // others get it on the left to stay on screen.
            if (xWidth < width - xInterval) {
                canvas.drawBitmap(selectBg, xWidth + dpToPx(5), yWidth - bitH + dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xFF000000);
                // Value text has one decimal in an English locale, so 25.34 shows as "25.3"
                // followed by the unit, with the time 1.5 text heights below.
                String valueStr = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                canvas.drawText(valueStr, xWidth + temRect.width() * 2 + dpToPx(8), yWidth - bitH / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, xWidth + temRect.width() * 2 + dpToPx(8), yWidth - bitH / 2 + temRect.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, xWidth - dpToPx(5) - leftSelectBg.getWidth(), yWidth - bitH + dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xFF000000);
                String valueStr = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                canvas.drawText(valueStr, xWidth - temRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, yWidth - bitH / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, xWidth - temRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, yWidth - bitH / 2 + temRect.height() * 3 / 2, selectTextPaint);
            }
        } else {
            Rect temRect = getTextBounds("0", selectTextPaint);
            if (xWidth < width - xInterval) {
                // Below-the-point layout: the bubble starts 5 dp above the point and the text
                // moves down by half the bitmap height.
                canvas.drawBitmap(leftSelectBg, xWidth + dpToPx(5), yWidth - dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xFF000000);
                String valueStr = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(valueStr, xWidth + temRect.width() * 2 + dpToPx(8), yWidth + bitH / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, xWidth + temRect.width() * 2 + dpToPx(8), yWidth + bitH / 2 + temRect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, xWidth - dpToPx(5) - leftSelectBg.getWidth(), yWidth - dpToPx(5), bgPaint);

                selectTextPaint.setColor(0xFF000000);
                String valueStr = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(valueStr, xWidth - temRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, yWidth + bitH / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, xWidth - temRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, yWidth + bitH / 2 + temRect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }

    }


    /**
     * Slider drags are handled here and consume the event; other moves update yOffset and go on to
     * the gesture detector for panning and flinging. A release within 5 px horizontally of the
     * press counts as a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickStartX = event.getX();
                clickStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Taps select points only when a single channel is shown; vertical movement is not
                // checked.
                if (Math.abs(event.getX() - clickStartX) < 5 && number != 0) {
                    clickAction(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began in the band below the x axis sets the x scale. The thumb
                // follows the finger, clamped to 0..slideWidth.
                if (clickStartX > xOri - slideBarSize / 2 && clickStartX < width && clickStartY > yOri && clickStartY < height) {
                    //X轴
                    xSlideLength = event.getX() - xOri;

                    if (xSlideLength < 0) {
                        xSlideLength = 0;
                    } else if (xSlideLength > slideWidth) {
                        xSlideLength = slideWidth;
                    }
                    if (time == 0) {
                        // The first move of a drag records the time under xOri + 2 columns: xInit
                        // = xOri - 21300 at 150 px and 300,000 ms per column gives 21600 / 150 =
                        // 144 columns, 12:00 after begin.
                        time = (long) ((xOri - xInit + xInterval * 2) * timeInterval / xInterval) + begin;
                    }
                    // The track is cut into eight equal parts and the part under the thumb indexes
                    // intervalMins. With slideWidth 800, len is 100 and a thumb at 350 picks index
                    // 3, 20 minutes; only the very end of the track reaches index 8, 240 minutes.
                    float len = slideWidth / (intervalMins.length - 1);
                    intervalMin = intervalMins[(int) (xSlideLength / len)];
                    initXValueList();

                    minXInit = width - xInterval * xValue.size();
                    xInit = xOri;

                    maxXInit = xInit;
                    // New labels change the time per column, so the scroll limits are recomputed
                    // and xInit is placed so the anchored time stays two columns right of the
                    // axis.
                    xInit = maxXInit - Float.valueOf((time - begin) * xInterval / timeInterval + "") + xInterval * 2;
                    if (xInit < minXInit) {
                        xInit = minXInit;
                    } else if (xInit > maxXInit) {
                        xInit = maxXInit;
                    }
                    invalidate();
                    // Returning here keeps slider drags from also panning the chart.
                    return true;
                } else if (clickStartX > 0 && clickStartX < xOri && clickStartY > 0 && clickStartY < yOri + slideBarSize / 2) {
                    //Y轴
                    ySlideLength = yOri - event.getY();
                    // A drag that began left of the y axis sets the y step. The thumb rises with
                    // the finger, clamped to 0..yOri - slideBarSize / 2.
                    if (ySlideLength < 0) {
                        ySlideLength = 0;
                    } else if (ySlideLength > yOri - slideBarSize / 2) {
                        ySlideLength = yOri - slideBarSize / 2;
                    }
                    // Steps under 10 change in notches of 0.1: step 2 gives 20 notches, so a 500
                    // px track has 25 px notches and a thumb 130 px up gives s = 2 - 0.1 * 5 =
                    // 1.5, never below 0.1.
                    if (step < 10) {
                        s = step - (0.1 * (Math.floor(ySlideLength / ((yOri - slideBarSize / 2) / (step / 0.1)))));
                        if (s < 0.1) {
                            s = 0.1;
                        } else if (s > step) {
                            s = step;
                        }
                    } else {
                        // Larger steps change in whole units, from step down to 1.
                        s = step - (1 * (Math.floor(ySlideLength / ((yOri - slideBarSize / 2) / step))));
                        if (s < 1) {
                            s = 1;
                        } else if (s > step) {
                            s = step;
                        }
                    }

                    // Labels are rebuilt from low in steps of s up to high: low 18, high 28 and s
                    // 0.5 give 20 steps and 21 labels, each rounded to one decimal.
                    int count = (int) Math.floor((high - low) / s);
                    yValue.clear();
                    for (int i = 0; i < count + 1; i++) {
                        yValue.add(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", low + i * s)));
                    }

                    yInit = yOri;
                    maxYInit = yInit;
                    minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;
                    // On the first y-slider move after setValue the kept value is the middle of
                    // the range, e.g. 23 for 18..28.
                    if (yOffset == 0) {
                        yOffset = (high + low) / 2d;
                    }
                    // Places yOffset 3.5 rows above the x axis: with s 0.5, (23 - 18) / 0.5 - 3.5
                    // = 6.5, so yInit = yOri + 6.5 rows, then clamped to the new limits.
                    yInit = yInit + Float.valueOf(((yOffset - yValue.get(0)) / s - 3.5) * yInterval + "");
                    if (yInit < maxYInit) {
                        yInit = maxYInit;
                    } else if (yInit > height - minYInit) {
                        yInit = height - minYInit;
                    }
                    invalidate();
                    return true;
                } else if (s != 0) {
                    // Panning moves record the value now 3.5 rows above the axis by inverting the
                    // formula above, so the next y-slider drag keeps the same part of the scale in
                    // view.
                    yOffset = low + (((yInit - yOri) / yInterval) + 3.5) * s;
                }
                // Any move outside the slider branches drops the time anchor, so the next x-slider
                // drag reads it afresh.
                time = 0;
                break;
        }

        // The detector sees every event except the slider moves returned above.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Advances a running fling by one frame; yInit takes the scroller's y as well since flings
     * move both axes.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            xInit = scroller.getCurrX();
            yInit = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private GestureDetector gestureDetector;

    /**
     * Pans and flings by moving xInit and yInit within the same limits the slider code uses.
     */
    public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any fling in progress.
            scroller.abortAnimation();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are previous minus current position, so subtracting them moves the content
            // with the finger.
            xInit -= distanceX;
            yInit -= distanceY;

            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }

            // maxYInit is the lower bound and height - minYInit the upper bound for yInit.
            if (yInit < maxYInit) {
                yInit = maxYInit;
            } else if (yInit > height - minYInit) {
                yInit = height - minYInit;
            }

            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling gets the same bounds as onScroll, truncated to int.
            scroller.fling((int) xInit, (int) yInit, (int) velocityX, (int) velocityY, (int) minXInit, (int) maxXInit, (int) maxYInit, (int) (height - minYInit));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

    }

    /**
     * Toggles selection of the first kept point whose x lies within a tenth of a column of the
     * tap; a tap away from every kept point changes nothing.
     */
    private void clickAction(MotionEvent event) {
        float clickX = event.getX();
        long curTime = 0;
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            // Uses the same thinning as initPoint, so only drawn points can be hit, while i still
            // counts every sample as drawBox expects.
            if ((keys.get(number - 1).get(i) - curTime) >= (timeInterval / 5)) {
                curTime = keys.get(number - 1).get(i);
                float xWidth = xInit + Float.valueOf((keys.get(number - 1).get(i) - begin) * xInterval / timeInterval + "");
                // With 150 px columns a tap hits within 15 px on either side of the point.
                if (clickX >= xWidth - xInterval / 10 && clickX <= xWidth + xInterval / 10) {
                    // Tapping the selected point again hides the tooltip.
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
    }

    //初始化x轴刻度
    private void initXValueList() {
        // Long arithmetic keeps the milliseconds exact: 5 minutes gives 300,000 ms.
        timeInterval = (long) intervalMin * (long) 60 * (long) 1000;
        //一天的分钟数
        int count = 1440 / intervalMin;
        xValue.clear();
        // One label per column over a whole day: 1440 / 5 gives 288 labels, 1440 / 240 gives 6;
        // every entry of intervalMins divides 1440.
        for (int i = 0; i < count; i++) {
            int min = intervalMin * i % 60;
            int hour = intervalMin * i / 60;
            String minStr = min < 10 ? "0" + min : min + "";
            String hourStr = hour < 10 ? "0" + hour : hour + "";
            if (is24Hour) {
                xValue.add(hourStr + ":" + minStr);
            } else {
                // 12-hour text: hour 0 shows as 12 AM, hours 1 to 11 keep their number with AM, 12
                // stays 12 PM and 13 becomes 01 PM.
                if (hour < 12) {
                    if (hour == 0) {
                        hourStr = "12";
                    }
                    xValue.add(hourStr + ":" + minStr + " AM");
                } else {
                    if (hour > 12) {
                        hour = hour - 12;
                    }
                    hourStr = hour < 10 ? "0" + hour : hour + "";
                    xValue.add(hourStr + ":" + minStr + " PM");
                }
            }
        }
    }

    /**
     * Gap setting from setValue; onLayout scales it into the pixel threshold disInterval.
     */
    private long offInterval;

    /**
     * @param number 0代表多通道，1代表通道1……
     */
    public void setValue(String unit, long begin, ArrayList<ArrayList<HistoryBean>> values, int number, String mode, int temHigh, int temLow, long interval, String[] colors, boolean is24Hour) {
        // Loads a new data set and resets the zoom: stops flings, returns both slider thumbs to
        // their start, rebuilds labels at 5-minute columns and derives the y scale from the
        // readings. The layout pass it forces then scrolls to the newest sample.
        scroller.abortAnimation();
        this.unit = unit;
        this.begin = begin;
        this.mode = mode;
        highTemp = temHigh;
        lowTemp = temLow;
        this.number = number;
        offInterval = interval;
        //传入的颜色字符串
        if (colors != null && colors[0] != null) {
            this.colors = colors;
        }
        this.is24Hour = is24Hour;

        xSlideLength = 0;
        ySlideLength = 0;
        s = 0;
        yOffset = 0;

        xValue.clear();
        intervalMin = 5;
        initXValueList();

        yValue.clear();
        HistoryBean max;
        HistoryBean min;

        // Extremes by raw reading: over every non-empty channel when all are shown, otherwise over
        // the chosen channel. Collections.max throws on an empty list, so the compared list must
        // hold at least one reading.
        if (number == 0) {
            List<HistoryBean> maxHis = new ArrayList<>();
            List<HistoryBean> minHis = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).size() > 0) {
                    maxHis.add(Collections.max(values.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                    minHis.add(Collections.min(values.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                }
            }
            max = Collections.max(maxHis, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });

            min = Collections.min(minHis, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        } else {
            List<HistoryBean> curVal = values.get(number - 1);
            max = Collections.max(curVal, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });

            min = Collections.min(curVal, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        }

        double maxVal = max.getDpValue();
        double minVal = min.getDpValue();

        // Raw readings are tenths: max 253 and min 198 give high = ceil(25.3) = 26 and low =
        // floor(19.8) = 19.
        high = (int) Math.ceil(maxVal / 10);
        low = (int) Math.floor(minVal / 10);

        if (number == 0) {
            // All channels: eight labels around the midpoint. Range 7 gives step ceil(7 / 6) = 2,
            // med round(22.5) = 23 and first label floor(23 - 7) = 16, so labels 16, 18, ..., 30.
            step = (int) Math.ceil((double) (high - low) / 6);
            if (step < 1) {
                step = 1;
            }
            double med = Math.round((double) (high + low) / 2);
            int v1 = (int) Math.floor(med - step * 3.5);
            yCount = 8;

            for (int i = 0; i < yCount; i++) {
                yValue.add(v1 + i * step);
            }
        } else {
            // One channel: six labels. Range 7 gives step round(1.75) = 2 and first label floor(23
            // - 5) = 18, so labels 18, 20, ..., 28.
            step = (int) Math.round((double) (high - low) / 4);
            if (step < 1) {
                step = 1;
            }

            double med = Math.round((double) (high + low) / 2);
            int v1 = (int) Math.floor(med - step * 2.5);
            yCount = 6;

            for (int i = 0; i < yCount; i++) {
                yValue.add(v1 + i * step);
            }
        }
        // high and low now span the label range rather than the data, e.g. 16 and 30; the y slider
        // divides this range.
        high = yValue.get(yValue.size() - 1).intValue();
        low = yValue.get(0).intValue();

        this.values.clear();
        for (int i = 0; i < values.size(); i++) {
            TreeMap<Long, Double> temValue = new TreeMap<>();
            for (int j = 0; j < values.get(i).size(); j++) {
                // Samples before begin are dropped; the TreeMap orders by time and a repeated
                // timestamp keeps the later reading in list order.
                if (values.get(i).get(j).getDateline() >= begin) {
                    // Stored values are in display units, raw / 10, so 253 becomes 25.3.
                    temValue.put(values.get(i).get(j).getDateline(), values.get(i).get(j).getDpValue() / 10d);
                }
            }
            this.values.add(temValue);
        }
        keys.clear();
        for (int i = 0; i < this.values.size(); i++) {
            keys.add(new ArrayList<>(this.values.get(i).keySet()));
        }

        // Passing through GONE requests a layout, so onLayout reruns with the new yCount and
        // labels.
        setVisibility(GONE);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Replaces only the sample data, keeping the y labels, x scale, scroll position and selection;
     * it applies the same begin filter and /10 scaling as setValue.
     */
    public void refreshLine(ArrayList<ArrayList<HistoryBean>> values) {
        this.values.clear();
        for (int i = 0; i < values.size(); i++) {
            TreeMap<Long, Double> temValue = new TreeMap<>();
            for (int j = 0; j < values.get(i).size(); j++) {
                if (values.get(i).get(j).getDateline() >= begin) {
                    temValue.put(values.get(i).get(j).getDateline(), values.get(i).get(j).getDpValue() / 10d);
                }
            }
            this.values.add(temValue);
        }
        keys.clear();
        for (int i = 0; i < this.values.size(); i++) {
            keys.add(new ArrayList<>(this.values.get(i).keySet()));
        }
        invalidate();
    }

    /**
     * Returns a fresh Rect holding the bounds of the text for the given paint.
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Rounds half away from zero: density 2.75 turns 10 dp into 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * Same rounding with the scaled density, so text sizes follow the font scale set on the
     * device.
     */
    private int spToPx(int sp) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + (sp >= 0 ? 1 : -1) * 0.5f);
    }
}
