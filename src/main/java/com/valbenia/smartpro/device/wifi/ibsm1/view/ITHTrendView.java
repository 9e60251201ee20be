/*
 * Draws a multi-series line chart of timed readings that scrolls in both directions, with grid
 * labels, smoothed curves, two zoom sliders and a tooltip chosen by tapping. setValue turns the
 * readings into per-series maps sorted by time, builds the x labels for the day, week or month
 * mode and the y ticks, then forces a layout. onLayout then derives the axis origin, tick spacing,
 * scroll bounds and starting scroll position. xInit and yInit are the pixel positions of the first
 * x and y tick, and drawing, hit testing, gesture scrolling, flinging and slider zooming all share
 * them. A reading maps to x = xInit + (time - begin) * xInterval / timeInterval and y = yInit -
 * yInterval * (value - yValue[0]) / (yValue[1] - yValue[0]). onTouchEvent handles slider drags and
 * taps itself and passes the other events to the gesture detector, whose scroll and fling move the
 * two origins within their bounds.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.view;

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
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.ControlPoint;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class ITHTrendView extends View {
    /**
     * Gesture callbacks fed by onTouchEvent; they move the shared xInit and yInit directly instead
     * of using View scrolling, so each draw re-derives every position from them.
     */
    public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onDown(MotionEvent e) {
            // A new press stops a running fling so the chart stays where the finger landed.
            // Returning false does not stop later callbacks, because onTouchEvent ignores the
            // detector's result and still feeds it the following events.
            scroller.abortAnimation();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The finger's movement shifts both origins. xInit is clamped between minXInit, where
            // the last label slot ends at the right edge, and maxXInit, where the first tick sits
            // on the y axis. yInit is clamped between maxYInit, where the bottom tick sits on the
            // x axis, and height - minYInit, where the top of the y axis reaches y = 0.
            xInit-=distanceX;
            yInit-=distanceY;
            if (xInit<minXInit){
                xInit=minXInit;
            }
            else if (xInit>maxXInit){
                xInit=maxXInit;
            }
            if (yInit<maxYInit){
                yInit=maxYInit;
            }
            else if (yInit>height-minYInit){
                yInit=height-minYInit;
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Uses the same bounds as onScroll so a fling can't carry the chart past them;
            // computeScroll copies the scroller's positions into xInit and yInit each frame.
            scroller.fling((int)xInit,(int)yInit,(int)velocityX,(int)velocityY,(int)minXInit,(int)maxXInit,(int)maxYInit,(int)(height-minYInit));
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are left unhandled; taps are detected in onTouchEvent instead.
            return false;
        }
    }

    private int bgcolor = Color.WHITE;//背景色
    private int xylinecolor = 0xffebebeb;//xy轴颜色
    /**
     * These initializers convert through the display metrics; this works because field
     * initializers run after the View constructor has set the context.
     */
    private int xylinewidth = this.dpToPx(1);//x y轴宽度
    private int xytextcolor = 0xff9e9e9f;//x y 坐标字体颜色
    private int slidecolor = 0xfff5f5f5;//slide背景色
    private int slidetextcolor = 0xffe1e1e1;
    private int xytextsize = this.spToPx(12);//x y 坐标字体大小
    private int linewidth = this.dpToPx(2);//曲线宽度
    private int selectlinewidth = this.dpToPx(2);//选中线宽度
    /**
     * Gap between the x slider track and the x labels above it, reserved when yOri is computed.
     */
    private int slideInterval = dpToPx(10);
    /**
     * Thickness of both slider tracks.
     */
    private int slideHeight = dpToPx(10);
    /**
     * Side of the square slider thumb; also the margin reserved left of the y labels and below the
     * x labels for the two sliders.
     */
    private int slideBarSize = dpToPx(25);
    /**
     * Thumb offset in pixels along the x track from xOri, kept within 0..slideWidth; it selects
     * the entry of intervalMins.
     */
    private float xSlideLength = 0;
    /**
     * Thumb offset in pixels up the y track from yOri, kept within 0..yOri - slideBarSize/2; it
     * selects the y step.
     */
    private float ySlideLength = 0;
    /**
     * Pixels between neighbouring x ticks: 100dp in week and month mode, and a sixth of the plot
     * width in day mode, set in onLayout.
     */
    private int xInterval = this.dpToPx(50);//单位距离
    /**
     * Extra length of the y axis and vertical grid lines above the top tick.
     */
    private int yOverLength = this.dpToPx(20);

    private int yOffTextLength = this.dpToPx(4);//y值与y轴的间隔
    private int xOffTextLength = this.dpToPx(10);//x轴与x轴值的间隔

    private List<String> xValue = new ArrayList<>();//x轴值
    /**
     * Y tick values from bottom to top; the gap between entries 1 and 0 is the value step that the
     * value-to-pixel mapping divides by.
     */
    private List<Double> yValue = new ArrayList<>();
    /**
     * One map per series from reading time in milliseconds to displayed value, sorted by time.
     * keys holds each map's key set as a list so points can be addressed by index, and the two
     * lists stay parallel.
     */
    private List<TreeMap<Long, Double>> values = new ArrayList<>();
    private List<List<Long>> keys = new ArrayList<>();
    private GradientDrawable slideBar;
    private String unit = "";
    /**
     * Minutes per x tick in day mode; 1440 divides evenly by every entry of intervalMins, so a day
     * always gets whole labels.
     */
    private int intervalMin = 0;
    /**
     * X slider stops, from finest to coarsest, picked by the thumb's position along the track.
     */
    private int[] intervalMins = {5, 10, 15, 20, 30, 60,120,180,240};
    /**
     * Humidity y steps, from coarsest to finest, picked as the y thumb moves up.
     */
    private int[] intervalHumi = {20, 10, 5, 4, 2, 1};
    private OverScroller scroller;
    private GestureDetector gestureDetector;
    /**
     * Tooltip backgrounds decoded once; which one is used depends on where the bubble sits
     * relative to the point.
     */
    private Bitmap selectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);

    /**
     * Timestamp in milliseconds that the first x tick stands for; setValue drops readings at or
     * before it.
     */
    private long begin;
    /**
     * Pixel x of the first x tick; it equals xOri at the start of the data and decreases as later
     * times are brought into view.
     */
    private float xInit;//x 0值
    /**
     * Pixel x of the y axis; everything drawn left of it in the curve layer is erased.
     */
    private int xOri;//x 0值
    private float yInit;//y 0值
    /**
     * Pixel y of the x axis; the curve layer ends at this line.
     */
    private int yOri;//y 0值
    private int width;
    private int height;
    private Rect xValueRect;//最宽的x轴值的范围
    // 保存控制点
    private List<ControlPoint> controlPoints = new ArrayList<>();
    // 曲线Paint
    private Paint linePaint;
    // 坐标轴Paint
    private Paint xyPaint;
    // 坐标轴文本Paint
    private Paint xyTextPaint;
    // 背景图Paint
    private Paint bgPaint;
    // 选中Paint
    private Paint selectPaint;
    // 选中文本Paint
    private Paint selectTextPaint;
    private Paint slidePaint;
    private Paint slideTextPaint;
    /**
     * Scroll bounds: xInit stays within minXInit..maxXInit, and yInit within maxYInit..height -
     * minYInit.
     */
    private float minXInit;
    private float maxXInit;
    private float minYInit;
    private float maxYInit;

    /**
     * Milliseconds per x tick: 12 hours in week mode, one day in month mode, intervalMin minutes
     * in day mode.
     */
    private long timeInterval;
    /**
     * Largest horizontal pixel gap between neighbouring points that is still joined by a curve;
     * wider gaps split the line.
     */
    private long disInterval;
    /**
     * Reading time held fixed during an x slider drag; 0 means none is held.
     */
    private long time = 0;
    /**
     * Value step between y ticks after a y slider drag; 0 until the first such drag since
     * setValue.
     */
    private double yStep = 0;
    /**
     * Value kept 3.5 tick spacings above the x axis across y zooms; 0 means none has been chosen
     * yet.
     */
    private double yOffset = 0;
    /**
     * Selects temperature-style y ticks and slider steps; otherwise the fixed 0 to 100 scale in
     * steps of 20 is used.
     */
    private boolean isTemp;
    /**
     * Pixels between neighbouring y ticks, fixed at layout; y zooming changes the step and the
     * tick count, not this spacing.
     */
    private int yInterval;
    /**
     * Starting value step of the eight temperature ticks; the y slider can shrink the step from it
     * down to 0.1 or 1.
     */
    private double step;
    /**
     * After setValue these hold the top and bottom tick values, and y zooming spreads its ticks
     * between them.
     */
    private int high;
    private int low;
    /**
     * Length of the x slider track in pixels, the maximum of xSlideLength.
     */
    private int slideWidth;

    private int dateMode;
    /**
     * Time span used in day mode to derive disInterval; it is scaled into pixels with the same
     * factor as the readings.
     */
    private long inter;
    /**
     * Line colour per series, read by index, so it needs at least as many entries as there are
     * series.
     */
    private List<Integer> colors;
    //滑动点击框选择
    private int selectIndex = -1;
    /**
     * selectValue is the series index and selectIndex the point index in that series' key list for
     * the tooltip point, -1 when none; isShow turns the tooltip on.
     */
    private int selectValue = -1;
    private boolean isShow = false;

    public ITHTrendView(Context context) {
        this(context, null);
    }

    /**
     * Sets the software layer type, builds the paints, and gives the gesture detector the inner
     * listener that moves the shared origins. Both sliders share the one thumb drawable, which
     * gets new bounds before each draw.
     */
    public ITHTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new ChartGestureListener());
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_trend_chart_slidebar);
        slideBar = drawable;
    }

    public ITHTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //初始化畫筆
    private void initPaint() {
                // The paints are created once and reused; linePaint and selectPaint get their
                // colour, style and transfer mode changed during drawing, so each draw step sets
                // what it needs first.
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

                bgPaint = new Paint();
    }

    /**
     * Runs on every layout pass, including the one setValue forces. The origin and slider track
     * are re-derived only when the bounds change. The tick spacing, scroll bounds and starting
     * scroll position are re-derived every time, which also resets any scroll.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            width = this.getWidth();
            height = this.getHeight();
            // The y axis sits right of the widest y label (at least as wide as five zeros), the
            // axis line, the label gap and the y slider. The tallest x label, the gaps and the x
            // slider give the height reserved below the x axis.
            float originToParent = getTextBounds("00000", xyTextPaint).width();
            for (int i = 0; i < yValue.size(); i++) {
                Rect rect_t = getTextBounds(yValue.get(i) + "", xyTextPaint);
                float origin_t = rect_t.width();
                originToParent = origin_t > originToParent ? origin_t : originToParent;
            }

            //根据刻度字符的长度计算出主点位置
            xOri = (int) (originToParent + xylinewidth + yOffTextLength + slideBarSize);
            xValueRect = getTextBounds("000", xyTextPaint);
            float originToParent_y = xValueRect.height();
            for (int i = 0; i < xValue.size(); i++) {
                Rect rect_t = getTextBounds(xValue.get(i) + "", xyTextPaint);
                originToParent_y = rect_t.height() > originToParent_y ? rect_t.height() : originToParent_y;
                xValueRect = rect_t.width() > xValueRect.width() ? rect_t : xValueRect;
            }
            yOri = (int) (height - originToParent_y - xylinewidth - xOffTextLength - slideBarSize - slideInterval);
            // The x track runs from xOri to half a thumb short of the right edge, matching the
            // track drawn in drawSlide.
            slideWidth = width - slideBarSize / 2 - xOri;
        }

        // Spreads the ticks over the height above the x axis less yOverLength. It needs at least
        // two y ticks, which setValue provides (eight or six); integer division leaves any
        // remainder unused at the top.
        yInterval = (yOri - yOverLength) / (yValue.size() - 1);
        if (dateMode == IthParams.DATE_MODE_DAY) {
            // Day mode fits six tick spacings into the plot width; disInterval converts inter into
            // pixels at the current scale, plus one.
            xInterval = (width - xOri) / 6;
            disInterval = inter * xInterval / timeInterval + 1;
        }


        // Starting position: first tick on the y axis and bottom tick on the x axis; the bounds
        // follow from the label and tick counts.
        xInit = xOri;
        maxXInit = xInit;
        minXInit = width - xInterval * xValue.size();
        yInit = yOri;
        maxYInit = yInit;
        minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;

        if (keys.size() != 0 && keys.get(0).size() != 0) {
            // Scrolls so the newest reading of the first series lands two tick spacings right of
            // the y axis. Example: xInterval 100, timeInterval 300000 (5 minutes) and a last
            // reading 2 hours after begin give dis*100/300000 = 2400 px. So xInit = xOri - 2200,
            // and that point is drawn at xOri + 200. The long division truncates to whole pixels.
            long dis = keys.get(0).get(keys.get(0).size() - 1) - begin;

            xInit = xInit - Float.valueOf(dis * xInterval / timeInterval + "") + xInterval * 2;
            // Clamped like a scroll, so early data stays against the axis and data near the end
            // stops at the right edge.
            if (xInit < minXInit) {
                xInit = minXInit;
            } else if (xInit > maxXInit) {
                xInit = maxXInit;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Draws in layers: background, grid and labels, curves with the tooltip, then both sliders on
     * top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgcolor);//底色
        drawXY(canvas);
        drawBrokenLine(canvas);
        drawSlide(canvas);
    }

    /**
     * Only day mode shows the x slider; the y slider is always shown. '+' marks the zoom-in end of
     * each track and '—' the zoom-out end: moving the x thumb right picks coarser intervalMins,
     * and moving the y thumb up picks smaller y steps. The shared thumb drawable is re-bounded
     * before each of its two draws.
     */
    private void drawSlide(Canvas canvas) {
        Rect boundsT = getTextBounds("+", slideTextPaint);
        if (dateMode == IthParams.DATE_MODE_DAY) {
            //绘制x轴滑动条
            RectF bg = new RectF(xOri, height - slideBarSize / 2 - slideHeight / 2, width - slideBarSize / 2, height - slideBarSize / 2 + slideHeight / 2);
            canvas.drawRect(bg, slidePaint);
            canvas.drawText("+", 0, 1, xOri + boundsT.width() / 2, height - slideBarSize / 2 - slideHeight / 2 + boundsT.height() * 3 / 2, slideTextPaint);
            canvas.drawText("—", 0, 1, width - slideBarSize / 2 - boundsT.width() * 2, height - slideBarSize / 2 - slideHeight / 2 + boundsT.height() * 3 / 2, slideTextPaint);
            //绘制滑动块
            slideBar.setBounds(new Rect((int) (xOri - slideBarSize / 2 + xSlideLength), height - slideBarSize, (int) (xOri + slideBarSize / 2 + xSlideLength), height));
            slideBar.draw(canvas);
        }
        //绘制y轴滑动条
        RectF bg = new RectF(slideBarSize / 2 - slideHeight / 2, slideBarSize / 2, slideBarSize / 2 + slideHeight / 2, yOri);
        // The y track runs from half a thumb below the top down to the x axis; the thumb's centre
        // sits ySlideLength above yOri.
        canvas.drawRect(bg, slidePaint);
        canvas.drawText("+", 0, 1, slideBarSize / 2 - boundsT.width() / 2, boundsT.height() * 3 / 2 + slideBarSize / 2, slideTextPaint);
        canvas.drawText("—", 0, 1, slideBarSize / 2 - boundsT.width() / 2 - dpToPx(1), yOri - boundsT.height() / 2, slideTextPaint);
        //绘制滑动块
        slideBar.setBounds(new Rect(0, (int) (yOri - slideBarSize / 2 - ySlideLength), slideBarSize, (int) (yOri + slideBarSize / 2 - ySlideLength)));
        slideBar.draw(canvas);
    }

    /**
     * Draws the axes, grid and labels straight onto the canvas, outside the curve layer, so the
     * erase step in drawBrokenLine leaves them in place. Lines follow the scrolled origins, and
     * the y axis and vertical grid lines reach the top tick plus yOverLength.
     */
    private void drawXY(Canvas canvas) {
        //画y轴
        canvas.drawLine(xOri - xylinewidth / 2, yOri, xOri - xylinewidth / 2, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
        xyTextPaint.setColor(this.xytextcolor);
        for (int i = 0; i < yValue.size(); i++) {
            //画纵坐标刻度
            float y_lenth = yInit - i * yInterval;
            // Ticks scrolled below the x axis are skipped; each horizontal grid line runs to the
            // end of the last label slot.
            if (y_lenth <= yOri) {
                canvas.drawLine(xOri + xylinewidth, y_lenth + xylinewidth / 2, xInit + xInterval * xValue.size(), y_lenth + xylinewidth / 2, xyPaint);
                String y_text = yValue.get(i) + "";
                Rect boundsT = getTextBounds(y_text, xyTextPaint);
                // Labels are right-aligned to end yOffTextLength left of the axis and are
                // vertically centred on the tick.
                canvas.drawText(y_text, 0, y_text.length(), xOri - xylinewidth - yOffTextLength - boundsT.width(), y_lenth + boundsT.height() / 2, xyTextPaint);
            }
        }
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + xInterval * xValue.size(), yOri + xylinewidth / 2, xyPaint);
        for (int i = 0; i < xValue.size(); i++) {
            //绘制横坐标刻度
            float x_lenth = xInit + i * xInterval;
            // Ticks scrolled left of the y axis are skipped; each label is centred under its tick.
            if (x_lenth >= xOri) {
                canvas.drawLine(x_lenth, yOri, x_lenth, yInit - yInterval * (yValue.size() - 1) - yOverLength, xyPaint);
                String y_text = xValue.get(i);
                Rect boundsT = getTextBounds(y_text, xyTextPaint);
                canvas.drawText(y_text, 0, y_text.length(), x_lenth - boundsT.width() / 2, yOri + xylinewidth + xOffTextLength + boundsT.height(), xyTextPaint);
            }
        }
    }

    /**
     * Fills the shared controlPoints with the pixel points of series j and the control points
     * ControlPoint computes for them, replacing the previous series. In day mode a point is kept
     * only when at least timeInterval/5 has passed since the last kept one, for example one point
     * per minute at 5-minute ticks. clickAction applies the same rule, so only drawn points can be
     * tapped.
     */
    private void initPoint(int j) {
        List<PointF> obs = new ArrayList<>();
        long tag = 0;
        for (int i = 0; i < values.get(j).size(); i++) {
            if (dateMode != IthParams.DATE_MODE_DAY || keys.get(j).get(i) - tag >= (timeInterval / 5)) {
                tag = keys.get(j).get(i);
                Long dis = keys.get(j).get(i) - begin;
                float xl = xInit + Float.valueOf(dis * xInterval / timeInterval + "");
                // The value's distance from the bottom tick, counted in tick steps, times
                // yInterval. Example: ticks 15, 17, ... with yInterval 50 and value 22 give 50 * 7
                // / 2 = 175 px above yInit.
                float yl = yInit - Float.valueOf(yInterval * (values.get(j).get(keys.get(j).get(i)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                obs.add(new PointF(xl, yl));
            }
        }
        controlPoints.clear();
        controlPoints.addAll(ControlPoint.getControlPointList(obs));
    }

    /**
     * Draws into a layer that ends at the x axis, so curves and the tooltip are clipped below it.
     * Each series gets its colour and its own control points from initPoint.
     */
    private void drawBrokenLine(Canvas canvas) {
        int saveCount = canvas.saveLayer(0, 0, width,
                yOri, null, Canvas.ALL_SAVE_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        for (int j = 0; j < values.size(); j++) {
            linePaint.setColor(colors.get(j));
            initPoint(j);
            Path path = new Path();
            if (this.controlPoints.size() > 1) {
                path.moveTo(this.controlPoints.get(0).getDataPoint().x, this.controlPoints.get(0).getDataPoint().y);
                // Neighbours no more than disInterval pixels apart are joined by a cubic segment.
                // After a wider gap, the next point starts a new subpath if the gap after it is
                // small. Otherwise it is an isolated reading, or the last one, and is drawn as a
                // 1dp dot.
                for (int i = 0; i < this.controlPoints.size() - 1; i++) {
                    if (Math.abs((int) this.controlPoints.get(i + 1).getDataPoint().x - (int) this.controlPoints.get(i).getDataPoint().x) > disInterval) {
                        if (i + 1 < this.controlPoints.size() - 1) {
                            if (Math.abs((int) this.controlPoints.get(i + 2).getDataPoint().x - (int) this.controlPoints.get(i + 1).getDataPoint().x) > disInterval) {
                                canvas.drawCircle(this.controlPoints.get(i + 1).getDataPoint().x, this.controlPoints.get(i + 1).getDataPoint().y, dpToPx(1), linePaint);
                            } else {
                                path.moveTo(this.controlPoints.get(i + 1).getDataPoint().x, this.controlPoints.get(i + 1).getDataPoint().y);
                            }
                        } else {
                            canvas.drawCircle(this.controlPoints.get(i + 1).getDataPoint().x, this.controlPoints.get(i + 1).getDataPoint().y, dpToPx(1), linePaint);
                        }
                    } else {
                        path.cubicTo(this.controlPoints.get(i).getConPoint2().x, this.controlPoints.get(i).getConPoint2().y,
                                this.controlPoints.get(i + 1).getConPoint1().x, this.controlPoints.get(i + 1).getConPoint1().y,
                                this.controlPoints.get(i + 1).getDataPoint().x, this.controlPoints.get(i + 1).getDataPoint().y);
                    }
                }
                canvas.drawPath(path, linePaint);
            } else if (this.controlPoints.size() == 1) {
                // A lone kept point is shown as a dot, since a path holding one point draws
                // nothing.
                canvas.drawCircle(this.controlPoints.get(0).getDataPoint().x, this.controlPoints.get(0).getDataPoint().y, dpToPx(1), linePaint);
            }
        }

        // The tooltip is drawn inside the layer, so it is clipped and erased like the curves.
        drawBox(canvas);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        // CLEAR erases layer pixels left of the y axis, hiding curve parts scrolled past it
        // without touching the labels drawn beneath the layer. The transfer mode is removed again
        // because linePaint is reused.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        linePaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Walks the selected series' key list with the same mapping as the curves and draws the
     * tooltip at selectIndex. The index points into the unthinned key list, which is also what
     * clickAction stores. Times are formatted as HH:mm in the default time zone.
     */
    private void drawBox(Canvas canvas) {
        if (isShow) {
            SimpleDateFormat mFormat_hm = new SimpleDateFormat("HH:mm");
            // Requires a selected series that exists and has readings.
            if (selectValue != -1&&keys.size()>selectValue&&keys.get(selectValue).size()!=0) {
                for (int i = 0; i < values.get(selectValue).size(); i++) {
                    Long dis = keys.get(selectValue).get(i) - begin;
                    float xl = xInit + Float.valueOf(dis * xInterval / timeInterval + "");
                    float yl = yInit - Float.valueOf(yInterval * (values.get(selectValue).get(
                            keys.get(selectValue).get(i)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                    if (selectIndex==i){
                        drawFloatTextBox(canvas, xl, yl, mFormat_hm.format(new Date(keys.get(selectValue).get(i))),
                                values.get(selectValue).get(keys.get(selectValue).get(i)));
                    }
                }
            }
        }
    }

    /**
     * Draws a guide line from the x axis to the top tick, a white dot with a 2dp ring at the
     * point, and a bubble with the value (one decimal plus unit) above the time. Values below the
     * second-highest tick get the bubble above the point, higher values below it. Points within
     * one tick spacing of the right edge get the bubble on their left so it stays on screen.
     */
    private void drawFloatTextBox(Canvas canvas, float x, float y, String time, double value) {
        selectPaint.setColor(0xffccd9e0);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x, yOri, x, yInit - yInterval * (yValue.size() - 1), selectPaint);

        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, dpToPx(4), selectPaint);
        selectPaint.setColor(this.xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, dpToPx(2), selectPaint);

        int bgHeight = selectBg.getHeight();
        // Example: with top ticks 27 and 29, a value of 26.4 puts the bubble above the point, and
        // 27.0 puts it below.
        if (value<yValue.get(yValue.size()-2))
        {
            Rect boundsT = getTextBounds("0", selectTextPaint);
            // Text starts two digit widths plus 8dp right of the point, inside the bitmap drawn
            // 5dp right of it.
            if (x < width - xInterval) {
                canvas.drawBitmap(selectBg, x + dpToPx(5), y - bgHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String value_text = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(value_text, x + boundsT.width() * 2 + dpToPx(8),
                        y - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(this.xytextcolor);
                canvas.drawText(time, x + boundsT.width() * 2 + dpToPx(8),
                        y - bgHeight / 2 + boundsT.height() * 3 / 2, selectTextPaint);
            } else {
                // Mirrored placement: the bitmap ends 5dp left of the point, and the text is
                // shifted left by half the bitmap width plus the same margin.
                canvas.drawBitmap(leftSelectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - bgHeight + dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String value_text = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(value_text, x - boundsT.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        y - bgHeight / 2, selectTextPaint);
                selectTextPaint.setColor(this.xytextcolor);
                canvas.drawText(time, x - boundsT.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        y - bgHeight / 2 + boundsT.height() * 3 / 2, selectTextPaint);
            }
        }
        else{
            Rect boundsT = getTextBounds("0", selectTextPaint);
            if (x < width - xInterval) {
                // Below the point the bitmaps swap: leftSelectBg goes on the right side and
                // selectBg on the left, each hanging from 5dp above the point. The text rows move
                // down by half the bitmap height less 10dp.
                canvas.drawBitmap(leftSelectBg, x + dpToPx(5), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String value_text = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(value_text, x + boundsT.width() * 2 + dpToPx(8),
                        y + bgHeight / 2-dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(this.xytextcolor);
                canvas.drawText(time, x + boundsT.width() * 2 + dpToPx(8),
                        y + bgHeight / 2 + boundsT.height() * 3 / 2-dpToPx(10), selectTextPaint);
            } else {
                canvas.drawBitmap(selectBg, x - dpToPx(5) - leftSelectBg.getWidth(), y - dpToPx(5), bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                String value_text = String.format(Locale.ENGLISH, "%.1f", value) + " " + unit;
                canvas.drawText(value_text, x - boundsT.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        y + bgHeight / 2-dpToPx(10), selectTextPaint);
                selectTextPaint.setColor(this.xytextcolor);
                canvas.drawText(time, x - boundsT.width() * 2 - dpToPx(8) - leftSelectBg.getWidth() / 2,
                        y + bgHeight / 2 + boundsT.height() * 3 / 2-dpToPx(10), selectTextPaint);
            }
        }

    }

    /**
     * Press position from ACTION_DOWN; it decides which slider a drag belongs to, and the release
     * is compared with it to detect taps.
     */
    private float clickStartX;
    private float clickStartY;

    /**
     * Slider drags are handled here and return early, so the gesture detector never sees those
     * move events and the chart does not scroll while a thumb is dragged. Every other event,
     * including down and up, reaches the detector, and the method always returns true to keep
     * receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickStartX = event.getX();
                clickStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5px horizontally of the press counts as a tap; vertical travel
                // is not checked.
                if (Math.abs(event.getX() - clickStartX) < 5) {
                    clickAction(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //点击x滑动条
                if (clickStartX > xOri - slideBarSize / 2 && clickStartX < width && clickStartY > yOri && clickStartY < height && dateMode == IthParams.DATE_MODE_DAY) {
                    // A drag that began on the strip below the x axis (day mode only) moves the
                    // thumb to the finger, measured from xOri.
                    xSlideLength = event.getX() - xOri;
                    if (xSlideLength < 0) {
                        xSlideLength = 0;
                    } else if (xSlideLength > slideWidth) {
                        xSlideLength = slideWidth;
                    }
                    // Splits the track into eight equal stretches, one per step to the next stop;
                    // the integer division happens before the float conversion. Example:
                    // slideWidth 800 gives limitMax 100, and a thumb at 250 picks index 2, 15
                    // minutes per tick.
                    float limitMax = slideWidth / (intervalMins.length - 1);
                    // The instant shown two tick spacings right of the axis is captured once per
                    // slider drag. Zoom steps then keep that instant in place; it is cleared
                    // below by any other drag.
                    if (time == 0) {
                        time = (long) ((xOri - xInit + 2 * xInterval) * timeInterval / xInterval) + begin;
                    }
                    intervalMin = intervalMins[(int) (xSlideLength / limitMax)];
                    // New labels change timeInterval and the label count, so minXInit is
                    // recomputed. At 240 minutes there are 6 labels, and because xInterval is a
                    // sixth of the plot width, minXInit comes out within 6px of xOri and the whole
                    // day fits.
                    initXValueList();

                    minXInit = width - xInterval * xValue.size();
                    maxXInit = xInit = xOri;
                    xInit = maxXInit - Float.valueOf((time - begin) * xInterval / timeInterval + "") + xInterval * 2;

                    if (xInit < minXInit) {
                        xInit = minXInit;
                    } else if (xInit > maxXInit) {
                        xInit = maxXInit;
                    }

                    invalidate();
                    return true;
                }
                //点击y滑动条
                else if (clickStartX > 0 && clickStartX < xOri && clickStartY > 0 && clickStartY < yOri + slideBarSize / 2) {
                    // A drag that began left of the y axis and above the bottom of the y thumb
                    // moves the y thumb; its length is counted up from yOri.
                    ySlideLength = yOri - event.getY();
                    if (ySlideLength < 0) {
                        ySlideLength = 0;
                    } else if (ySlideLength > yOri - slideBarSize / 2) {
                        ySlideLength = yOri - slideBarSize / 2;
                    }
                    if (isTemp) {
                        // Temperature steps go in tenths when the starting step is under 10, else
                        // in whole units; the track is split into step/step_t equal stretches and
                        // each stretch climbed removes one step_t. Example: step 3 on a 600px
                        // track gives 30 stretches of 20px. A thumb at 200 gives yStep = 3 - 1.0 =
                        // 2.0, and at the top the result 0 is raised to 0.1.
                        double step_t = 0.1;
                        if (step < 10) {
                            yStep = step - Math.floor(ySlideLength / ((double) (yOri - slideBarSize / 2) / (step / step_t))) * step_t;
                        } else {
                            step_t = 1;
                            yStep = step - Math.floor(ySlideLength / ((double) (yOri - slideBarSize / 2) / step));
                        }
                        if (yStep < step_t) {
                            yStep = step_t;
                        } else if (yStep > step) {
                            yStep = step;
                        }
                    } else {
                        // Humidity picks from intervalHumi: a 500px track gives stretches of
                        // 100px, so a thumb at 250 picks index 2, a step of 5.
                        float limitMax = (yOri - slideBarSize / 2) / (intervalHumi.length - 1);
                        yStep = intervalHumi[(int) (ySlideLength / limitMax)];
                    }
                    // Rebuilds the ticks upward from low in steps of yStep, rounded to one
                    // decimal. yInterval stays fixed, so smaller steps make the axis taller and
                    // scrollable. Example: low 15, high 29 and yStep 2 give floor(14/2) + 1 = 8
                    // ticks, 15 to 29.
                    double valueLength = high-low;
                    int yLength = (int)Math.floor(valueLength/yStep);
                    yValue.clear();
                    for (int i = 0; i < (yLength+1); i++) {
                        yValue.add(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", low + i * yStep)));
                    }

                    yInit = yOri;
                    maxYInit = yInit;
                    // The upper scroll bound follows the new tick count.
                    minYInit = height - yInterval * (yValue.size() - 1) - yOverLength;

                    if (yOffset == 0) {
                        // The first y zoom after setValue centres on the middle of the tick range.
                        yOffset = (double) (high + low) / (double) 2;
                    }
                    // Scrolls so yOffset lands 3.5 tick spacings above the x axis. A value v is
                    // drawn at yInit - (v - yValue[0]) / yStep * yInterval, and setting v =
                    // yOffset gives yOri - 3.5 * yInterval, the middle of the seven spacings that
                    // fill the plot at layout.
                    yInit = yInit + Float.valueOf(((yOffset - yValue.get(0)) / yStep - 3.5) * yInterval + "");
                    if (yInit < maxYInit) {
                        yInit = maxYInit;
                    } else if (yInit > height - minYInit) {
                        yInit = height - minYInit;
                    }
                    invalidate();
                    return true;
                } else {
                    if (yStep != 0) {
                        // Any other drag reads back the value now 3.5 spacings above the x axis,
                        // the inverse of the formula used when y zooming, so the next y zoom keeps
                        // it in place; this runs only once a y zoom has set yStep. Clearing time
                        // makes the next x slider drag capture a fresh anchor.
                        yOffset = low + (((yInit - yOri) / yInterval + 3.5) * yStep);
                    }
                    time = 0;
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            //惯性滑动
            xInit = scroller.getCurrX();
            yInit = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    //点击选中点柱子
    private void clickAction(MotionEvent event) {
        // 折线选中点
        selectIndex = -1;
        // Resolves a tap to one reading. Each series contributes its first kept point whose x lies
        // within a tenth of a tick spacing of the release x, e.g. ±10px at 100px spacing, using
        // the same day-mode thinning as initPoint. The series whose point is vertically nearest
        // the press wins; with no hit the tooltip is hidden.
        selectValue = -1;
        // 满足选中点折线集合
        List<Integer> meetPoints = new ArrayList<>();
        List<Integer> meetIndices = new ArrayList<>();
        float x_down = event.getX();
        for (int i = 0; i < values.size(); i++) {
          long tag =0;
            for (int j = 0; j < values.get(i).size(); j++) {
                if (dateMode != IthParams.DATE_MODE_DAY || keys.get(i).get(j) - tag >= (timeInterval/5)) {
                    tag = keys.get(i).get(j);
                    Long dis = keys.get(i).get(j) - begin;
                    float xl = xInit + Float.valueOf(dis * xInterval / timeInterval + "");
                    if (x_down >= (xl - xInterval / 10) && x_down <= (xl + xInterval / 10)) {
                        if (selectIndex != j) {
                            selectIndex = j;
                        }
                        meetPoints.add(i);
                        meetIndices.add(j);
                        break;
                    }
                }
            }
        }
        if (meetPoints.size() == 0) {
            selectIndex = -1;
            isShow = false;
            invalidate();
        } else {
            // Among series hit, the one whose point is vertically nearest the press wins.
            float tanValue = Float.MAX_VALUE;
            for (int i = 0; i < meetPoints.size(); i++) {
                // Each series uses its own hit index.
                int hitIndex = meetIndices.get(i);
                if (keys.get(meetPoints.get(i)).size()>hitIndex) {
                    float yl = yInit - Float.valueOf(yInterval * (values.get(meetPoints.get(i)).get(keys.get(meetPoints.get(i)).get(hitIndex)) - yValue.get(0)) / (yValue.get(1) - yValue.get(0)) + "");
                    // Distance is measured from the press's y, not the release's.
                    if (Math.abs(yl - clickStartY) < tanValue) {
                        tanValue = Math.abs(yl - clickStartY);
                        selectValue = meetPoints.get(i);
                        selectIndex = hitIndex;
                    }
                }
            }
            isShow = true;
            invalidate();
        }
    }

    /**
     * Sets the day-mode scale from intervalMin and builds one HH:mm label per tick starting at
     * 00:00. Example: 30 minutes gives timeInterval 1,800,000 ms and 48 labels, 00:00 to 23:30.
     */
    private void initXValueList() {
        timeInterval = (long) intervalMin * 60 * 1000;
        int count = 24 * 60 / intervalMin;
        xValue.clear();
        for (int i = 0; i < count; i++) {
            int min_t = intervalMin * i;
            int minute = min_t % 60;
            int hour = (min_t - minute) / 60;
            String minute_t = minute < 10 ? "0" + minute : minute + "";
            String hour_t = hour < 10 ? "0" + hour : hour + "";
            xValue.add(hour_t + ":" + minute_t);
        }
    }

    /**
     * Loads new data and resets both sliders, the y zoom state and the selection; the x scale and
     * labels depend on dateMode. Readings are dpValue in tenths, shown as Celsius or, when unit is
     * ℉, converted with 1.8 * C + 32. At least one series must have readings, since
     * Collections.max throws on an empty list of maxima. A layout is forced at the end so onLayout
     * recomputes spacing, bounds and scroll.
     */
    public void setValue(String unit, long begin, ArrayList<ArrayList<HistoryBean>> values, boolean isTemp, ArrayList<Integer> colors, int dateMode, long inter) {
        this.colors = colors;
        this.unit = unit;
        this.begin = begin;
        this.isTemp = isTemp;
        this.dateMode = dateMode;
        this.inter = inter;
        xSlideLength = 0;
        ySlideLength = 0;
        yStep = 0;
        yOffset = 0;
        selectIndex = -1;
        selectValue = -1;
        isShow = false;
        if (dateMode == IthParams.DATE_MODE_DAY) {
            // Day mode starts at 5-minute ticks, the finest slider stop, matching the thumb reset
            // to 0.
            this.intervalMin = 5;
            initXValueList();
        } else if (dateMode == IthParams.DATE_MODE_WEEK) {
            // Week mode: ticks every 12 hours and 14 labels from begin, with day names in the
            // default locale. disInterval is one hour in pixels plus one, so gaps longer than
            // about an hour split the line.
            xInterval = dpToPx(100);
            timeInterval = 12 * 60 * 60 * 1000;
            disInterval = xInterval / 12 + 1;
            //计算时间对应x
            SimpleDateFormat mFormat_week = new SimpleDateFormat("EEE");
            xValue.clear();
            for (long i = 0; i < 7; i++) {
                String date_t = mFormat_week.format(begin + i * 24 * 60 * 60 * 1000);
                xValue.add(date_t + " 00:00");
                xValue.add(date_t + " 12:00");
            }
        } else if (dateMode == IthParams.DATE_MODE_MONTH) {
            // Month mode: one tick and one label per day, for as many days as
            // CommonUtils.getMonthLastDay(begin) returns; disInterval is again one hour in pixels
            // plus one.
            xInterval = dpToPx(100);
            timeInterval = 24 * 60 * 60 * 1000;
            disInterval = xInterval / 24 + 1;
            SimpleDateFormat mFormat_md = new SimpleDateFormat("MM-dd");
            xValue.clear();
            for (long i = 0; i < CommonUtils.getMonthLastDay(begin); i++) {
                xValue.add(mFormat_md.format(begin + i * 24 * 60 * 60 * 1000) + " 00:00");
            }
        }
        yValue.clear();
        List<HistoryBean> listMax = new ArrayList<>();
        List<HistoryBean> listMin = new ArrayList<>();
        // Finds the largest and smallest raw dpValue across the non-empty series; empty series are
        // skipped here but still get an empty map below.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).size() > 0) {
                listMax.add(Collections.max(values.get(i), new Comparator<HistoryBean>() {
                    public int compare(HistoryBean arg0, HistoryBean arg1) {
                        return arg0.getDpValue() - arg1.getDpValue();
                    }
                }));
                listMin.add(Collections.min(values.get(i), new Comparator<HistoryBean>() {
                    public int compare(HistoryBean arg0, HistoryBean arg1) {
                        return arg0.getDpValue() - arg1.getDpValue();
                    }
                }));
            }
        }
        HistoryBean historyMax = Collections.max(listMax, new Comparator<HistoryBean>() {
            public int compare(HistoryBean arg0, HistoryBean arg1) {
                return arg0.getDpValue() - arg1.getDpValue();
            }
        });
        HistoryBean historyMin = Collections.min(listMin, new Comparator<HistoryBean>() {
            public int compare(HistoryBean arg0, HistoryBean arg1) {
                return arg0.getDpValue() - arg1.getDpValue();
            }
        });
        // Raw values are tenths, and the range is widened to whole degrees. Example: 253 and 187
        // give high 26 and low 18.
        double temperatureMax_t = (double) historyMax.getDpValue() / 10;
        double temperatureMin_t = (double) historyMin.getDpValue() / 10;
        if (unit.equals("℉")) {
            high = (int) Math.ceil(1.8 * temperatureMax_t + 32);
            low = (int) Math.floor(1.8 * temperatureMin_t + 32);
        } else {
            high = (int) Math.ceil(temperatureMax_t);
            low = (int) Math.floor(temperatureMin_t);
        }

        //分割y轴为7段,8个刻度
        if (isTemp) {
            // Eight ticks (seven spacings) centred on the rounded mid-range. Example: low 18 and
            // high 26 give step ceil(8/6) = 2 and start floor(22 - 3.5 * 2) = 15, so ticks 15, 17,
            // ..., 29 cover the data.
            int yMaxLength = 8;//8个刻度
            step = (int) Math.ceil(((double) (high - low) / 6.0));
            step = step < 1 ? 1 : step;
            int start;
            start = (int) Math.floor(Math.round((double) (low + high) / (double) 2) - (yMaxLength - 1) / (double) 2 * step);
            for (int i = 0; i < yMaxLength; i++) {
                yValue.add(Double.valueOf(start+i*step));
            }
        } else {
            // Humidity uses a fixed 0 to 100 scale in steps of 20.
            for (int i = 0; i < 6; i++) {
                yValue.add(Double.valueOf(i * 20));
            }
        }
        // From here high and low are the outer tick values, and the y slider rebuilds its ticks
        // between them.
        high = yValue.get(yValue.size() - 1).intValue();
        low = yValue.get(0).intValue();

        this.values.clear();
        for (int i = 0; i < values.size(); i++) {
            TreeMap<Long, Double> value = new TreeMap<>();
            for (int j = 0; j < values.get(i).size(); j++) {
                // Only readings strictly after begin are kept; the TreeMap sorts them by time, and
                // a repeated timestamp keeps the last value put.
                if (values.get(i).get(j).getDateline() > begin) {
                    // Fahrenheit values are rounded to one decimal through formatting; Celsius
                    // values keep the plain division by ten.
                    if (unit.equals("℉")) {
                        value.put(
                                values.get(i).get(j).getDateline(),
                                Double.valueOf(String.format(Locale.ENGLISH, "%.1f", (double) values.get(i).get(j).getDpValue() / 10 * 1.8 + 32))
                        );
                    } else {
                        value.put(
                                values.get(i).get(j).getDateline(),
                                (double) values.get(i).get(j).getDpValue() / 10
                        );
                    }
                }
            }
            this.values.add(value);
        }
        keys.clear();
        for (int i = 0; i < this.values.size(); i++) {
            // Sorted key lists let drawing and hit testing address points by index in time order.
            keys.add(new ArrayList<>(this.values.get(i).keySet()));
        }
        // Going to GONE and back requests a new layout, so onLayout re-derives the geometry. With
        // unchanged bounds only its unconditional part runs, so the origin keeps its old label
        // widths.
        this.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Measures the text's bounding box at the paint's current size.
     */
    private Rect getTextBounds(String str, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect;
    }

    /**
     * Rounds half away from zero: 12sp at a scale of 2.75 gives 33.0 + 0.5, cast to 33.
     */
    private int spToPx(int sp) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + ((sp >= 0) ? 1 : -1) * 0.5f);
    }

    /**
     * Same rounding with density: 10dp at 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dpToPx(int dp) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + ((dp >= 0) ? 1 : -1) * 0.5f);
    }
}
