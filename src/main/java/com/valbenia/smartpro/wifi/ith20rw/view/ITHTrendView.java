/*
 * Draws a horizontally scrollable line chart of one or more temperature or humidity series against
 * a time axis ticked every 15 minutes, half day or day. setValue builds the x labels, a y scale
 * and, per series, a sorted map of timestamp to value, then requests a redraw. onLayout and drawXY
 * derive the axis origin and plot height, and onDraw paints the grid, the smoothed curves and the
 * bubble for the selected point. The scroll offset xInit is kept between minXInit and maxXInit and
 * is changed by dragging, by a decelerating fling after release, and once by onDraw to bring the
 * current time into view.
 */
package com.valbenia.smartpro.wifi.ith20rw.view;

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
import com.valbenia.smartpro.wifi.ith20rw.utils.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class ITHTrendView extends View{
    // 背景颜色
    private int bgcolor = 0xFFFFFFFF;
    // xy坐标系线的颜色
    private int xylinecolor = 0xFFEBEBEB;
    // xy坐标系线的宽度
    private int xylinewidth = dpToPx(1);
    // xy坐标系文字的颜色
    private int xytextcolor = 0xFF9E9E9F;
    // xy坐标系文字的大小
    private int xytextsize = spToPx(12);
    // 图表线条的宽度
    private int linewidth = dpToPx(3);
    // 选中线条的宽度
    private int selectlinewidth = dpToPx(2);
    // 坐标系起点坐标
    private int startY = 0;
    // 坐标系宽度
    private int width;
    // 坐标系高度
    private int height;
    // XY的画笔
    private Paint xyPaint;
    private Paint xyTextPaint;
    // 折线的画笔
    private Paint linePaint;
    // 选中线条画笔
    private Paint selectPaint;
    // 选中文字的画笔
    private Paint selectTextPaint;
    // 背景画笔
    private Paint bgPaint;
    // X轴间隔宽度
    private int interval = dpToPx(50);
    // X,Y原点的坐标
    private int xOri;
    private int yOri;
    // Y轴长度
    private int yLength;
    // X轴坐标值
    private List<String> xValue = new ArrayList<>();
    // Y轴坐标值
    private List<Double> yValue = new ArrayList<>();
    // 曲线坐标值
    private List<TreeMap<Long, Double>> values = new ArrayList<>();
    /**
     * Per series, the keys of the matching TreeMap in values copied into a list in ascending time
     * order, so the drawing and hit-test loops can reach the j-th point by index.
     */
    private List<List<Long>> keys = new ArrayList<>();
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    // 是否可以左右滑动
    private boolean isScroll = true;
    // 华氏度和摄氏度
    private String unit = "";
    // 选择框背景
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    // 记录起始点
    private float xInit, clickStartX, clcickStartY;
    /**
     * Set by onLayout and setValue; while true and begin is non-zero, the next onDraw performs its
     * one-time jump toward the current time and then clears it.
     */
    boolean isFirst;
    // 滑动最大值和最小值
    private float maxXInit, minXInit;

    /**
     * Last x seen during a drag, so each ACTION_MOVE applies only the distance moved since the
     * previous event.
     */
    private float startX;
    /**
     * Timestamp in milliseconds that maps to xInit; a point's x is xInit plus (timestamp - begin)
     * * interval / timeInterval.
     */
    private long begin;
    /**
     * Bezier control points for the series currently being drawn; rebuilt by initPoint for each
     * series in turn, so its content is valid only inside one pass of drawBrokenLine.
     */
    private List<ControlPoint> controlPoints = new ArrayList<>();
    // 是否正在滚动
    private boolean isScrolling = false;
    // 用于记录滑动时的速度
    private VelocityTracker velocityTracker;
    private Rect xValueRect;
    /**
     * Index of the selected point within its series, or -1; used together with selectValue, the
     * index of the selected series.
     */
    private int selectIndex = -1;
    private int selectValue = -1;
    private boolean isShow = false;
    private List<Integer> colors;
    /**
     * Largest x gap in pixels between neighbouring points that is still joined by a curve; wider
     * gaps start a new subpath so missing data shows as a break.
     */
    private long disInterval;
    private int dateMode;
    /**
     * Milliseconds covered by one interval on the x axis; set by setValue and used as a divisor in
     * every timestamp-to-pixel conversion.
     */
    private long timeInterval;
    /**
     * Chooses between degree labels (true) and percent labels on the y axis.
     */
    private boolean isTemp;

    /**
     * The bitmaps and dp-based sizes are set by field initializers, which run before the
     * three-argument constructor body creates the paints.
     */
    public ITHTrendView(Context context) {
        this(context, null, 0);
    }

    public ITHTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces software rendering for this view before the paints are created.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    public ITHTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // Grid and axis lines share this paint; its stroke width is the same xylinewidth that the
        // layout code adds into xOri and yOri.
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
        // Color is set per series in drawBrokenLine; style is switched to FILL there for the
        // clearing rectangle and set back to STROKE at the start of each draw.
        linePaint.setStyle(Paint.Style.STROKE);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.WHITE);

        // Only the size is fixed here; drawFloatTextBox switches the color between black for the
        // value and grey for the time.
        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(Color.BLACK);
        selectTextPaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 初始化点
     */
    private void initPoint(int i) {
        // Maps every point of series i to screen space and replaces controlPoints with the
        // smoothing result for that series.
        float pointX = 0;
        List<PointF> point = new ArrayList<PointF>();
        for (int j = 0; j < values.get(i).size(); j++) {
            // Long arithmetic, truncated: with interval 150 px and timeInterval 900000 ms, a point
            // 1800000 ms after begin lands at 1800000 * 150 / 900000 = 300 px right of xInit. The
            // result is turned into float through its string form.
            pointX = xInit + Float.valueOf("" + ((keys.get(i).get(j) - begin) * interval / timeInterval));
            // Linear scale from the first to the last y label onto yOri up to yOri - yLength; for
            // labels -5..30, yLength 600 and yOri 800, a value of 20 gives 800 - 600 * 25 / 35 ≈
            // 371.4.
            float pointY = Float.valueOf("" + (yOri - ((yLength * (values.get(i).get(keys.get(i).get(j)) - yValue.get(0))) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
            point.add(new PointF(pointX, pointY));
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(point));
    }

    /**
     * 画折线图
     */
    private void drawBrokenLine(Canvas canvas) {

        // An offscreen layer is needed so that the CLEAR rectangle below erases only curves and
        // bubble, not the background and axis labels drawn earlier in onDraw.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < values.size(); i++) {
            linePaint.setColor(colors.get(i));
            // Rebuilds controlPoints for this series; it must run before the path is built because
            // the list is shared between series.
            initPoint(i);
            Path p = new Path();
            if (controlPoints.size() > 0) {
                p.moveTo(controlPoints.get(0).getDataPoint().x, controlPoints.get(0).getDataPoint().y);
            }
            for (int j = 0; j < controlPoints.size() - 1; j++) {
                // X values are cast to int before subtracting; e.g. with disInterval 151 a 200 px
                // gap starts a new subpath instead of bridging missing readings.
                if (Math.abs((int) controlPoints.get(j + 1).getDataPoint().x - (int) controlPoints.get(j).getDataPoint().x) > disInterval) {
                    p.moveTo(controlPoints.get(j + 1).getDataPoint().x, controlPoints.get(j + 1).getDataPoint().y);
                } else {
                    // The segment runs from the second control point of the current point to the
                    // first control point of the next one, ending at the next data point.
                    p.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y,
                        controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1).getConPoint1().y,
                        controlPoints.get(j + 1).getDataPoint().x, controlPoints.get(j + 1).getDataPoint().y);
                }
            }
            canvas.drawPath(p, linePaint);
        }
        // 画选中框的数值以及时间
        drawBox(canvas);
// 把多余的线条擦除
        linePaint.setStyle(Paint.Style.FILL);
        // Everything left of xOri is wiped from the layer, so curves scrolled past the y axis
        // never cover its labels.
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        // The xfermode is removed again because linePaint is reused for the curves on the next
        // draw.
        linePaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * 画框的文字
     */
    private void drawBox(Canvas canvas) {
        // isShow and selectValue/selectIndex are set by clickAction; the guard covers the -1 state
        // and a series index left over from earlier data.
        if (isShow) {
            SimpleDateFormat sim = new SimpleDateFormat("HH:mm");
            if (selectValue != -1 && keys.size() > selectValue && keys.get(selectValue).size() != 0) {
                for (int i = 0; i < values.get(selectValue).size(); i++) {
                    // Same timestamp-to-pixel mapping as initPoint, so the bubble sits exactly on
                    // the drawn point.
                    float pointX = xInit + Float.valueOf("" + ((keys.get(selectValue).get(i) - begin) * interval / timeInterval));
                    float pointY = Float.valueOf("" + (yOri - ((yLength * (values.get(selectValue).get(keys.get(selectValue).get(i)) - yValue.get(0))) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
                    if (selectIndex == i) {
                        // The time label uses HH:mm of the point's own timestamp in the default
                        // time zone.
                        drawFloatTextBox(canvas, pointX, pointY, sim.format(new Date(keys.get(selectValue).get(i))), values.get(selectValue).get(keys.get(selectValue).get(i)));
                    }
                }
            }
        }

    }

    /**
     * 画折线图选中后浮动文字框
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String date, double value) {
        // Draws a light vertical guide over the full plot height, then a white dot of radius 4 dp
        // ringed by a grey outline of radius 2 dp.
        selectPaint.setColor(0xFFCCD9E0);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x, startY, x, yOri, selectPaint);
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);
        int selectHeight = selectBg.getHeight();
        DecimalFormat sim = new DecimalFormat("##0.0");
        // Compared in Celsius, before any Fahrenheit conversion: a value below the second-highest
        // y label gets the bubble above the point, otherwise below it so it stays inside the plot.
        if (value < (yValue.get(yValue.size() - 2))) {
            if ("℉".equals(unit)) {
                // The value is converted only for display; the y position was computed earlier
                // from the Celsius value.
                value = value * 1.8 + 32;
            }
            // The width of one "0" sets the horizontal text inset inside the bubble background.
            Rect bounds = getTextBounds("0", selectTextPaint);
            // Points more than one interval from the right edge get the bubble on their right;
            // points nearer the edge get it mirrored to the left so it is not clipped.
            if (x < width - interval) {
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - selectHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(sim.format(value) + " " + unit, x + bounds.width() * 2 + dpToPx(8),
                    y - selectHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x + bounds.width() * 2 + dpToPx(8),
                    y - selectHeight / 2 + bounds.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, x - leftSelectBg.getWidth() - dpToPx(5), y - selectHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(sim.format(value) + " " + unit, x - bounds.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                    y - selectHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x - bounds.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                    y - selectHeight / 2 + bounds.height() * 3 / 2, selectTextPaint);
            }
        } else {
            if ("℉".equals(unit)) {
                value = value * 1.8 + 32;
            }
            Rect bounds = getTextBounds("0", selectTextPaint);
            if (x < width - interval) {
                // For the below-the-point case the two bitmaps swap roles compared with the
                // above-the-point branch, and text baselines move down by half the bitmap height
                // less 10 dp.
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(sim.format(value) + " " + unit, x + bounds.width() * 2 + dpToPx(8),
                    y + selectHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x + bounds.width() * 2 + dpToPx(8),
                    y + selectHeight / 2 + bounds.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - leftSelectBg.getWidth() - dpToPx(5), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(sim.format(value) + " " + unit, x - bounds.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                    y + selectHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x - bounds.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                    y + selectHeight / 2 + bounds.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }
    }

    /**
     * 获取String占用的空间大小
     */
    private Rect getTextBounds(String text, Paint textPaint) {
        // Returns the tight pixel bounds of text for the given paint's current text size.
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 获取View的宽高
        if (changed) {
            // Computes the left inset xOri and the x-axis baseline yOri only when the size or
            // position changed; drawXY repeats the same calculation on every draw.
            width = getWidth();
            height = getHeight();

            // 获取Y轴坐标最大长度
            float yValueMaxWidth = getTextBounds("00000", xyTextPaint).width();
            for (int i = 0; i < yValue.size(); i++) {
                float yValueWidth;
                // 判断摄氏度和华氏度
                if (unit.equals("℉")) {
                    yValueWidth = getTextBounds((int) (yValue.get(i) * 1.8 + 32) + ".0", xyTextPaint).width();
                } else {
                    yValueWidth = getTextBounds(yValue.get(i) + ".0", xyTextPaint).width();
                }
                if (yValueWidth > yValueMaxWidth) {
                    yValueMaxWidth = yValueWidth;
                }
            }
            int pd = dpToPx(12);
            int describe = dpToPx(14);
            // xOri = 12 dp padding + widest y label + axis line width.
            xOri = (int) (pd + yValueMaxWidth + xylinewidth);
            float yValueHeight;
            xValueRect = getTextBounds("000", xyTextPaint);
            yValueHeight = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                String yValue = "" + xValue.get(i);
                Rect bounds = getTextBounds(yValue, xyTextPaint);
                if (bounds.height() > yValueHeight) {
                    yValueHeight = bounds.height();
                }
                if (bounds.width() > xValueRect.width()) {
                    xValueRect = bounds;
                }
            }
            // yOri leaves room below the axis for the tallest x label plus 14 dp.
            yOri = (int) (height - describe - yValueHeight - xylinewidth);
        }
        // Every layout pass resets scrolling to its start, with the first tick one interval right
        // of the y axis, and re-arms the jump-to-now in onDraw.
        xInit = xOri + interval;
        maxXInit = xInit;
        isFirst = true;
        // 最大滑动值为初始值xInit，最小值为视图宽度减去X轴总长度
        minXInit = width - interval * xValue.size();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画背景
        canvas.drawColor(bgcolor);
        // 画xy坐标系
        drawXY(canvas);
        // 画折线图
        drawBrokenLine(canvas);
        // Runs once per isFirst; the jump needs the axis sizes that only exist after the first
        // draw, hence the extra invalidate.
        if (begin != 0 && isFirst) {
            isFirst = false;
            long elapsed = System.currentTimeMillis() - begin;
            // Moves the content left by the time elapsed since begin and back by two intervals:
            // elapsed 10 h with interval 150 px and timeInterval 15 min is 6000 px, so xOri 100
            // gives 250 - 6000 + 300 = -5450, then clamped to the scroll range.
            xInit = xInit - Float.valueOf("" + elapsed * interval / timeInterval) + interval * 2;
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
            invalidate();
        }
    }

    /**
     * 画xy坐标系
     */
    private void drawXY(Canvas canvas) {

        // 获取Y轴坐标最大长度
        float yValueMaxWidth = getTextBounds("00000", xyTextPaint).width();
        for (int i = 0; i < yValue.size(); i++) {
            float yValueWidth;
            // 判断摄氏度和华氏度
            if (unit.equals("℉")) {
                yValueWidth = getTextBounds((int) (yValue.get(i) * 1.8 + 32) + ".0", xyTextPaint).width();
            } else {
                yValueWidth = getTextBounds(yValue.get(i) + ".0", xyTextPaint).width();
            }
            if (yValueWidth > yValueMaxWidth) {
                yValueMaxWidth = yValueWidth;
            }
        }
        int pd = dpToPx(12);
        int describe = dpToPx(14);
        // Recomputed on every draw, because setValue can change the labels and unit without a new
        // layout pass.
        xOri = (int) (pd + yValueMaxWidth + xylinewidth);
        float yValueHeight;
        xValueRect = getTextBounds("000", xyTextPaint);
        yValueHeight = xValueRect.height();
        for (int i = 0; i < xValue.size(); i++) {
            String yValue = "" + xValue.get(i);
            Rect bounds = getTextBounds(yValue, xyTextPaint);
            if (bounds.height() > yValueHeight) {
                yValueHeight = bounds.height();
            }
            if (bounds.width() > xValueRect.width()) {
                xValueRect = bounds;
            }
        }
        yOri = (int) (height - describe - yValueHeight - xylinewidth);

        // 画Y轴
        canvas.drawLine(xOri - xylinewidth / 2, startY, xOri - xylinewidth / 2, yOri, xyPaint);
        // 计算y轴长度
        yLength = yOri - dpToPx(30) - startY;
        // Integer gap between y labels; 8 labels give 7 gaps, so the top label ends at yOri - 7 *
        // yGap, slightly below yOri - yLength when the division has a remainder.
        int yGap = yLength / (yValue.size() - 1);

        for (int i = 0; i < yValue.size(); i++) {
            // 画横向线
            if (i != 0) {
                // Horizontal grid lines move with xInit and end one full axis width after it; the
                // line for label 0 is skipped because the x axis is drawn there.
                canvas.drawLine(xOri + xylinewidth, yOri - i * yGap + xylinewidth / 2, xInit + xValue.size() * interval, yOri - i * yGap + xylinewidth / 2, xyPaint);
            }

            xyTextPaint.setColor(xytextcolor);
            String Str;
            if (isTemp) {
                // The y labels hold Celsius values; in Fahrenheit mode they are converted back and
                // truncated to int for the label.
                Str = yValue.get(i) + "℃";
                if ("℉".equals(unit)) {
                    Str = ((int) (yValue.get(i) * 1.8 + 32)) + "℉";
                }
            } else {
                Str = yValue.get(i) + "%";
            }
            Rect bounds = getTextBounds(Str, xyTextPaint);
            // Labels are right-aligned 10 dp left of the y axis and vertically centred on their
            // grid line.
            canvas.drawText(Str, 0, Str.length(), xOri - xylinewidth - dpToPx(10) - bounds.width(),
                yOri - yGap * i + bounds.height() / 2, xyTextPaint);
        }
        // 画X轴
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + xValue.size() * interval, yOri + xylinewidth / 2, xyPaint);
        for (int i = 0; i < xValue.size(); i++) {
            // Ticks scrolled left of the y axis are skipped; lines that still cross into that area
            // are removed later by the clear step in drawBrokenLine.
            if ((xInit + i * interval) >= xOri) {
                // 画竖向延长线
                canvas.drawLine(xInit + i * interval, startY, xInit + i * interval, yOri, xyPaint);
                String str = "" + xValue.get(i);
                Rect bounds = getTextBounds(str, xyTextPaint);
                canvas.drawText(str, 0, str.length(), xInit + i * interval - bounds.width() / 2,
                    yOri + xylinewidth + dpToPx(10) + bounds.height(), xyTextPaint);
            }
        }
    }

    // 处理各种事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a fling animation runs, touches go to the default View handling, so a drag cannot
        // fight the animator over xInit.
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        // 告诉父布局和祖布局不要拦截该测滑动事件
        getParent().requestDisallowInterceptTouchEvent(true);
        obtainVelocityTracker(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                clickStartX = startX = event.getX();
                clcickStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Horizontal travel under 5 px between down and up counts as a tap.
                if (Math.abs(event.getX() - clickStartX) < 5) {
                    clickAction(event);
                }
                // Started on every release, including taps; with zero velocity the animation moves
                // nothing.
                scrollAfterActionUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is enabled only when the whole x axis is wider than the plot area right
                // of xOri.
                if (interval * xValue.size() > width - xOri) {
                    float moveDistance = (float) (event.getX() - startX);
                    startX = event.getX();
                    // xInit is kept within [minXInit, maxXInit] so neither end of the axis can be
                    // dragged past its limit.
                    if (xInit + moveDistance < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + moveDistance > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + moveDistance;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
        }
        // Returning true keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * Turns the release velocity into a decelerating scroll of xInit through a ValueAnimator.
     */
    private void scrollAfterActionUp() {
        if (!isScroll) {
            return;
        }
        final float velocity = getVelocity();
        // Distance is proportional to speed and capped at the full scroll range: with a range of
        // 13570 px and velocity 4000, 13570 * 4000 / 400000 = 135.7 px.
        float scrollDistance = maxXInit - minXInit;
        if (Math.abs(velocity) < 400000) {
            scrollDistance = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, scrollDistance);
        // Duration scales the same way, 40000 ms for the full range; the 135.7 px example lasts
        // 400 ms.
        animator.setDuration((long) ((scrollDistance) / (maxXInit - minXInit) * 40000));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator yields a running total; only the increment since the previous frame
                // is applied, so a drag offset already in xInit is preserved.
                float animatedValue = (Float) animation.getAnimatedValue();
                float currentValue = animatedValue - lastValue;
                lastValue = animatedValue;
                // Negative velocity moves content left toward minXInit and positive moves it right
                // toward maxXInit, each clamped at its bound.
                if (velocity < 0 && xInit > minXInit) {
                    if (xInit - currentValue <= minXInit) {
                        xInit = minXInit;
                    } else {
                        xInit = xInit - currentValue;
                    }
                } else if (velocity > 0 && xInit < maxXInit) {
                    if (xInit + currentValue >= maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + currentValue;
                    }
                }
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // isScrolling is set here and cleared on end or cancel; onTouchEvent checks it to
                // hand touches to View while the fling runs.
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
     * Velocity is in pixels per 500 ms along x; it is 0 when no tracker exists, as when isScroll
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
     * Lazily obtains a pooled tracker and feeds it each event of the gesture; it is recycled on up
     * or cancel.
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

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Cleared after recycling so the next gesture obtains a new tracker instead of using a
            // returned one.
            velocityTracker = null;
        }
    }

    /**
     * Hit test: per series, the first point within interval / 10 px horizontally of the tap is a
     * candidate (15 px for a 150 px interval); among the candidates the one whose y is closest to
     * the touch-down y wins.
     */
    private void clickAction(MotionEvent event) {
        selectIndex = -1;
        selectValue = -1;
        float pointX = 0;
        List<Integer> checkedIndex = new ArrayList<>();
        List<Integer> checkedPoint = new ArrayList<>();
        float x = event.getX();
        for (int i = 0; i < values.size(); i++) {
            for (int j = 0; j < values.get(i).size(); j++) {
                pointX = xInit + Float.valueOf("" + ((keys.get(i).get(j) - begin) * interval / timeInterval));
                if (x >= pointX - interval / 10 && x <= pointX + interval / 10) {
                    // selectIndex set here is provisional; the closest-y pass below overwrites it.
                    if (selectIndex != j) {
                        selectIndex = j;
                    }
                    checkedIndex.add(i);
                    checkedPoint.add(j);
                    break;
                }
            }
        }
        // A tap that hits no point clears the selection and hides the bubble.
        if (checkedIndex.size() == 0) {
            selectIndex = -1;
            isShow = false;
            invalidate();
            return;
        }
        float minP = Float.MAX_VALUE;
        float pointY;
        for (int j = 0; j < checkedIndex.size(); j++) {
            pointY = Float.valueOf("" + (yOri - ((yLength * (values.get(checkedIndex.get(j)).get(keys.get(checkedIndex.get(j)).get(checkedPoint.get(j))) - yValue.get(0))) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
            // Strict comparison keeps the earlier series when two candidates are equally close.
            if (Math.abs(pointY - clcickStartY) < minP) {
                minP = Math.abs(pointY - clcickStartY);
                selectValue = checkedIndex.get(j);
                selectIndex = checkedPoint.get(j);
            }
        }
        isShow = true;
        invalidate();
    }

    /**
     * Replaces all chart data and redraws; colors must hold one entry per series, and dataLength
     * is used only in mode 0 to set the largest gap still joined by a curve.
     */
    public void setValue(String unitSwitch, long beginDate, ArrayList<ArrayList<HistoryBean>> data, boolean temp,
                         ArrayList<Integer> paintColor, int date, boolean isFirst, long dataLength) {
        isTemp = temp;
        colors = paintColor;
        dateMode = date;
        unit = unitSwitch;
        begin = beginDate;
        this.isFirst = isFirst;
        // 填充X轴数据
        xValue.clear();
        // Mode 0 is one day in 15-minute ticks, mode 1 a week in half-day ticks, and mode 2 one
        // tick per day; each sets the pixel width of a tick and the milliseconds it spans.
        if (dateMode == 0) {
            interval = dpToPx(50);
            timeInterval = 15 * 60 * 1000;
            // With interval 150 px and dataLength 900000 ms, disInterval = 150 * 900000 / 900000 +
            // 1 = 151 px.
            disInterval = interval * dataLength / timeInterval + 1;
            //x坐标
            for (int i = 0; i < 24 * 60; i += 15) {
                String minute, hour;
                minute = (i) % 60 < 10 ? "0" + i % 60 : "" + i % 60;
                hour = (i) / 60 < 10 ? "0" + i / 60 : "" + i / 60;
                xValue.add(hour + ":" + minute);
            }
        } else if (dateMode == 1) {
            interval = dpToPx(100);
            timeInterval = 12 * 60 * 60 * 1000;
            // One hour of a 12-hour tick, plus 1 px; e.g. 300 / 12 + 1 = 26 px.
            disInterval = interval / 12 + 1;
            // Weekday names follow the default locale; two labels per day give 14 labels for 7
            // days.
            SimpleDateFormat weekDay = new SimpleDateFormat("EEE");
            for (long i = 0; i < 7; i++) {
                String weekDate = weekDay.format(i * 24 * 60 * 60 * 1000 + beginDate);
                xValue.add(weekDate + " 00:00");
                xValue.add(weekDate + " 12:00");
            }
        } else if (dateMode == 2) {
            interval = dpToPx(100);
            timeInterval = 24 * 60 * 60 * 1000;
            disInterval = interval / 24 + 1;
            SimpleDateFormat day = new SimpleDateFormat("MM-dd");
            // One label per day, as many as Utils.getMonthLastDay returns for beginDate, each
            // formatted MM-dd from beginDate plus whole days.
            for (long i = 0; i < Utils.getMonthLastDay(beginDate); i++) {
                xValue.add(day.format(i * 24 * 60 * 60 * 1000 + beginDate) + " 00:00");
            }
        }

        // 填充纵坐标数据
        yValue.clear();
        List<HistoryBean> maxList = new ArrayList<>();
        List<HistoryBean> minList = new ArrayList<>();
        // Empty series are skipped, so only series with readings take part in choosing the y
        // range.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).size() > 0) {
                maxList.add(Collections.max(data.get(i), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue() - o2.getDpValue();
                    }
                }));
                minList.add(Collections.min(data.get(i), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue() - o2.getDpValue();
                    }
                }));
            }
        }

        HistoryBean max = Collections.max(maxList, new Comparator<HistoryBean>() {
            @Override
            public int compare(HistoryBean o1, HistoryBean o2) {
                return o1.getDpValue() - o2.getDpValue();
            }
        });
        HistoryBean min = Collections.min(minList, new Comparator<HistoryBean>() {
            @Override
            public int compare(HistoryBean o1, HistoryBean o2) {
                return o1.getDpValue() - o2.getDpValue();
            }
        });
        int maxTemper, minTemper;
        if (unit.equals("℉")) {
            // getDpValue is in hundredths of a degree; the inner integer division drops the last
            // digit, e.g. 3012 becomes 30.1, which is 86.18 °F and truncates to 86.
            maxTemper = (int) ((max.getDpValue() / 10) / 10.0 * 1.8 + 32);
            minTemper = (int) ((min.getDpValue() / 10) / 10.0 * 1.8 + 32);
        } else {
            // Celsius limits are whole degrees truncated toward zero, e.g. 3012 gives 30 and 1850
            // gives 18.
            maxTemper = max.getDpValue() / 100;
            minTemper = min.getDpValue() / 100;
        }
        int pieceAmount = maxTemper - minTemper;
        int perTemper;

        //算出y坐标值间隔
        if (pieceAmount <= 5) {
            perTemper = 1;
        } else if (pieceAmount <= 25) {
            perTemper = 5;
        } else if (pieceAmount <= 50) {
            perTemper = 10;
        } else if (pieceAmount <= 125) {
            perTemper = 25;
        } else if (pieceAmount <= 250) {
            perTemper = 50;
        } else if (pieceAmount <= 500) {
            perTemper = 100;
        } else if (pieceAmount <= 750) {
            perTemper = 150;
        } else if (pieceAmount <= 1000) {
            perTemper = 200;
        } else {
            perTemper = 0;
        }

        // Starts one step below the min rounded down to the step: 18 / 5 * 5 - 5 = 10, so eight
        // labels run 10, 15, ... 45.
        int initTemper = minTemper / perTemper * perTemper - perTemper;
        if (isTemp) {
            //y坐标
            for (int i = 0; i < 8; i++) {
                double temper = i * perTemper + initTemper;
                if (unit.equals("℉")) {
                    // Fahrenheit labels are stored back in Celsius so data values, which stay in
                    // Celsius, share one scale; drawXY converts them again for display.
                    temper = (temper - 32) / 1.8;
                }
                yValue.add(temper);
            }
        } else {
            for (int i = 0; i < 6; i++) {
                // Humidity uses a fixed 0 to 100 scale in steps of 20.
                yValue.add((double) i * 20);
            }
        }

        //填充曲线数据
        values.clear();
        for (int i = 0; i < data.size(); i++) {
            TreeMap<Long, Double> item = new TreeMap<>();
            for (int j = 0; j < data.get(i).size(); j++) {
                // Values keep one decimal from the hundredths reading (2537 gives 25.3); a
                // repeated timestamp keeps only the last reading.
                item.put(data.get(i).get(j).getDateline(), data.get(i).get(j).getDpValue() / 10 / 10.0);
            }
            values.add(item);
        }
        // When isFirst is true the scroll position returns to the start; otherwise the user's
        // current offset is kept across the data update.
        if (isFirst) {
            xInit = xOri + interval;
            maxXInit = xInit;
        }
        // Uses the current width, which is still 0 before the first layout; onLayout recomputes
        // this value.
        minXInit = width - interval * xValue.size();
        keys.clear();
        // keys must be rebuilt after values so both lists stay in the same series order.
        for (int i = 0; i < values.size(); i++) {
            keys.add(new ArrayList<>(values.get(i).keySet()));
        }
        invalidate();
    }

    //根据手机的分辨率从 dp 的单位 转成为 px(像素)
    private int dpToPx(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero; e.g. 50 dp at density 2.75 is 137.5 + 0.5, giving 138 px.
        return (int) (dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    //根据手机的分辨率从 sp 的单位 转成为 px(像素)
    private int spToPx(int sp) {
        // Uses scaledDensity, so text sizes follow the user's font-scale setting as well as screen
        // density.
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (scale * sp + (sp >= 0 ? 1 : -1) * 0.5f);
    }
}
