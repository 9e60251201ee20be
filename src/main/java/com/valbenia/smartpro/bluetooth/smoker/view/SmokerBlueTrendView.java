/*
 * Draws a horizontally scrollable, one-day temperature trend chart with 288 time ticks five
 * minutes apart. setValue builds the y scale, the time labels and per-series time-sorted maps,
 * then onLayout sizes the axes from the label widths. Each onDraw draws the header, the grid, the
 * highest and lowest lines, the smoothed curves and any selected point's info box, mapping a
 * timestamp to x from the scroll offset xInit and the start time begin. Touch drags move xInit, a
 * fling animates it after release, and a tap near a point toggles that point's info box when only
 * one series is shown.
 */
package com.valbenia.smartpro.bluetooth.smoker.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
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

public class SmokerBlueTrendView extends View {

    private int bgcolor = 0xFFF7F7F7;
    private Paint bgPaint;
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint maxPaint;
    private Paint minPaint;
    private Paint linePaint;
    private Paint selectPaint;
    private Paint selectTextPaint;
    private int xylinecolor = 0xFFE6E6E6;
    /**
     * These initializers call getContext(), which works because Java runs field initializers after
     * View's constructor has set the context.
     */
    private int xylinewidth = dpToPx(1);
    private int xytextcolor = 0xFF9E9E9F;
    private int xytextsize = spToPx(12);
    private int maxlinecolor = 0xFFFFDED1;
    private int maxlinewidth = dpToPx(1);
    private int minlinecolor = 0xFFD1EAFF;
    private int minlinewidth = dpToPx(1);
    private int selectlinewidth = dpToPx(2);
    private int datalinewidth = dpToPx(2);
    /**
     * Top of the range shown on the scale, in the same units as a stored value (getDpValue() /
     * 10); setValue also uses it as the highest line.
     */
    private int highTemp;

    /**
     * Width and height are taken in onLayout; xOri is the pixel x of the y axis and yOri the pixel
     * y of the x axis.
     */
    private int width;
    private int height;
    private int xOri;
    private int yOri;
    /**
     * Top of the plot area, reset by drawHead on every frame before drawXY reads it.
     */
    private int startY;
    /**
     * Pixel height of the y range, set in drawXY and read by every value-to-y mapping drawn after
     * it.
     */
    private int yLength;
    /**
     * 0 shows every series; n shows only series n - 1, which also enables the legend, the highest
     * and lowest lines and tap selection.
     */
    private int number;//系列index
    /**
     * Index into the selected series' sorted keys, or -1 for no selection.
     */
    private int selectIndex = -1;//选中的某个点信息
    private boolean isShow = false;
    /**
     * One color per series, indexed by series number, so there must be at least as many colors as
     * series.
     */
    private String[] colors = {"#ff526f", "#ff5a27", "#f2bc18"};
    private List<String> xValue = new ArrayList<String>();
    /**
     * Tick values in stored units (Celsius ticks are kept as their Fahrenheit equivalents); the
     * first and last ticks define the linear value-to-pixel map.
     */
    private List<Double> yValue = new ArrayList<Double>();
    /**
     * One map per series from timestamp to value; a TreeMap keeps points time-sorted and keeps
     * only the last value for a duplicate timestamp.
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<TreeMap<Long, Double>>();
    /**
     * Sorted key lists parallel to values, so index i names the i-th point of a series for
     * drawing, hit testing and selection.
     */
    private List<List<Long>> keys = new ArrayList<List<Long>>();
    private double max, min;
    /**
     * Pixel width of one five-minute tick.
     */
    private int interval = dpToPx(60);//点密度
    /**
     * xInit is the pixel x of tick 0, clamped between minXInit and maxXInit; startX is the last
     * touch x used to compute drag deltas.
     */
    private float xInit, minXInit, maxXInit, startX;
    /**
     * Timestamp drawn at tick 0; x offsets of points are measured from it in milliseconds.
     */
    private long begin;
    private boolean isScroll = true;
    private VelocityTracker velocityTracker;
    /**
     * True while a fling animation runs; onTouchEvent passes events to the default handling during
     * that time.
     */
    private boolean isScrolling = false;
    private String unit = "";
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    private Rect xValueRect;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private boolean is24Hour;

    public SmokerBlueTrendView(Context context) {
        this(context, null);
    }

    public SmokerBlueTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces software rendering for this view, in which drawBrokenLine draws into an offscreen
        // layer and erases part of it with a CLEAR xfermode.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    //数据点
    private List<PointF> dataPoints = new ArrayList<PointF>();
    //拟合曲线的控制点
    private List<ControlPoint> controlPoints = new ArrayList<ControlPoint>();

    public SmokerBlueTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Style.FILL);

        maxPaint = new Paint();
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(maxlinewidth);
        maxPaint.setStrokeCap(Cap.ROUND);
        maxPaint.setColor(maxlinecolor);

        minPaint = new Paint();
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(minlinewidth);
        minPaint.setStrokeCap(Cap.ROUND);
        minPaint.setColor(minlinecolor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(datalinewidth);
        linePaint.setStrokeCap(Cap.ROUND);
        linePaint.setStyle(Style.STROKE);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Cap.ROUND);
        selectPaint.setStyle(Style.STROKE);
        selectPaint.setColor(Color.WHITE);

        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Cap.ROUND);
        selectTextPaint.setColor(Color.BLACK);
        selectTextPaint.setStyle(Style.FILL);

        bgPaint = new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Axis origins are measured only when the bounds change, but the scroll limits and the
     * first-draw jump are reset on every layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();
            height = getHeight();
            // The y axis is placed right of the widest y label, at least as wide as "000",
            // measured after the same Celsius conversion drawXY uses. For example at density 1.5 a
            // 20 px label gives xOri = 3 + 3 + 20 + 2 = 28.
            Rect yTextRect = getTextBounds("000", xyTextPaint);
            int yTextInit = yTextRect.width();
            for (int i = 0; i < yValue.size(); i++) {
                int yTextInitRect;
                if (unit.equals("\u2103")) {
                    yTextInitRect = getTextBounds(((int) ((yValue.get(i) - 32) / 1.8)) + "", xyTextPaint).width();
                } else {
                    yTextInitRect = getTextBounds(new Double(yValue.get(i)).intValue() + "", xyTextPaint).width();
                }
                if (yTextInitRect > yTextInit) {
                    yTextInit = yTextInitRect;
                }
            }
            int textMargin = dpToPx(2);
            int xytextMargin = dpToPx(3);
            xOri = (int) (textMargin + textMargin + yTextInit + xylinewidth);
            xValueRect = getTextBounds("000", xyTextPaint);
            int textYInit = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                Rect textRect = getTextBounds(xValue.get(i) + "", xyTextPaint);
                if (textRect.height() > textYInit) {
                    textYInit = textRect.height();
                }
                if (textRect.width() > xValueRect.width()) {
                    xValueRect = textRect;
                }
            }
            // The x axis sits above the tallest time label plus margins, so labels fit below it.
            yOri = (int) (height - textMargin - textYInit
                    - xytextMargin - xylinewidth);
        }
        // Scrolls back to the start so tick 0 sits one interval right of the axis.
        xInit = interval + xOri;
        maxXInit = xInit;
        // Lowest scroll offset, where the last tick sits one interval left of the right edge; with
        // width 1080 and interval 120, minXInit = 1080 - 34560 = -33480 and tick 287 lands at 960.
        minXInit = width - interval * xValue.size();
        isFirst = true;
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Set by onLayout so the next onDraw scrolls to the current time once.
     */
    boolean isFirst;

    /**
     * Order matters: drawHead sets startY for drawXY, and drawXY sets yLength for drawMaxMin and
     * drawBrokenLine.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawHead(canvas);
        drawXY(canvas);
        if (number != 0) {
            drawMaxMin(canvas);
        }
        drawBrokenLine(canvas);
        // 首次绘制时滚动到当前时间附近（每个刻度为5分钟）
        if (begin != 0 && isFirst) {
            // The scroll puts now about three ticks right of the axis: an hour after begin is 12
            // ticks, so xInit drops by 10 intervals and now lands at the old xInit + 2 intervals,
            // before clamping.
            isFirst = false;
            long cha = System.currentTimeMillis() - begin;
            // Converts the double shift to float through its decimal string.
            xInit = xInit - Float.valueOf((cha / 300000.0) * interval + "") + interval * 2;
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
            invalidate();
        }
    }

    /**
     * The legend appears only when a single series is shown, while the unit label always sits at
     * the top right and fixes startY below it.
     */
    private void drawHead(Canvas canvas) {
        Rect rect = getTextBounds("Highest", xyTextPaint);
        if (number != 0) {
            canvas.drawLine(xOri - dpToPx(20), rect.height() / 2, xOri, rect.height() / 2, maxPaint);
            canvas.drawText("Highest", xOri + dpToPx(10), rect.height(), xyTextPaint);
            canvas.drawLine(xOri + dpToPx(60) + rect.width(), rect.height() / 2, xOri + dpToPx(80) + rect.width(), rect.height() / 2, minPaint);
            canvas.drawText("Lowest", xOri + dpToPx(90) + rect.width(), rect.height(), xyTextPaint);
        }

        Rect rectUnit = getTextBounds("Unit:" + unit, xyTextPaint);
        canvas.drawText("Unit:" + unit, width - rectUnit.width() - dpToPx(20), rectUnit.height(), xyTextPaint);
        startY = rectUnit.height() + dpToPx(20);
    }

    /**
     * 画坐标轴
     */
    private void drawXY(Canvas canvas) {
        canvas.drawLine(xOri - xylinewidth / 2, startY, xOri - xylinewidth / 2,
                yOri, xyPaint);
        //y value
        yLength = yOri - dpToPx(20) - startY;
        // Integer pixel step between horizontal grid lines; setValue always fills six or eight
        // ticks.
        int mark = yLength / (yValue.size() - 1);
        for (int i = 0; i < yValue.size(); i++) {
            // Tick 0 gets no grid line because the x axis is drawn at yOri below.
            if (i != 0) {
                canvas.drawLine(xOri + xylinewidth, yOri - mark * i + xylinewidth / 2,
                        xInit + interval * xValue.size(), yOri - mark * i + xylinewidth / 2, xyPaint);
            }

            xyTextPaint.setColor(xytextcolor);
            String str = new Double(yValue.get(i)).intValue() + "";
            // Celsius labels are converted back from the stored Fahrenheit ticks and truncated
            // toward zero.
            if ("\u2103".equals(unit)) {
                str = (int) ((yValue.get(i) - 32) / 1.8) + "";
            }
            Rect rect = getTextBounds(str + "",
                    xyTextPaint);
            // Labels are right-aligned 3dp left of the axis and vertically centered on their grid
            // line.
            canvas.drawText(str, 0, str.length(),
                    xOri - xylinewidth - dpToPx(3) - rect.width(), yOri - mark * i
                            + rect.height() / 2, xyTextPaint);
        }
        // x value
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(), yOri + xylinewidth / 2, xyPaint);
        // Ticks scrolled left of the y axis are skipped; those past the right edge are still drawn
        // and clipped by the canvas.
        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + interval * i;
            if (x >= xOri) {
                canvas.drawLine(x, startY, x, yOri, xyPaint);

                String str = xValue.get(i);
                Rect rect = getTextBounds(str + "",
                        xyTextPaint);
                canvas.drawText(str, 0, str.length(), x - rect.width() / 2, yOri
                        + xylinewidth + dpToPx(5) + rect.height(), xyTextPaint);
            }
        }
    }

    /**
     * 画最大值线和最小值线
     */
    private void drawMaxMin(Canvas canvas) {
        // Lines are drawn only when the shown series has points; max is highTemp and min the data
        // minimum, both set by setValue. For example ticks 100..350, yLength 500 and max 300 give
        // maxY = yOri - 500 * 200 / 250 = yOri - 400.
        if (keys.get(number - 1).size() != 0) {
            float maxY = Float.valueOf(yOri - yLength
                    * (max - yValue.get(0))
                    / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
            canvas.drawLine(xOri, maxY, xInit + interval * xValue.size(), maxY, maxPaint);
            float minY = Float.valueOf(yOri - yLength
                    * (min - yValue.get(0))
                    / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
            canvas.drawLine(xOri, minY, xInit + interval * xValue.size(), minY, minPaint);
        }
    }

    /**
     * 初始化数据点
     */

    private void initPoint(int number) {
        dataPoints.clear();
        for (int i = 0; i < values.get(number).size(); i++) {
            long cha = keys.get(number).get(i)
                    - begin;
            float x = xInit + Float.valueOf((cha / 300000.0) * interval + "");
            float y = Float.valueOf(yOri - yLength * (values.get(number).get(keys.get(number).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
            PointF rect = new PointF(x, y);
            dataPoints.add(rect);
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    /**
     * 画曲线
     */
    private void drawBrokenLine(Canvas canvas) {
        // Curves are drawn into an offscreen layer so the final CLEAR rectangle erases only curve
        // pixels left of the y axis, leaving the labels drawn earlier underneath.
        int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Style.STROKE);
        if (number != 0) {
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number - 1);
            Path path = new Path();
            //起始点
            if (dataPoints.size() > 0) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
            }
            for (int j = 0, size = controlPoints.size(); j < size - 1; j++) {
                // When neighbouring points are more than one tick apart in x, the path jumps
                // instead of bridging the gap with a curve.
                if (Math.abs((int) dataPoints.get(j + 1).x - (int) dataPoints.get(j).x) > interval) {
                    path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                } else {
                    path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y, controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1).getConPoint1().y, dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                }

            }
            canvas.drawPath(path, linePaint);
        } else {
            // Every series is drawn in its own color from colors[i].
            for (int i = 0; i < values.size(); i++) {
                linePaint.setColor(Color.parseColor(colors[i]));
                initPoint(i);
                Path path = new Path();
                //起始点
                if (dataPoints.size() > 0) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                }
                for (int j = 0, size = controlPoints.size(); j < size - 1; j++) {
                    if (Math.abs((int) dataPoints.get(j + 1).x - (int) dataPoints.get(j).x) > interval) {
                        path.moveTo(dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                    } else {
                        path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y, controlPoints.get(j + 1).getConPoint1().x, controlPoints.get(j + 1).getConPoint1().y, dataPoints.get(j + 1).x, dataPoints.get(j + 1).y);
                    }

                }
                canvas.drawPath(path, linePaint);
            }
        }

        // The info box is drawn inside the layer, so any part of it left of the y axis is erased
        // with the curves.
        if (number != 0) {
            drawBox(canvas);

        }
        linePaint.setStyle(Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    /**
     * 画选中点信息框
     */
    private void drawBox(Canvas canvas) {
        // Every point's position is recomputed but only the one at selectIndex is drawn. The
        // 12-hour pattern has no AM/PM marker, and the formatter uses the default locale and time
        // zone.
        if (isShow) {
            SimpleDateFormat sdf;
            if (is24Hour) {
                sdf = new SimpleDateFormat("HH:mm:ss");
            } else {
                sdf = new SimpleDateFormat("hh:mm:ss");
            }
            if (keys.get(number - 1).size() != 0) {
                for (int i = 0; i < values.get(number - 1).size(); i++) {
                    long cha = keys.get(number - 1).get(i)
                            - begin;
                    float x = xInit + Float.valueOf((cha / 300000.0) * interval + "");
                    //y轴坐标
                    float y = Float.valueOf(yOri - yLength * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
                    //如果在点击的地方画出来矩形
                    if (selectIndex == i) {
                        drawFloatTextBox(canvas, x, y, sdf.format(new Date(keys.get(number - 1).get(i))), values.get(number - 1).get(keys.get(number - 1).get(i)));
                    }
                }

            }
        }
    }

    /**
     * Draws a white vertical marker and a white dot with a grey ring at the point, then a bitmap
     * with the value and time beside it.
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, double value) {
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Style.STROKE);
        canvas.drawLine(x, startY, x, yOri, selectPaint);
        //画点
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);

        int bgHeight = selectBg.getHeight();
        int margin = dpToPx(5);



        // One decimal place; for example 225 stored in Celsius mode shows (225 - 32) / 1.8 =
        // 107.2.
        DecimalFormat df = new DecimalFormat("##0.0");
        // The comparison runs on the stored value before conversion: below the second-highest tick
        // the box sits above the point, otherwise below it.
        if (value < yValue.get(yValue.size() - 2)) {
            if ("\u2103".equals(unit)) {
                value = (value - 32) / 1.8;
            }
            Rect textRect = getTextBounds("0", selectTextPaint);
            // Within one interval of the right edge the box flips to the left of the point. In
            // this branch selectBg goes right of the point and leftSelectBg left of it; the other
            // branch swaps them.
            if (x < width - interval) {
                canvas.drawBitmap(selectBg, margin + x, y - bgHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(value) + unit, textRect.width() * 2 + x + dpToPx(8), y - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, textRect.width() * 2 + x + dpToPx(8), y - bgHeight / 2 + textRect.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - bgHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(value) + unit, x - textRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - textRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgHeight / 2 + textRect.height() * 3 / 2, selectTextPaint);
            }
        } else {
            if ("\u2103".equals(unit)) {
                value = (value - 32) / 1.8;
            }
            Rect textRect = getTextBounds("0", selectTextPaint);
            if (x < width - interval) {
                canvas.drawBitmap(leftSelectBg, margin + x, y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(value) + " " + unit, textRect.width() * 2 + x + dpToPx(8), y + bgHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, textRect.width() * 2 + x + dpToPx(8), y + bgHeight / 2 + textRect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(value) + " " + unit, x - textRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(time, x - textRect.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgHeight / 2 + textRect.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            }
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a fling runs, drags and taps go to the default handling and do nothing here.
        if (isScrolling) {
            return super.onTouchEvent(event);
        }
        // 请求父View不要拦截事件
        this.getParent().requestDisallowInterceptTouchEvent(true);
        obtainVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // clickStartX stays at the down position for tap detection, while startX follows
                // each move.
                clickStartX = startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only happens when the 288 ticks are wider than the plot area right of
                // the y axis.
                if (interval * xValue.size() > width - xOri) {
                    float change = event.getX() - startX;
                    startX = event.getX();
                    if (xInit + change < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + change > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit += change;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the press counts as a tap, and taps select points only
                // in single-series mode. The fling below still runs afterwards.
                if (Math.abs(event.getX() - clickStartX) < 5)
                    if (number != 0) {
                        clickAction(event);
                    }
                scrollAfterActionUp();
                this.getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private float clickStartX;

    /**
     * Fling distance is the full scroll range scaled by |velocity| / 400000 and capped at the full
     * range, and duration scales the same way up to 40 s. With range 33630 and velocity 4000 this
     * gives 336.3 px over 400 ms.
     */
    private void scrollAfterActionUp() {
        if (!isScroll) {
            return;
        }
        final float velocity = getVelocity();
        float diff = maxXInit - minXInit;
        if (Math.abs(velocity) < 400000) {
            diff = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, diff);
        animator.setDuration((long) (diff / (maxXInit - minXInit) * 40000));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The animated value is cumulative, so each frame applies only the change since the
            // previous frame.
            private float lastValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue() - lastValue;
                lastValue += value;
                // A negative velocity moves the content left (xInit down), a positive one right,
                // each clamped to the scroll limits.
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
        // Touch handling stays blocked from the start of the fling until it ends or is cancelled.
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                isScrolling = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isScrolling = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isScrolling = false;
            }
        });
        animator.start();
    }


    /**
     * Velocity is in pixels per 500 ms and is 0 when no tracker exists.
     */
    private float getVelocity() {
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(500);
            return velocityTracker.getXVelocity();
        }
        return 0;
    }


    /**
     * The tracker is obtained lazily on the first event of a gesture and fed every event until up
     * or cancel recycles it.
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
     * 释放VelocityTracker
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Hits within interval / 10 pixels of a point, ±12 px for interval 120. The first match wins,
     * and tapping the already selected point clears the selection.
     */
    private void clickAction(MotionEvent event) {
        float x = event.getX();
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            long cha = keys.get(number - 1).get(i)
                    - begin;
            float xx = xInit + Float.valueOf((cha / 300000.0) * interval + "");
            //如果在点击的地方画出来矩形
            if (x >= xx - interval / 10 && x <= xx + interval / 10) {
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
     * @param unity //单位
     * @param begin //起始时间
     * @param list  //数据
     * @param n     //当前显示项
     */
    public void setValue(final String unity, long begin, ArrayList<ArrayList<HistoryBean>> list, int n, int highTemp, String[] col, boolean asHour) {
        this.number = n;
        this.highTemp = highTemp;
        if (col != null && col[0] != null) {
            colors = col;
        }
        this.is24Hour = asHour;
        xValue.clear();
        // One label every five minutes across a day: i = 150 is 750 minutes, "12:30" or "12:30
        // PM"; i = 13 is "01:05" or "01:05 AM"; i = 0 in 12-hour mode is "12:00 AM".
        for (int i = 0; i < 288; i++) {
            int cha = i * 5;
            int shi = cha / 60;
            String hourStr;
            int fen = cha % 60;
            String minuteStr;
            if (fen < 10) {
                minuteStr = "0" + fen;
            } else {
                minuteStr = fen + "";
            }
            if (asHour) {
                if (shi < 10) {
                    hourStr = "0" + shi;
                } else {
                    hourStr = shi + "";
                }
                xValue.add(hourStr + ":"
                        + minuteStr);
            } else {
                if (shi < 12) {
                    if (shi == 0) {
                        hourStr = 12 + "";
                    } else if (shi < 10) {
                        hourStr = "0" + shi;
                    } else {
                        hourStr = shi + "";
                    }
                    xValue.add(hourStr + ":"
                            + minuteStr + " AM");
                } else {
                    if (shi > 12) {
                        shi = shi - 12;
                    }
                    if (shi < 10) {
                        hourStr = "0" + shi;
                    } else {
                        hourStr = shi + "";
                    }
                    xValue.add(hourStr + ":" + minuteStr + " PM");
                }
            }


        }

        yValue.clear();
        HistoryBean maxObj = null;
        HistoryBean minObj = null;
        // Across all series the extremes come from the non-empty series only.
        if (number == 0) {
            ArrayList<HistoryBean> maxList = new ArrayList<HistoryBean>();
            ArrayList<HistoryBean> minList = new ArrayList<HistoryBean>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).size() > 0) {
                    maxList.add(Collections.max(list.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue()
                                    - o2.getDpValue();
                        }
                    }));
                    minList.add(Collections.min(list.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue()
                                    - o2.getDpValue();
                        }
                    }));
                }

            }
            // With every series empty there are no extremes, and highTemp alone sets the scale.
            if (maxList.size() > 0) {
                maxObj = Collections.max(maxList, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue()
                                - o2.getDpValue();
                    }
                });

                minObj = Collections.min(minList, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue()
                                - o2.getDpValue();
                    }
                });
            }
        } else {
            maxObj = Collections.max(list.get(number - 1), new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue()
                            - o2.getDpValue();
                }
            });
            minObj = Collections.min(list.get(number - 1), new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue()
                            - o2.getDpValue();
                }
            });
        }
        // The scale covers highTemp and the data's highest and lowest stored values; countMax and
        // countMin are the same bounds in display units, truncated.
        List<Double> maxminlist = new ArrayList<Double>();
        maxminlist.add(highTemp / 1d);
        if (maxObj != null) {
            maxminlist.add(maxObj.getDpValue() / 10d);
            maxminlist.add(minObj.getDpValue() / 10d);
        }
        max = Collections.max(maxminlist);
        min = Collections.min(maxminlist);
        int countMax;
        int countMin;
        if (unity.equals("\u2103")) {
            countMax = (int) ((max - 32) / 1.8);
            countMin = (int) ((min - 32) / 1.8);
        } else {
            countMax = (int) (max);
            countMin = (int) (min);
        }
        // After the scale is computed, max is reset to highTemp and min to the data minimum; these
        // are the values drawMaxMin draws.
        max = highTemp / 1d;
        if (minObj != null) {
            min = minObj.getDpValue() / 10d;
        }
        // Picks a tick step from the span in display units and starts one step below countMin
        // rounded down to a step. For eight ticks, 70..250 gives step 50 and ticks 0..350; for
        // six, 180..225 gives step 25 and ticks 150..275. Spans outside every listed band keep the
        // step of 200.
        int l = 200;
        int count;
        int end;
        if (number == 0) {
            count = countMax - countMin;
            if (count <= 5) {
                l = 1;
            } else if (count <= 25) {
                l = 5;
            } else if (count <= 50) {
                l = 10;
            } else if (count <= 125) {
                l = 25;
            } else if (count <= 250) {
                l = 50;
            } else if (count <= 500) {
                l = 100;
            } else if (count <= 750) {
                l = 150;
            } else if (count > 1000) {
                l = (count + 4) / 5;
            }
            end = countMin / l * l - l;
            for (int i = 0; i < 8; i++) {
                double xxx = i * l + end;
                // Celsius ticks are stored as Fahrenheit equivalents (100 becomes 212) so they
                // share units with the data; drawXY converts the labels back.
                if (unity.equals("\u2103")) {
                    xxx = xxx * 1.8 + 32;
                }
                yValue.add(xxx);
            }
        } else {
            count = countMax - countMin;
            if (count <= 3) {
                l = 1;
            } else if (count <= 15) {
                l = 5;
            } else if (count <= 30) {
                l = 10;
            } else if (count <= 75) {
                l = 25;
            } else if (count <= 150) {
                l = 50;
            } else if (count <= 300) {
                l = 100;
            } else if (count <= 450) {
                l = 150;
            } else if (count > 600) {
                l = (count + 2) / 3;
            }
            end = countMin / l * l - l;
            for (int i = 0; i < 6; i++) {
                double xxx = i * l + end;
                if (unity.equals("\u2103")) {
                    xxx = xxx * 1.8 + 32;
                }
                yValue.add(xxx);
            }
        }

        values.clear();
        for (int i = 0; i < list.size(); i++) {
            TreeMap<Long, Double> map = new TreeMap<Long, Double>();
            for (int j = 0; j < list.get(i).size(); j++) {
                // Raw values are divided by 10 here and everywhere else they are read.
                map.put(list.get(i).get(j).getDateline(), list.get(i).get(j).getDpValue() / 10d);
            }
            values.add(map);
        }

        this.unit = unity;
        this.begin = begin;
        // Only the lower scroll limit follows new data; xOri and the label widths are measured
        // again only when onLayout sees changed bounds.
        minXInit = width - interval * xValue.size();
        keys.clear();
        for (int i = 0; i < values.size(); i++) {
            // Snapshots each series' sorted timestamps so points can be reached by index.
            keys.add(new ArrayList<Long>(values.get(i).keySet()));
        }

        invalidate();
    }

    /**
     * 获得文本字段的矩形区域
     */
    private Rect getTextBounds(String s, Paint tp) {
        // Returns a new Rect on each call with the string's pixel bounds under the given paint.
        Rect r = new Rect();
        tp.getTextBounds(s, 0, s.length(), r);
        return r;
    }

    /**
     * 根据设备分辨率将dp转化为px
     */
    private int dpToPx(int dp) {
        // Rounds half away from zero: 5dp at density 1.5 is 7.5 + 0.5 = 8 px.
        float c = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * c + (dp >= 0 ? 0.5f : -0.5f));
    }

    /**
     * 根据设备分辨率将sp转化为px
     */
    private int spToPx(int sp) {
        // Uses the font-scaled density, so text size follows the user's font size setting.
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + (sp >= 0 ? 0.5f : -0.5f));
    }
}
