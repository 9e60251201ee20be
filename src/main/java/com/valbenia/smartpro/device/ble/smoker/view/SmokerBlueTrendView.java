/*
 * Draws a horizontally scrollable line chart of timestamped readings over a 24-hour axis of 288
 * five-minute slots. It shows either every series, or one selected series with a line at the given
 * limit, a line at the series minimum and a tap-to-show value bubble. setValue builds the x
 * labels, picks rounded y ticks and stores each series as a timestamp-sorted map. onLayout
 * measures the axis margins, and onDraw draws the header, axes, optional limit lines and smoothed
 * curves, all positioned through the shared scroll offset xInit. Drags move xInit between minXInit
 * and maxXInit, a release starts a decelerating fling, and a short tap selects a point.
 */
package com.valbenia.smartpro.device.ble.smoker.view;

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

public class SmokerBlueTrendView extends View {
    private Paint bgPaint;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    //plane color
    private int bgcolor = 0xFFF7F7F7;
    //x y axle
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint linePaint;
    private int xylinecolor = 0xFFE6E6E6;
    /**
     * Field initializers run after the View super constructor, so dpToPx and getResources already
     * have a Context here; the same holds for the bitmap fields below.
     */
    private int xylinewidth = dpToPx(1);
    private int xytextcolor = 0xFF9E9E9F;
    private int xytextsize = spToPx(12);
    /**
     * Top of the plot area, set by drawHead on every frame as the unit label height plus 20dp;
     * drawXY and the selection line read it, so drawHead has to run first.
     */
    private int startY;
    /**
     * Pixel height between the lowest and highest y tick, computed in drawXY and reused by the
     * point, limit-line and bubble mapping in the same frame.
     */
    private int yLength;
    //highest lowest
    private Paint maxPaint;
    private Paint minPaint;
    private int maxlinecolor = 0xFFFFDED1;
    private int maxlinewidth = dpToPx(1);
    private int minlinecolor = 0xFFD1EAFF;
    private int minlinewidth = dpToPx(1);
    //data line
    private int datalinewidth = dpToPx(2);
    //interval
    private int interval = dpToPx(60);
    //data line colors
    private String[] colors = {"#ff526f", "#ff5a27", "#f2bc18"};
    //xy value
    private List<String> xValue = new ArrayList<>();
    /**
     * Y ticks in ascending order, always in the Fahrenheit-scale units of the data; index 0 maps
     * to yOri and the last index to yOri - yLength. setValue leaves 0, 6 or 8 entries.
     */
    private List<Double> yValue = new ArrayList<>();

    /**
     * Left edge of the plot: widest y label plus two 2dp paddings and the axis width, set in
     * onLayout.
     */
    private int xOri;
    /**
     * Pixel row of the x axis; tick and data heights are measured upward from here.
     */
    private int yOri;

    /**
     * Last touch x during a drag, so each MOVE scrolls by the change since the previous event.
     */
    private float startX;
    /**
     * Touch-down x, compared on release to tell a tap (under 5 px of travel) from a drag.
     */
    private float clickStartX;

    /**
     * Set by onLayout so the first onDraw after a layout, once begin is set, scrolls the current
     * time into view.
     */
    boolean isFirst;
    /**
     * Screen x of the first five-minute slot, the scroll offset every drawing and hit test adds
     * to. Each slot is interval pixels wide, so a timestamp t lands at xInit + (t - begin) /
     * 300000 * interval.
     */
    private float xInit;
    /**
     * Largest xInit (timeline scrolled fully right), xOri + interval.
     */
    private float maxXInit;
    /**
     * Smallest xInit, width - interval * 288, which puts the last slot one interval left of the
     * right edge.
     */
    private float minXInit;
    /**
     * Timestamp in ms that maps to slot 0; 0 means unset and skips the initial scroll.
     */
    private long begin;
    /**
     * One map per series from timestamp to reading (dpValue / 10), ordered by timestamp.
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<>();
    private int width;
    private int height;
    private Rect xValueRect;
    //select line
    private Paint selectPaint;
    private Paint selectTextPaint;
    private int selectlinewidth = dpToPx(2);
    /**
     * Sorted timestamps of each map in values, so readings can be walked by index:
     * keys.get(i).get(j) is the j-th reading of series i.
     */
    private List<List<Long>> keys = new ArrayList<>();
    /**
     * Gates velocity tracking and the fling after release; it starts true and nothing in this
     * class changes it.
     */
    private boolean isScroll = true;
    private VelocityTracker velocityTracker;
    private String unit = "";
    /**
     * 0 shows every series; n > 0 shows only series n - 1, with legend, limit lines and tap
     * selection.
     */
    private int number;
    /**
     * Set by setValue: max is the limit argument (in Fahrenheit-scale units when the unit is ℃),
     * min the lowest reading of the chosen data; drawMaxMin draws a line at each.
     */
    private double min;
    private double max;
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    /**
     * Scratch lists rebuilt by initPoint for one series at a time, so each series is drawn right
     * after its points are built.
     */
    private List<PointF> dataPoints = new ArrayList<>();
    private List<ControlPoint> controlPoints = new ArrayList<>();
    private boolean is24Hour;
    /**
     * True while the fling animation runs; touches then go to View's default handling instead of
     * scrolling.
     */
    private boolean isScrolling = false;

    public SmokerBlueTrendView(Context context) {
        this(context, null);
    }

    public SmokerBlueTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmokerBlueTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Renders this view in a software layer, the setting under which drawBrokenLine's
        // saveLayer and CLEAR pass run.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    /**
     * Creates every paint once; drawing methods later change the color and style of several of
     * them per use, so each use sets what it needs.
     */
    private void initPaint() {
        //x y axle
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);
        //value
        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.FILL);
        //max value
        maxPaint = new Paint();
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(maxlinewidth);
        maxPaint.setStrokeCap(Paint.Cap.ROUND);
        maxPaint.setColor(maxlinecolor);
        //min value
        minPaint = new Paint();
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(minlinewidth);
        minPaint.setStrokeCap(Paint.Cap.ROUND);
        minPaint.setColor(minlinecolor);
        //data line
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(datalinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        //select value
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.WHITE);
        //select text
        selectTextPaint = new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(Color.BLACK);
        selectTextPaint.setStyle(Paint.Style.FILL);
        //bitmap
        bgPaint = new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    }

    /**
     * Measures the axis margins only when the size changed, then on every layout resets scrolling
     * to maxXInit, so the first slot sits one interval right of the axis, and re-arms the initial
     * auto-scroll.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = getWidth();
            height = getHeight();
            //y value max text width
            float xValueTextWidth = getTextBounds("000", xyTextPaint).width();
            for (int i = 0; i < yValue.size(); i++) {
                float textWidth;
                if (unit.equals("℃")) {
                    textWidth = getTextBounds((int) ((yValue.get(i) - 32) / 1.8) + "", xyTextPaint).width();
                } else {
                    double d = yValue.get(i);
                    textWidth = getTextBounds(new Double(d).intValue() + "", xyTextPaint).width();
                }

                if (textWidth > xValueTextWidth)
                    xValueTextWidth = textWidth;
            }
            int linePadding = dpToPx(2);
            // Example at density 3: a 40 px widest label, 6 px padding on each side and a 3 px
            // axis give xOri = 55.
            xOri = (int) (xValueTextWidth + linePadding + linePadding + xylinewidth);
            xValueRect = getTextBounds("000", xyTextPaint);
            float xValueTextHeight = xValueRect.height();
            int xValueTextPaddingTop = dpToPx(3);
            // Finds the tallest x label (and the widest, kept in xValueRect) so the axis leaves
            // room below it for the time labels.
            for (int i = 0; i < xValue.size(); i++) {
                Rect textBound = getTextBounds(xValue.get(i) + "", xyTextPaint);
                if (textBound.height() > xValueTextHeight)
                    xValueTextHeight = textBound.height();
                if (textBound.width() > xValueRect.width())
                    xValueRect = textBound;
            }
            yOri = (int) (height - linePadding - xValueTextHeight - xValueTextPaddingTop - xylinewidth);

        }
        // Runs on every layout pass; xOri and yOri keep their old values when the size did not
        // change, even if setValue has changed the labels since.
        xInit = xOri + interval;
        maxXInit = xInit;
        minXInit = width - interval * xValue.size();
        isFirst = true;
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Order matters: drawHead sets startY for drawXY, drawXY sets yLength for the curves and
     * bubble, and drawBrokenLine clears its own layer left of xOri after the axis labels are
     * already on the base canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawHead(canvas);
        drawXY(canvas);
        if (number != 0) {
            drawMaxMin(canvas);
        }
        drawBrokenLine(canvas);
        // Moves xInit so the current time lands three intervals right of the axis, since now maps
        // to the new xInit + (now - begin) / 300000 * interval = xOri + 3 * interval. Example: one
        // hour after begin is 12 slots, so xInit becomes xOri - 9 * interval, then is clamped;
        // invalidate redraws with it.
        if (begin != 0 && isFirst) {
            isFirst = false;
            double time = (System.currentTimeMillis() - begin);
            xInit = xInit - Float.valueOf(time / 300000 * interval + "") + interval * 2;
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
            invalidate();
        }
    }

    /**
     * The legend swatches and labels are only drawn for a single series; the unit label is
     * right-aligned 20dp from the edge on every frame.
     */
    private void drawHead(Canvas canvas) {
        Rect highest = getTextBounds("Highest", xyTextPaint);
        if (number != 0) {
            canvas.drawLine(xOri - dpToPx(20), highest.height() / 2, xOri, highest.height() / 2, maxPaint);
            canvas.drawText("Highest", xOri + dpToPx(10), highest.height(), xyTextPaint);
            canvas.drawLine(xOri + dpToPx(60) + highest.width(), highest.height() / 2, xOri + dpToPx(80) + highest.width(), highest.height() / 2, minPaint);
            canvas.drawText("Lowest", xOri + dpToPx(90) + highest.width(), highest.height(), xyTextPaint);
        }
        Rect rectUnit = getTextBounds("Unit:" + unit, xyTextPaint);
        canvas.drawText("Unit:" + unit, width - rectUnit.width() - dpToPx(20), rectUnit.height(), xyTextPaint);
        startY = rectUnit.height() + dpToPx(20);
    }

    /**
     * Horizontal grid lines run from the axis to the scrolled end of the timeline, xInit +
     * interval * 288, so they end with the data.
     */
    private void drawXY(Canvas canvas) {
        //draw y axle
        canvas.drawLine(xOri - xylinewidth / 2, startY, xOri - xylinewidth / 2, yOri, xyPaint);
        yLength = yOri - dpToPx(20) - startY;
        // Integer spacing between ticks; with 8 ticks and yLength 700 it is 100 px. setValue
        // leaves yValue empty or with 6 or 8 ticks, never 1, so the divisor is never 0.
        int yAverageHeight = yLength / (yValue.size() - 1);
        //draw y value text and line
        int xValueTextPaddingRight = dpToPx(3);
        for (int i = 0; i < yValue.size(); i++) {
            // Tick 0 lies on the x axis, which is drawn separately below.
            if (i != 0)
                canvas.drawLine(xOri + xylinewidth, yOri - yAverageHeight * i + xylinewidth / 2, xInit+interval* xValue.size(), yOri - yAverageHeight * i + xylinewidth / 2, xyPaint);
            xyTextPaint.setColor(xytextcolor);
            double d = yValue.get(i);
            String value = new Double(d).intValue() + "";
            // Ticks are stored in Fahrenheit-scale units; for ℃ the label is converted back and
            // truncated to an int.
            if ("℃".equals(unit))
                value = (int) ((yValue.get(i) - 32) / 1.8) + "";

            Rect textBound = getTextBounds(value + "", xyTextPaint);
            canvas.drawText(value, 0, value.length(), xOri - xylinewidth - xValueTextPaddingRight - textBound.width(), yOri - yAverageHeight * i + textBound.height() / 2, xyTextPaint);
        }
        //draw x value text and line
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit+interval* xValue.size(), yOri + xylinewidth / 2, xyPaint);
        int xValueTextPaddingTop = dpToPx(5);
        // Slots left of the y axis are skipped; slots past the right edge are drawn and fall
        // outside the canvas.
        for (int i = 0; i < xValue.size(); i++) {
            float xPos = xInit + interval * i;
            if (xPos >= xOri) {
                canvas.drawLine(xPos, startY, xPos, yOri, xyPaint);
                String value = xValue.get(i) + "";
                Rect textBound = getTextBounds(value, xyTextPaint);
                canvas.drawText(value, 0, value.length(), xPos - textBound.width() / 2, yOri + xylinewidth + xValueTextPaddingTop + textBound.height(), xyTextPaint);
            }
        }
    }

    private void drawMaxMin(Canvas canvas) {
        // No lines are drawn while the selected series has no readings.
        if (keys.get((number - 1)).size() == 0)
            return;
        int yAverageHeight = yLength;
        double maxvalue = max - yValue.get(0);
        float pos = Float.valueOf((yOri) - yAverageHeight * maxvalue / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
        canvas.drawLine(xOri, pos, xInit + interval * xValue.size(), pos, maxPaint);
        pos = Float.valueOf((yOri) - yAverageHeight * (min - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
        canvas.drawLine(xOri, pos, xInit + interval * xValue.size(), pos, minPaint);
    }


    /**
     * Builds pixel points for series i in timestamp order with the same time and value mapping as
     * drawMaxMin, then asks ControlPoint for the Bezier control points drawBrokenLine uses between
     * them.
     */
    private void initPoint(int i) {
        float xb;
        float yb;
        dataPoints.clear();
        for (int j = 0; j < values.get(i).size(); j++) {
            long rCurrent = keys.get(i).get(j);
            double time = (rCurrent - begin);
            // Example: a reading 12.5 minutes after begin sits 2.5 slots right of xInit.
            xb = xInit + Float.valueOf((time / 300000 * interval) + "");
            yb = Float.valueOf((yOri) - yLength * (values.get(i).get(keys.get(i).get(j)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
            PointF pb = new PointF(xb, yb);
            dataPoints.add(pb);
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }

    /**
     * Draws into an offscreen layer so the final CLEAR pass erases only curves and bubble parts
     * that scrolled left of the y axis, leaving the axis labels on the base canvas.
     */
    private void drawBrokenLine(Canvas canvas) {
        int checkPoint = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        // Resets the style left as FILL by the clearing pass at the end of the previous call.
        linePaint.setStyle(Paint.Style.STROKE);
        if (number != 0) {
            // The series color is taken by series index from colors.
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number - 1);
            Path path = new Path();
            if (dataPoints.size() > 0) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
            }
            // Indexes dataPoints at the same positions as controlPoints, so it expects one control
            // point per data point. A jump wider than one interval (over five minutes between
            // readings, after truncating x to int) starts a new subpath, so gaps stay empty
            // instead of being bridged.
            for (int i = 0; i < controlPoints.size() - 1; i++) {
                if (Math.abs((int) dataPoints.get(i + 1).x - (int) dataPoints.get(i).x) > interval) {
                    path.moveTo(dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                } else {
                    path.cubicTo(controlPoints.get(i).getConPoint2().x, controlPoints.get(i).getConPoint2().y,
                            controlPoints.get(i + 1).getConPoint1().x, controlPoints.get(i + 1).getConPoint1().y,
                            dataPoints.get(i + 1).x, dataPoints.get(i + 1).y);
                }
            }
            canvas.drawPath(path, linePaint);
        } else {
            // Every series is drawn, each with colors[i].
            for (int i = 0; i < values.size(); i++) {
                //data color
                linePaint.setColor(Color.parseColor(colors[i]));
                initPoint(i);
                Path path = new Path();
                if (dataPoints.size() > 0) {
                    path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
                }
                for (int j = 0; j < controlPoints.size() - 1; j++) {
                    if (Math.abs((int) dataPoints.get(j + 1).x - (int) dataPoints.get(j).x) > interval) {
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

        // The bubble is drawn inside the layer, so any part of it left of xOri is cleared as well.
        if (number != 0) {
            drawBox(canvas);
        }
        // CLEAR zeroes the layer's pixels from 0 to xOri over the full height; the color set here
        // has no effect under CLEAR.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        linePaint.setXfermode(xfermode);
        RectF rectF = new RectF(0, 0, xOri, height);
        canvas.drawRect(rectF, linePaint);
        // Removes the transfer mode so the next frame's strokes with linePaint draw normally.
        linePaint.setXfermode(null);
        canvas.restoreToCount(checkPoint);
    }

    /**
     * Index into keys.get(number - 1) of the tapped reading, -1 when none; isShow tracks whether
     * its bubble is visible.
     */
    private int selectIndex = -1;
    private boolean isShow = false;

    /**
     * Finds the selected reading by walking the series and redraws its bubble at the current
     * scroll position; the time uses the default locale with a 24-hour or 12-hour pattern.
     */
    private void drawBox(Canvas canvas) {
        if (!isShow)
            return;
        SimpleDateFormat formatter;
        if (is24Hour) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("hh:mm:ss a");
        }
        if (keys.get((number - 1)).size() == 0)
            return;
        //数据节点
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            long rCurrent = keys.get(number - 1).get(i);
            double time = (rCurrent - begin);
            float x = xInit + Float.valueOf((time / 300000 * interval) + "");
            float y = Float.valueOf((yOri) - yLength * (values.get(number - 1).get(keys.get(number - 1).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)) + "");
            if (selectIndex == i) {
                String date = formatter.format(new Date(keys.get(number - 1).get(i)));
                drawFloatTextBox(canvas, x, y, date, values.get(number - 1).get(keys.get(number - 1).get(i)));
            }
        }
    }

    /**
     * Draws a white guide line and a ringed dot at the point, then a bubble bitmap with value and
     * time. Below the second-highest tick the bubble sits above the point, otherwise below it. It
     * is placed right of the point unless x is within one interval of the right edge, then left.
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String date, double value) {
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x, startY, x, yOri, selectPaint);
        //circle
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);
        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);

        int bgHeight = selectBg.getHeight();

        // The comparison uses the raw Fahrenheit-scale value, because the ticks are stored that
        // way; conversion to Celsius follows.
        if (value < yValue.get(yValue.size() - 2)) {
            if ("℃".equals(unit)) {
                value = (value - 32) / 1.8;
            }
            // Text starts two digit widths plus 8dp from the point; the time line sits 1.5 digit
            // heights below the value.
            Rect textBound = getTextBounds("0", selectTextPaint);
            if (x < width - interval) {
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - bgHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                // One decimal with '.' as separator whatever the device locale, e.g. 225.0 for a
                // reading of 2250 tenths.
                String dataValue = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                canvas.drawText(dataValue, textBound.width() * 2 + x + dpToPx(8), y - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, textBound.width() * 2 + x + dpToPx(8), y - bgHeight / 2 + textBound.height() * 3 / 2, selectTextPaint);
            } else {
                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - bgHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String dataValue = String.format(Locale.ENGLISH, "%.1f", value) + unit;
                canvas.drawText(dataValue, x - textBound.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x - textBound.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y - bgHeight / 2 + textBound.height() * 3 / 2, selectTextPaint);
            }
        } else {
            if ("℃".equals(unit)) {
                value = (value - 32) / 1.8;
            }
            Rect textBound = getTextBounds("0", selectTextPaint);
            if (x < width - interval) {
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String dataValue = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(dataValue, textBound.width() * 2 + x + dpToPx(8), y + bgHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, textBound.width() * 2 + x + dpToPx(8), y + bgHeight / 2 + textBound.height() * 3 / 2 - dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String dataValue = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(dataValue, x - textBound.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgHeight / 2 - dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x - textBound.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2, y + bgHeight / 2 + textBound.height() * 3 / 2 - dpToPx(10), selectTextPaint);


            }
        }
    }

    /**
     * While a fling runs, touches go to View's default handling, so a new drag cannot start until
     * it ends. Otherwise the parent is asked not to intercept, keeping horizontal drags with the
     * chart, and the event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScrolling) return super.onTouchEvent(event);
        getParent().requestDisallowInterceptTouchEvent(true);
        obtainVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                clickStartX = startX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only scroll when the 288-slot timeline is wider than the plot; each step
                // is clamped between minXInit and maxXInit.
                if (interval * xValue.size() > width - xOri) {
                    float scrollDis = event.getX() - startX;
                    startX = event.getX();
                    if (xInit + scrollDis < minXInit) {
                        xInit = minXInit;
                    } else if (xInit + scrollDis > maxXInit) {
                        xInit = maxXInit;
                    } else {
                        xInit = xInit + scrollDis;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Taps only select points when a single series is shown.
                if (Math.abs(event.getX() - clickStartX) < 5 && number != 0) {
                    clickAction(event);
                }
                // A fling follows every release, tap or drag; it reads the tracker before it is
                // recycled on the next lines.
                scrollAfterActionUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            // Cancel skips the fling but still releases the parent and the tracker.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * Flings by animating a pixel distance and applying each frame's increment to xInit in the
     * direction of the release velocity, clamping at the bounds. Velocity is in px per 500 ms; at
     * 400000 or more the distance is the full scroll range, below that it is proportional, and
     * duration scales alike up to 40 s. Example: velocity 2000 covers 0.5% of the range in 200 ms.
     */
    private void scrollAfterActionUp() {
        if (!isScroll) return;
        float velocity = getVelocity();
        float distance = maxXInit - minXInit;
        if (Math.abs(velocity) < 400000) {
            distance = (maxXInit - minXInit) * Math.abs(velocity) / 400000;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(0, distance);
        // If the range is zero, distance / range is NaN and the cast gives a duration of 0.
        anim.setDuration((long) (distance / (maxXInit - minXInit) * 40000));
        anim.setInterpolator(new DecelerateInterpolator());
        // One-element array so the lambda can keep the last animated value and apply only the
        // change since the previous frame.
        final float[] lastValue = {0f};
        anim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue() - lastValue[0];
            lastValue[0] += value;
            // A negative velocity (leftward swipe) lowers xInit, bringing later slots into view; a
            // positive one raises it.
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
        });
        // isScrolling blocks onTouchEvent's scrolling for as long as the animation runs.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isScrolling = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isScrolling = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isScrolling = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    private float getVelocity() {
        // Returns 0 when no tracker exists, as when isScroll is false.
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(500);
            return velocityTracker.getXVelocity();

        }
        return 0;
    }

    /**
     * Creates the tracker on the first event of a gesture and feeds it every event until it is
     * recycled.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (!isScroll) return;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * The next gesture obtains a fresh tracker after this release.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Hit-tests by x only: the first reading in time order within interval / 10 pixels of the tap
     * is chosen. Tapping the selected reading again hides it; a tap that hits nothing leaves the
     * selection unchanged. Example: at interval 180 px the window is ±18 px, about 30 seconds
     * either side.
     */
    private void clickAction(MotionEvent event) {
        float clickX = event.getX();
        for (int i = 0; i < values.get(number - 1).size(); i++) {
            long rCurrent = keys.get(number - 1).get(i);
            double time = (rCurrent - begin);
            float xPos = xInit + Float.valueOf((time / 300000 * interval) + "");
            if (clickX >= (xPos - interval / 10) && clickX <= (xPos + interval / 10)) {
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
     * Replaces the chart data: value holds one list per series with dpValue in tenths, num picks
     * the series (0 for all), max is a limit in the unit uni. The chosen series, or with num 0 at
     * least one series, must hold a reading, else Collections.max throws NoSuchElementException.
     */
    public void setValue(String uni, long beg, ArrayList<ArrayList<HistoryBean>> value, int num, int max, String[] inColors, boolean hour) {
        this.number = num;
        //limit is given in Celsius, data is kept in Fahrenheit
        if (uni.equals("℃")) {
            // Example: a limit of 120 ℃ becomes (int) (120 * 1.8 + 32) = 248.
            max = (int) (max * 1.8 + 32);
        }

        // Colors are only replaced by an array of exactly three non-null entries; otherwise the
        // previous colors stay.
        if (inColors != null && inColors.length == 3 && inColors[0] != null && inColors[1] != null && inColors[2] != null) {
            this.colors = inColors;
        }
        //time mode
        this.is24Hour = hour;
        //x value: one label every 5 minutes over a day
        xValue.clear();
        // 288 labels are 24 hours of 12 five-minute slots. In 12-hour mode hour 0 shows as 12 AM
        // and hours 13 to 23 drop 12, e.g. slot 270 (1350 min) is "10:30 PM" and slot 150 is
        // "12:30 PM".
        for (int i = 0; i < 288; i++) {
            int m = (i * 5) % 60;
            int h = (i * 5) / 60;
            String mm = m < 10 ? "0" + m : m + "";
            String hh = h < 10 ? "0" + h : h + "";
            if (is24Hour) {
                xValue.add(hh + ":" + mm);
            } else {
                if (h < 12) {
                    if (h == 0) {
                        hh = "12";
                    }
                    xValue.add(hh + ":" + mm + " AM");
                } else {
                    h = h > 12 ? h - 12 : h;
                    xValue.add((h < 10 ? "0" + h : h + "") + ":" + mm + " PM");
                }
            }
        }
        //y value
        yValue.clear();
        //选出最大值
        HistoryBean maxValue;
        HistoryBean minValue;
        if (number == 0) {
            List<HistoryBean> maxValues = new ArrayList<>();
            List<HistoryBean> minValues = new ArrayList<>();
            for (int i = 0; i < value.size(); i++) {
                if (value.get(i).size() > 0) {
                    // getDpValue is compared by subtraction; the overall extremes are then taken
                    // over each non-empty series' max and min.
                    HistoryBean max1 = Collections.max(value.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    });
                    maxValues.add(max1);
                    HistoryBean min1 = Collections.min(value.get(i), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    });
                    minValues.add(min1);
                }
            }

            maxValue = Collections.max(maxValues, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
            minValue = Collections.min(minValues, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        } else {
            List<HistoryBean> maxValues = value.get(number - 1);
            maxValue = Collections.max(maxValues, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
            minValue = Collections.min(maxValues, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });
        }
        List<Double> sort = new ArrayList<>();
        // The limit joins the range only for a single series, so the axis is sized to include its
        // line.
        if (number != 0) {
            sort.add(max / 1.0);
        }
        sort.add(maxValue.getDpValue() / 10.0);
        sort.add(minValue.getDpValue() / 10.0);
        this.max = Collections.max(sort);
        this.min = Collections.min(sort);
        int max2;
        int min2;
        // max2 and min2 are the range in display units, truncated to int, which the tick step is
        // chosen from.
        if (uni.equals("℃")) {
            max2 = (int) ((this.max - 32) / 1.8);
            min2 = (int) ((this.min - 32) / 1.8);
        } else {
            max2 = (int) this.max;
            min2 = (int) this.min;
        }
        // After sizing the axis, max is set back to the limit itself and min to the lowest
        // reading, for drawMaxMin.
        this.max = max;
        this.min = minValue.getDpValue() / 10.0;
        // With 8 ticks the step is the smallest of 1, 5, 10, 25, 50, 100, 150, 200 whose five-fold
        // covers the span; a span over 1000 hits the 0 entry and returns, leaving yValue empty and
        // the old series, unit and begin in place. The base is min2 rounded to the step by integer
        // division (toward zero) minus one step.
        if (number == 0) {
            int temLen = max2 - min2;
            int index = 8;
            int len = 0;
            int[] length = {1, 5, 10, 25, 50, 100, 150, 200, 0};
            if (temLen <= 5)
                index = 0;
            else if (temLen <= 25)
                index = 1;
            else if (temLen <= 50)
                index = 2;
            else if (temLen <= 125)
                index = 3;
            else if (temLen <= 250)
                index = 4;
            else if (temLen <= 500)
                index = 5;
            else if (temLen <= 750)
                index = 6;
            else if (temLen <= 1000)
                index = 7;
            len = length[index];
            if (len == 0)
                return;
            int min = min2 / len * len - len;
            for (int i = 0; i < 8; i++) {
                // ℃ ticks are round Celsius values stored in Fahrenheit-scale units, e.g. 50 ℃ is
                // stored as 122.0.
                if (uni.equals("℃")) {
                    yValue.add(((min + i * len) * 1.8) + 32);
                } else {
                    yValue.add((double) min + i * len);
                }
            }

        } else {
            // A single series uses 6 ticks, so a step covers a span of up to three steps. Example
            // in ℉: readings 180.5 to 225.0 with limit 250 give span 70, step 25, base 180 / 25 *
            // 25 - 25 = 150 and ticks 150 to 275.
            int temLen = max2 - min2;
            int index = 8;
            int len = 0;
            int[] length = {1, 5, 10, 25, 50, 100, 150, 200, 0};
            if (temLen <= 3)
                index = 0;
            else if (temLen <= 15)
                index = 1;
            else if (temLen <= 30)
                index = 2;
            else if (temLen <= 75)
                index = 3;
            else if (temLen <= 150)
                index = 4;
            else if (temLen <= 300)
                index = 5;
            else if (temLen <= 450)
                index = 6;
            else if (temLen <= 600)
                index = 7;
            len = length[index];
            if (len == 0)
                return;
            int min = min2 / len * len - len;
            for (int i = 0; i < 6; i++) {
                if (uni.equals("℃")) {
                    yValue.add(((min + i * len) * 1.8) + 32);
                } else {
                    yValue.add((double) min + i * len);
                }
            }
        }

        //原始数据
        values.clear();
        // Readings with equal timestamps collapse to the last one put into the map.
        for (int i = 0; i < value.size(); i++) {
            TreeMap<Long, Double> treeMap = new TreeMap<>();
            for (int j = 0; j < value.get(i).size(); j++) {
                Long dataline = value.get(i).get(j).getDateline();
                treeMap.put(dataline, (double) value.get(i).get(j).getDpValue() / 10.0);
            }
            values.add(treeMap);
        }
        this.unit = uni;
        this.begin = beg;
        // Uses the current width; before the first layout it is 0, and onLayout recomputes
        // minXInit.
        minXInit = width - interval * xValue.size();
        keys.clear();
        for (int i = 0; i < values.size(); i++) {
            List<Long> key = new ArrayList<>(values.get(i).keySet());
            keys.add(key);
        }
        // Only redraws: margins are remeasured on a layout pass with a size change, and the
        // initial auto-scroll happens only after a layout pass.
        invalidate();

    }

    //获取文本的尺寸
    private Rect getTextBounds(String text, Paint paint) {
        // Tight glyph bounds, so heights follow the actual characters rather than the font's line
        // height.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Rounds half away from zero: 3dp at density 1.5 is 4.5 + 0.5, giving 5 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }

    /**
     * Same rounding with scaledDensity, so text sizes follow the user's font scale.
     */
    private int spToPx(int sp) {
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f * (sp >= 0 ? 1 : -1));
    }
}
