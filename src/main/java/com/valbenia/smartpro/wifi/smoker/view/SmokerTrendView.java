/*
 * Draws a horizontally scrollable temperature-over-time chart for either one probe channel or all
 * channels at once, against a 24-hour time axis of 288 five-minute ticks. setValue takes the
 * samples, derives the y tick values and stores each channel as a time-sorted map. The y ticks are
 * always stored in Fahrenheit, even when Celsius is displayed. onLayout then measures label sizes
 * to fix the axis origin and the scroll bounds. onDraw paints the header, axes and grid, the alarm
 * line and the curves, all placed relative to xInit (the x of the first tick), which touch drags
 * and a decelerating fling move between minXInit and maxXInit. A tap near a sample of the selected
 * channel toggles a floating box with that sample's value and time.
 */
package com.valbenia.smartpro.wifi.smoker.view;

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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class SmokerTrendView extends View {
    private Paint xyPaint;//x，y轴画笔
    private Paint xyTextPaint;//x,y轴文字画笔
    private Paint maxPaint;//最大值画笔
    private Paint minPaint;//最小值画笔
    private Paint linePaint;//数据折线图画笔
    private Paint selectPaint;//点击画笔
    private Paint selectTextPaint;//点击文字画笔
    private Paint bgPaint;//背景图

    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    private float startX;//上一次触摸的x坐标
    private int startY;//坐标区域顶部的y坐标

    private int width;
    private int height;
    /**
     * Used only as the color of the clearing rectangle in drawBrokenLine, where the CLEAR transfer
     * mode leaves transparent pixels whatever the color.
     */
    private int bgcolor=0xfff7f7f7;
    private int xylinecolor=0xffe6e6e6;
    private int xylinewidth=dpToPx(1);
    private int xytextcolor=0xff9e9e9f;
    private int xytextsize=spToPx(12);
    private int maxlinecolor=0xffffded1;
    private int maxlinewidth=dpToPx(1);
    private int minlinecolor=0xffd1eaff;
    private int minlinewidth=dpToPx(1);
    private int selectlinewidth=dpToPx(2);
    private int datalinewidth=dpToPx(2);
    private int xOri;//x原点坐标,即距离左边文字和右边文字的最大值+边距
    private int yOri;//y原点坐标
    private int yLength;//y轴高度
    /**
     * Pixel width of one five-minute step; every time-to-x conversion divides elapsed milliseconds
     * by 300000 and multiplies the result by this value.
     */
    private int interval=dpToPx(60);//x轴数字之间的间隔
    private int highTemp;   //传入的报警温度

    /**
     * Indexed by channel number minus one, so there must be at least as many entries as channels;
     * each entry is parsed with Color.parseColor at draw time.
     */
    private String[] colors = {"#ff526f","#ff5a27", "#f2bc18"};   // 线条颜色

    /**
     * Holds one label per five-minute tick, 288 in all after setValue; label i is drawn at xInit +
     * i*interval.
     */
    private List<String> xValue=new ArrayList<String>();
    /**
     * Y tick values in Fahrenheit, ascending; the first and last of them set the vertical scale
     * for every plotted point.
     */
    private List<Double> yValue=new ArrayList<Double>();
    private float xInit;//x轴第一个数字初始值
    /**
     * These are the scroll bounds for xInit. maxXInit keeps tick 0 one interval right of the y
     * axis. minXInit places the last tick one interval left of the view's right edge.
     */
    private float maxXInit;
    private float minXInit;
    private float clickStartX;//用于点击事件
    private VelocityTracker velocityTracker;//滑动速度跟踪
    private int number;//传入通道
    private Rect xValueRect;//x轴刻度文字大小
    /**
     * values.get(i) maps timestamp to temperature for channel i; keys.get(i) holds the same
     * timestamps in ascending order, so samples can be read by index.
     */
    private List<TreeMap<Long,Double>> values=new ArrayList<TreeMap<Long,Double>>(); //温度集合
    private List<List<Long>> keys=new ArrayList<List<Long>>();//所有数据的时间key
    /**
     * After setValue this holds the alarm temperature, not the highest sample, and drawMaxMin
     * draws its line at this value.
     */
    private double max;
    private double min;
    private boolean isScroll=true;
    private String unit="";//温度单位
    /**
     * Timestamp that maps to the first tick: a sample's x is xInit plus (time - begin)/300000
     * intervals.
     */
    private long begin;//用于开始计算到0时刻的时间间隔
    private Bitmap selectBg= BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_bg);
    private Bitmap leftSelectBg= BitmapFactory.decodeResource(getResources(), R.mipmap.icon_graph_select_left_bg);
    private boolean is24Hour;//是否24小时制
    //data
    private List<PointF> dataPoints=new ArrayList<PointF>();//数据点
    private List<ControlPoint> controlPoints=new ArrayList<ControlPoint>();//控制点坐标
    private boolean isScrolling=false;//是否正在动画滑动

    /**
     * 数据点击
     */
    private int selectIndex=-1;
    /**
     * True while a box is shown for selectIndex; a second tap on the same point clears both
     * together.
     */
    private boolean isShow=false;

    /**
     * Both shorter constructors delegate here, so every instance gets the software layer and the
     * paints.
     */
    public SmokerTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    public SmokerTrendView(Context context) {
        this(context, null);
    }

    public SmokerTrendView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    /**
     * 初始化画笔
     */
    private void initPaint(){
        // Paints are created once; the drawing code changes colors, styles and xfermodes on some
        // of them on every frame, so each draw step sets the properties it relies on.
        xyPaint=new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint=new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.FILL);

        maxPaint=new Paint();
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(maxlinewidth);
        maxPaint.setStrokeCap(Paint.Cap.ROUND);
        maxPaint.setColor(maxlinecolor);

        minPaint=new Paint();
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(minlinewidth);
        minPaint.setStrokeCap(Paint.Cap.ROUND);
        minPaint.setColor(minlinecolor);

        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(datalinewidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);

        selectPaint=new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStrokeWidth(selectlinewidth);
        selectPaint.setStrokeCap(Paint.Cap.ROUND);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.WHITE);

        selectTextPaint=new Paint();
        selectTextPaint.setAntiAlias(true);
        selectTextPaint.setTextSize(xytextsize);
        selectTextPaint.setStrokeCap(Paint.Cap.ROUND);
        selectTextPaint.setColor(Color.BLACK);
        selectTextPaint.setStyle(Paint.Style.FILL);

        bgPaint=new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Set by every layout and consumed by the first onDraw that has a begin time, which jumps the
     * view to the current time.
     */
    boolean isFirst;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Origins are remeasured only when the bounds change. The measured labels depend on the
        // yValue and unit present at that moment.
        if(changed){
            width=getWidth();
            height=getHeight();

            /**
             * 测量y轴坐标文字的最大宽度
             */
            //得到三个数字即000的尺寸
            String yateString="000";
            float yTextMaxW=getTextBounds(yateString,xyTextPaint).width();
            //如果传入数字大于000则用传入的数字宽度
            for(int i=0;i<yValue.size();i++){
                float yy ;
                // With Celsius shown, the stored Fahrenheit tick is converted before measuring,
                // matching what drawXY prints; for example, 212 measures as "100".
                if(unit.equals("℃")){
                    yy=getTextBounds(""+(int)((yValue.get(i)-32)/1.8),xyTextPaint).width();
                }else{
                    yy=getTextBounds(""+(new Double(yValue.get(i).doubleValue()).intValue()),xyTextPaint).width();
                }
                if(yy>yTextMaxW){
                    yTextMaxW=yy;
                }
            }

            /**
             * 确定y轴原点x坐标的位置即y轴的横坐标
             * 文字宽度两侧各留2dp，再加上轴线宽度
             */
            xOri=(int) (yTextMaxW+dpToPx(2)+dpToPx(2)+xylinewidth);

            /**
             * 测量x坐标底部文字的最大高度
             * 如08:00  09:60  09:30
             * 因为传入的字段都是一样的，所以文字的高度都一样
             * 如果高度不一样选取传入值中高度为最大高度
             * 例如"00000"的高度为一个高度，写"g"的高度为另一个高度。
             * 计算文字最大高度后，高度为文字高度+2dp+3dp
             * 最后以x轴所在线为基准字的顶部距离x轴线为3dp(其中x轴距离底部
             * 一部分为2dp)
             */
            //获取底部一个数字即的尺寸
            xValueRect=getTextBounds("000",xyTextPaint);
            float xTextMaxH=xValueRect.height();
            //如果传入值的高度大于000的高度则用传入的
            for(int i=0;i<xValue.size();i++){
                Rect bounds=getTextBounds(""+xValue.get(i),xyTextPaint);
                float xx=bounds.height();
                if(xx>xTextMaxH){
                    xTextMaxH=xx;
                }
                if(bounds.width()>xValueRect.width()){
                    xValueRect=bounds;
                }
            }

            /**
             * 确定原点y轴坐标的位置即x轴的纵坐标
             */
            yOri=(int) (height-dpToPx(2)-xTextMaxH-dpToPx(3) -xylinewidth);
        }

        // This runs on every layout, not only on changed bounds, so any relayout resets the scroll
        // position to the first tick.
        xInit=xOri+interval;
        maxXInit=xInit;
        // Example: width 1080 and interval 180 give minXInit = 1080 - 51840 = -50760, which puts
        // tick 287 at 900, one interval from the right edge.
        minXInit=width-interval*xValue.size();

        isFirst=true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // drawHead must run first because it sets startY, the top of the grid that drawXY and the
        // selection line use.
        drawHead(canvas);
        drawXY(canvas);
        // The alarm line and the selection box appear only for a single channel (number 1 to 3);
        // number 0 draws all curves.
        if(number!=0){
            drawMaxMin(canvas);
        }
        drawBrokenLine(canvas);

        // Shifts the view so the current time is shown. Example: three hours after begin is
        // 10800000 ms, which is 36 intervals, so xInit becomes xOri + interval - 36*interval +
        // 2*interval, and the current time lands at xOri + 3*interval. The result is then clamped
        // to the scroll bounds.
        if(begin!=0 && isFirst){
            isFirst=false;
            long dva=System.currentTimeMillis()-begin;
            xInit = (xInit - Float.valueOf(""+((double)dva/300000*interval)))
                    +2*interval;
            if(xInit<minXInit){
                xInit=minXInit;
            }else if(xInit>maxXInit){
                xInit=maxXInit;
            }
            // Requests a second frame, because everything above was already drawn with the old
            // xInit.
            invalidate();
        }

    }

    /**
     * 绘制头部
     */
    private void drawHead(Canvas canvas){
        // The legend spaces its second entry by the measured width of "Highest"; the legend is
        // drawn only for a single channel.
        Rect r=getTextBounds("Highest",xyTextPaint);
        if(number!=0){
            canvas.drawLine(xOri-dpToPx(20),r.height()/2,xOri ,r.height()/2,maxPaint);
            canvas.drawText("Highest",xOri+dpToPx(10),r.height(),xyTextPaint);
            canvas.drawLine(xOri+dpToPx(60)+r.width(),r.height()/2,xOri+dpToPx(80)+r.width() ,r.height()/2,minPaint);
            canvas.drawText("Lowest",xOri+dpToPx(90)+r.width(),r.height(),xyTextPaint);
        }
        Rect r2=getTextBounds("Unit:"+unit,xyTextPaint);
        canvas.drawText("Unit:"+unit,width-r2.width()-dpToPx(20),r2.height(),xyTextPaint);

        // The grid top sits 20dp below the unit text's height.
        startY = r2.height() + dpToPx(20);
    }

    /**
     * 绘制x，y轴和坐标点以及网格线
     */
    private void drawXY(Canvas canvas){
        /**
         * 绘y轴，y轴x的坐标减去划线宽度的一半，
         * 因为canvas.drawLine画线一半在左一半在右。
         */
        canvas.drawLine(xOri-xylinewidth/2, startY, xOri-xylinewidth/2, yOri, xyPaint);
        //绘y轴坐标点

        yLength = yOri - dpToPx(20) - startY;
        //y轴刻度间隔
        int yInterval=yLength/(yValue.size()-1);
        //画横向网格线
        for(int i = 0; i < yValue.size(); i++){
            // Tick i sits at yOri - i*yInterval. yInterval is the plot height (yOri - 20dp -
            // startY) split into size-1 whole-pixel steps. Tick 0 gets no grid line because the x
            // axis lies there.
            if(i != 0){
                canvas.drawLine(xOri+xylinewidth, yOri-i*yInterval+xylinewidth/2, xInit + interval * xValue
                        .size(), (yOri-i*yInterval+xylinewidth/2), xyPaint);
            }

            xyTextPaint.setColor(xytextcolor);
            // Labels show the truncated integer of the Fahrenheit value, or of its Celsius
            // conversion when the unit is ℃.
            String f= "" + new Double(yValue.get(i).doubleValue()).intValue();
            if("℃".equals(unit)){
                f= "" + (int)((yValue.get(i)-32)/1.8);
            }

            Rect rect=getTextBounds(f,xyTextPaint);
            // The label is right-aligned 3dp left of the y axis and centred vertically on its
            // tick.
            canvas.drawText(f,0,f.length(),xOri - xylinewidth-dpToPx(3)- rect.width(), yOri-yInterval*i+rect
                    .height()/2,xyTextPaint);

        }

        //绘x轴,x轴坐标加上划线的宽度的一半，
        //因为canvas.drawLine画线一半在上一半在下。
        canvas.drawLine(xOri, yOri+xylinewidth/2, xInit + interval * xValue.size(), yOri+xylinewidth/2, xyPaint);

        //绘x轴坐标点，叠加在x轴之上
        for(int i = 0; i < xValue.size(); i++){
            // Ticks scrolled left of the y axis are skipped, because this drawing goes to the base
            // canvas, which the clearing in drawBrokenLine does not reach.
            float  startox= (float) (xInit + interval * i);
            if(startox>=xOri){
                canvas.drawLine(startox, startY, startox, yOri, xyPaint);
                String f=xValue.get(i);
                Rect rect=getTextBounds(f,xyTextPaint);
                canvas.drawText(f,0,f.length(),startox-rect.width()/2, yOri+xylinewidth+dpToPx(5)+rect
                        .height(),xyTextPaint);
            }
        }
    }

    /**
     * 绘制高温分界线
     * @param canvas
     */
    private void drawMaxMin(Canvas canvas) {
        // Uses the same value-to-y formula as the data points, with max holding the alarm
        // temperature; nothing is drawn while the channel has no samples.
        if (keys.get(number - 1).size() != 0) {
            Double ttt = (yOri - (double) yLength * (max-yValue.get(0))/(yValue.get(yValue.size() - 1)-yValue.get(0)));
            float maxlineY = Float.valueOf(ttt + "");
            canvas.drawLine(xOri, maxlineY, xInit + interval * xValue.size(), maxlineY, maxPaint);
        }

    }


    /**
     * Rebuilds dataPoints for the zero-based channel num on every call from the current xInit, so
     * scrolling needs no other update. Example: a sample 900000 ms after begin lands at xInit +
     * 3*interval; with ticks from 60 to 130 and a value of 95, y = yOri - yLength*35/70, which is
     * halfway up.
     */
    private void initPoint(int num){
        dataPoints.clear();
        for(int i=0;i<values.get(num).size();i++){
            long dva= keys.get(num).get(i)-begin;

            float x = (float) (xInit+Float.valueOf((double)dva/300000*interval+""));

            Double ttt = (yOri - (double) yLength * (values.get(num).get(keys.get(num).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)));
            float y =  Float.valueOf(ttt + "");
            PointF pf = new PointF(x, y);
            dataPoints.add(pf);
        }
        controlPoints.clear();
        // The control points are rebuilt from the new points; drawBrokenLine reads them by the
        // same index as dataPoints.
        controlPoints.addAll(ControlPoint.getControlPointList(dataPoints));
    }
    /**
     * 绘制数据折线图
     * @param canvas
     */
    private void drawBrokenLine(Canvas canvas) {
        // The curves go to an offscreen layer so that the CLEAR rectangle below erases only curve
        // pixels left of the y axis, not the y labels already drawn on the base canvas.
        int saved = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        linePaint.setStyle(Paint.Style.STROKE);

        if(number!=0){
            // Color index and initPoint both use the zero-based channel.
            linePaint.setColor(Color.parseColor(colors[number - 1]));
            initPoint(number-1);
            Path path = new Path();
            if(dataPoints.size()>0) {
                path.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
            }
            for(int j = 0;j < controlPoints.size()-1; j++){
                // Neighbours more than one interval apart, such as samples 10 minutes apart, start
                // a new subpath instead of being curved across the gap. Otherwise the segment is a
                // cubic using control point 2 of the start point and control point 1 of the end
                // point.
                if(Math.abs((int)dataPoints.get(j+1).x-(int)dataPoints.get(j).x)>interval) {
                    path.moveTo(dataPoints.get(j+1).x,dataPoints.get(j+1).y);
                }else{
                    path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y,
                            controlPoints.get(j+1).getConPoint1().x, controlPoints.get(j+1).getConPoint1().y,
                            dataPoints.get(j+1).x, dataPoints.get(j+1).y);
                }
            }
            canvas.drawPath(path, linePaint);
        }else{
            // Each channel reuses dataPoints and controlPoints, so a channel's path is drawn
            // before the next call to initPoint overwrites them.
            for (int num = 0; num < values.size(); num++) {
                linePaint.setColor(Color.parseColor(colors[num]));

                initPoint(num);
                Path path=new Path();
                if(dataPoints.size()>0) {
                    path.moveTo(dataPoints.get(0).x,dataPoints.get(0).y);
                }
                for(int j=0;j<controlPoints.size()-1;j++){
                    if(Math.abs((int)dataPoints.get(j+1).x-(int)dataPoints.get(j).x)>interval) {
                        path.moveTo(dataPoints.get(j+1).x,dataPoints.get(j+1).y);
                    }else{
                        path.cubicTo(controlPoints.get(j).getConPoint2().x, controlPoints.get(j).getConPoint2().y,
                                controlPoints.get(j+1).getConPoint1().x, controlPoints.get(j+1).getConPoint1().y,
                                dataPoints.get(j+1).x, dataPoints.get(j+1).y);
                    }
                }
                canvas.drawPath(path, linePaint);
            }
        }
        // The box is drawn into the same layer after the curve, so it lies on top of the curve and
        // is also clipped at the y axis.
        if(number!=0){
            drawBox(canvas);
        }

        // Clears the layer from x = 0 to xOri, so curves and boxes scrolled past the y axis vanish
        // before the layer is composited.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0,0,xOri,height),linePaint);
        linePaint.setXfermode(null);

        // Composites the layer onto the canvas; the save count from saveLayer restores exactly
        // that layer.
        canvas.restoreToCount(saved);

    }

    /**
     * 点击事件内容框
     * @param canvas
     */
    private void drawBox(Canvas canvas){
        // Recomputes each sample's position as initPoint does and draws the box only at
        // selectIndex. Times are formatted per is24Hour, for example 13:05:00 or 01:05:00 PM.
        if(isShow){
            SimpleDateFormat sdf;
            if(is24Hour){
                sdf=new SimpleDateFormat("HH:mm:ss");
            }else{
                sdf=new SimpleDateFormat("hh:mm:ss a");
            }
            if(keys.get(number-1).size()!=0){
                for (int i = 0; i < values.get(number - 1).size(); i++) {
                    long dva= keys.get(number-1).get(i)-begin;
                    float x = (float) (xInit+Float.valueOf((double)dva/300000*interval+""));
                    Double ttt = (yOri - (double) yLength * (values.get(number-1).get(keys.get(number-1).get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)));
                    float y =  Float.valueOf(ttt + "");

                    if(selectIndex==i){
                       drawFloatTextBox(canvas,x,y,sdf.format(new Date(keys.get(number-1).get(i))),
                               values.get(number-1).get(keys.get(number-1).get(i))) ;
                    }

                }
            }

        }
    }

    /**
     * 画框
     * @param canvas
     * @param x
     * @param y
     * @param date
     * @param num
     */
    private void drawFloatTextBox(Canvas canvas, float x,float y,String date, double num) {

        // The marker is a full-height white line plus a white dot of 4dp radius with a 2dp grey
        // ring.
        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x,startY,x,yOri,selectPaint);

        selectPaint.setColor(Color.WHITE);
        selectPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x,y,dpToPx(4),selectPaint);

        selectPaint.setColor(xytextcolor);
        selectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x,y,dpToPx(2),selectPaint);


        // The bitmap height sets the vertical offset of the box and of both text lines.
        int hh=selectBg.getHeight();
        // Rounds to one decimal, for example 98.76 gives "98.8" and 5 gives "5.0".
        DecimalFormat df=new DecimalFormat("##0.0");
        // Samples below the second-highest y tick get the box above the point, its bottom 5dp
        // under y. Other samples get it drawn from 5dp above y downward.
        if (num < yValue.get(yValue.size() - 2)) {
            // This local shadows the channel field number inside this branch.
            double number=num;
            if("℃".equals(unit)) {
                number = (number - 32) / 1.8;
            }

            Rect rect=getTextBounds("0",selectTextPaint);
            // Points within one interval of the right edge get the box on their left side instead
            // of their right.
            if(x<(width-interval)){
                canvas.drawBitmap(selectBg,x+dpToPx(5),y-hh+dpToPx(5),bgPaint);

                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(number)+unit,x+rect.width()*2+dpToPx(8),y-hh/2, selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date,x+rect.width()*2+dpToPx(8),
                        y-hh/2+rect.height()*3/2, selectTextPaint);
            }else{
                canvas.drawBitmap(leftSelectBg,x-dpToPx(5)-leftSelectBg.getWidth(),y-hh+dpToPx(5),bgPaint);


                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(number)+unit,x-rect.width()*2-dpToPx(8)-leftSelectBg.getWidth()/2,y-hh/2, selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x - rect.width() * 2 - dpToPx(8)-leftSelectBg.getWidth()/2,
                        y - hh / 2 + rect.height() * 3 / 2, selectTextPaint);
            }

        } else {
            // Converts the Fahrenheit sample to Celsius for display, for example 212 becomes
            // 100.0.
            if("℃".equals(unit)) {
                num= (num-32)/1.8;
            }
            Rect rect=getTextBounds("0",selectTextPaint);
            if(x<(width-interval)){
                canvas.drawBitmap(leftSelectBg,x+dpToPx(5),y-dpToPx(5),bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(num)+" "+unit, x+rect.width()*2+dpToPx(8), hh/2+y-dpToPx(10), selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x + rect.width()*2+dpToPx(8),
                        hh/2+y + rect.height() * 3 / 2-dpToPx(10), selectTextPaint);
            }else{
                canvas.drawBitmap(selectBg,x-dpToPx(5)-leftSelectBg.getWidth(),y-dpToPx(5),bgPaint);
                selectTextPaint.setColor(Color.BLACK);
                canvas.drawText(df.format(num)+" "+unit, x-rect.width()*2-dpToPx(8)-leftSelectBg.getWidth()/2,
                        hh/2+y-dpToPx(10), selectTextPaint);

                selectTextPaint.setColor(xytextcolor);
                canvas.drawText(date, x-rect.width()*2-dpToPx(8)-leftSelectBg.getWidth()/2, hh/2+y+rect.height()*3/2-dpToPx(10),
                        selectTextPaint);
            }

        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are passed to View while a fling animation runs, so a drag cannot fight the
        // animator over xInit.
        if(isScrolling){
            return super.onTouchEvent(event);
        }
        // Stops the parent from intercepting horizontal drags until the gesture ends or is
        // cancelled.
        getParent().requestDisallowInterceptTouchEvent(true);
        obtainVelocityTracker(event);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX=event.getX();
                clickStartX=startX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags scroll only when the 288 intervals are wider than the area right of the y
                // axis; xInit is then clamped to the scroll bounds.
                if(interval*xValue.size()>width-xOri){
                    float moveDistance=event.getX()-startX;
                    startX=event.getX();
                    if(xInit+moveDistance<minXInit){
                        xInit=minXInit;
                    }else if(xInit+moveDistance>maxXInit){
                        xInit=maxXInit;
                    }else{
                        xInit=xInit+moveDistance;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the press counts as a tap, and taps only select points
                // in single-channel mode.
                if(Math.abs(event.getX()-clickStartX)<5 && number!=0){
                    clickAction(event);
                }
                // A fling is started even after a tap; with near-zero velocity it moves almost
                // nothing.
                scrollAfterActionUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * 手抬起后滑动
     */
    private void scrollAfterActionUp(){
        // With isScroll false, no velocity is tracked and no fling runs.
        if(!isScroll){
            return;
        }
        final float velocity=getVelocity();//x轴方向速度
        // The fling distance is the full scroll range at speeds of 400000 or more, and
        // proportional below that. Example: with a range of 17000 px and velocity 8000, it moves
        // 340 px over 340/17000*40000 = 800 ms.
        float moveDistance=maxXInit-minXInit;
        if(Math.abs(velocity)<400000){
            moveDistance= (maxXInit-minXInit)*Math.abs(velocity)/400000;
        }
        ValueAnimator valueAnimator=ValueAnimator.ofFloat(0,moveDistance);
        valueAnimator.setDuration((long)(moveDistance/(maxXInit-minXInit)*40000));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        // The animator reports cumulative distance, so each update applies only the delta since
        // the last one; the one-element array lets the listener keep that state.
        final float[] lastValue={0};
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animated=(float) animation.getAnimatedValue();
                float value=animated-lastValue[0];
                lastValue[0]=animated;
                // Velocity sign chooses the direction, with negative moving the content left
                // toward minXInit; each step is clamped at the bound.
                if(velocity<0 && xInit>minXInit){
                    if(xInit-value<=minXInit){
                        xInit=minXInit;
                    }else{
                        xInit=xInit-value;
                    }
                }else if(velocity>0 && xInit<maxXInit){
                    if(xInit+value>=maxXInit){
                        xInit=maxXInit;
                    }else{
                        xInit=xInit+value;
                    }
                }

                invalidate();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // isScrolling blocks onTouchEvent until the animation ends or is cancelled.
                isScrolling=true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isScrolling=false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isScrolling=false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }


    private float getVelocity(){
        float v=0;
        if(velocityTracker!=null){
            // Returns 0 when no tracker exists, which yields a zero-length fling.
            velocityTracker.computeCurrentVelocity(500); // 速度单位为每500ms移动的像素数
            v= velocityTracker.getXVelocity();
        }
        return v;
    }


    /**
     * 获取VelocityTracker，用于计算滑动停止后x轴方向移动的距离
     * @param event
     */
    private void obtainVelocityTracker(MotionEvent event){
        if(!isScroll){
            return;
        }
        if(velocityTracker==null){
            velocityTracker=VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Recycling returns the tracker to its pool; nulling it makes the next gesture obtain a fresh
     * one.
     */
    private void recycleVelocityTracker(){
        if(velocityTracker!=null){
            velocityTracker.recycle();
            velocityTracker=null;
        }
    }


    /**
     * 点击事件
     * @param event
     */
    private void clickAction(MotionEvent event){
        // A sample is hit when the tap is within interval/10 px of its x (integer division), for
        // example ±18 px for an interval of 180. The first match in time order wins.
        float upX=event.getX();
        for(int i=0;i<values.get(number-1).size();i++){
            long dva= keys.get(number-1).get(i)-begin;
            float x = (float) (xInit+Float.valueOf((double)dva/300000*interval+""));
            if(upX>=x-(interval/10) && upX<=x+interval/10){
                // Tapping the selected point again hides the box; tapping another point moves the
                // selection to it.
                if(selectIndex!=i){
                    selectIndex=i;
                    isShow=true;
                    invalidate();
                }else{
                    isShow=false;
                    selectIndex=-1;
                    invalidate();
                }

                return;
            }
        }
    }


    /**
     *
     * @param un 温度单位
     * @param start 开始到0点的时间间隔
     * @param list
     * @param num 通道Num
     * @param hTemp 报警温度
     * @param mcolors 颜色
     * @param time24 是否24小时制
     */
    public void setValue(String un, long start, ArrayList<ArrayList<HistoryBean>> list, int num, int hTemp, String[]
            mcolors, boolean time24){
        // num 0 means all channels; 1 to 3 selects one channel, which indexes list, colors and
        // keys after subtracting 1.
        number=num;
        highTemp=hTemp;
        // Colors are replaced only when the first entry of mcolors is non-null.
        if(mcolors[0]!=null){
            colors=mcolors;
        }
        this.is24Hour=time24;
        xValue.clear();
        // Builds 288 labels, one every 5 minutes; for example i = 150 gives 750 minutes, shown as
        // "12:30" or "12:30 PM".
        for(int i=0;i<288;i++) {
            int min=i*5;

            String minT;
            if(min%60<10){
                minT="0"+min%60;
            }else{
                minT=""+min%60;
            }
            String hour;
            if(min/60<10){
                hour="0"+min/60;
            }else{
                hour=""+min/60;
            }

            if(is24Hour){
                xValue.add(""+hour+":"+minT);
            }else{
                // Hour 0 shows as 12 AM, hour 12 stays 12 PM, and hours 13 to 23 subtract 12, so
                // 13 gives "01 PM".
                if(min/60 < 12){
                    if(min/60==0){
                        hour="12";
                    }
                    xValue.add(""+hour+":"+minT+" AM");
                }else{
                    int h=min/60;
                    if(min/60>12){
                        h=h-12;
                    }
                    if(h<10){
                        hour="0"+h;
                    }else{
                        hour=""+h;
                    }
                    xValue.add(""+hour+":"+minT+" PM");
                }
            }
        }
       yValue.clear();

        //一个温度节点的最大值
        HistoryBean tempMax = null;
        //一个温度节点的最小值
        HistoryBean tempMin = null;
        //如果num=0说明是全部温度
        if(number == 0) {
            //多个温度节点最大值
            ArrayList<HistoryBean> maxs = new ArrayList<>();
            //多个温度节点最小值
            ArrayList<HistoryBean> mins = new ArrayList<>();
            // Channels without samples are skipped. If every channel is empty, maxs is empty and
            // the alarm temperature alone sets the span.
            for (int j= 0;j< list.size(); j++) {
                if (list.get(j).size() > 0) {
                    maxs.add(Collections.max(list.get(j), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                    mins.add(Collections.min(list.get(j), new Comparator<HistoryBean>() {
                        @Override
                        public int compare(HistoryBean o1, HistoryBean o2) {
                            return o1.getDpValue() - o2.getDpValue();
                        }
                    }));
                }
            }

            if (maxs.size() > 0) {
                tempMax = Collections.max(maxs, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue() - o2.getDpValue();
                    }
                });
                tempMin = Collections.min(mins, new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return o1.getDpValue() - o2.getDpValue();
                    }
                });
            }


        } else {//指定通道
            // The selected channel must hold at least one sample, since Collections.max and
            // Collections.min throw on an empty collection.
            ArrayList<HistoryBean> temp=list.get(number-1);
            tempMax = Collections.max(temp, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });

            tempMin = Collections.min(temp, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return o1.getDpValue() - o2.getDpValue();
                }
            });

        }


        //将报警温度、最大值和最小值放入可以判断大小的集合中
        List<Double> alList=new ArrayList<Double>();

        // The range spans the alarm temperature and the sample extremes, so the alarm line always
        // lies within the computed ticks.
        Double dpvalue=highTemp/1.0;
        alList.add(dpvalue);

        if (tempMax != null) {
            // The stored value is divided by 10 in integer arithmetic, then by 10.0; for example
            // 12345 gives 1234 and then 123.4.
            Double dpmaxvalue=tempMax.getDpValue()/10/10.0;
            alList.add(dpmaxvalue);

            Double dpminvalue=tempMin.getDpValue()/10/10.0;
            alList.add(dpminvalue);
        }

        max=(Double) Collections.max(alList);
        min=(Double) Collections.min(alList);

        int maxxx=0;
        int minnn=0;

        // The range is converted to the displayed unit so tick steps come out as round numbers in
        // that unit.
        if(un.equals("℃")) {
            maxxx= (int) ((max-32)/1.8);
            minnn= (int) ((min-32)/1.8);
        }else{
            maxxx= (int) max;
            minnn= (int) min;
        }

        // max is reset to the alarm temperature for drawMaxMin, and min to the lowest sample when
        // one exists.
        max=highTemp/1.0;
        if (tempMin != null) {
            min=tempMin.getDpValue()/10/10.0;
        }
        /**
         * 根据温差选择y轴刻度间隔，
         * 全部通道取8个刻度，单个通道取6个刻度
         */
        int inter=200,first=0;
        // Picks the step from the range in display units. All channels use 8 ticks; spans from 751
        // to 1000 match no branch and keep the default step of 200.
        if(number==0){
            int duan=maxxx-minnn;
            if(duan<=5){
                inter=1;
            }else if(duan<=25){
                inter=5;
            }else if(duan<=50){
                inter=10;
            }else if(duan<=125){
                inter=25;
            }else if(duan<=250){
                inter=50;
            }else if(duan<=500){
                inter=100;
            }else if(duan<=750){
                inter=150;
            }else if(duan>1000){
                inter=(duan+4)/5;
            }
            // The first tick is the step multiple at or below the minimum, minus one more step.
            // Example: a span of 40 gives a step of 10; with a minimum of 73, ticks run from 60 to
            // 130.
            first=minnn/inter*inter-inter;//第一个Y值

            for(int i=0;i<8;i++){
                double ytemp=first+i*inter;
                if(un.equals("℃")) {
                    // Celsius ticks are converted back to Fahrenheit so they share the scale of
                    // the stored samples; for example 60 becomes 140.
                    ytemp=(ytemp) * 1.8 + 32;
                }
                yValue.add(ytemp);
            }
        } else {
            int duan=maxxx-minnn;
            if(duan<=3){
                inter=1;
            }else if(duan<=15){
                inter=5;
            }else if(duan<=30){
                inter=10;
            }else if(duan<=75){
                inter=25;
            }else if(duan<=150){
                inter=50;
            }else if(duan<=300){
                inter=100;
            }else if(duan<=450){
                inter=150;
            }else if(duan>600){
                // A single channel uses 6 ticks; spans from 451 to 600 keep the default step of
                // 200.
                inter=(duan+2)/3;
            }
            first=minnn/inter*inter-inter;//第一个Y值

            for(int i=0;i<6;i++){
                double ytemp=first+i*inter;
                if(un.equals("℃")) {
                    ytemp=(ytemp) * 1.8 + 32;
                }
                yValue.add(ytemp);
            }
        }

       values.clear();
        // Each channel's TreeMap orders samples by timestamp; a repeated timestamp keeps the last
        // value read.
        for(int i=0;i<list.size();i++){
            TreeMap<Long,Double> vo=new TreeMap<Long,Double>();
            for(int j=0;j<list.get(i).size();j++){
                Long key=list.get(i).get(j).getDateline();
                double value=list.get(i).get(j).getDpValue()/10/10.0;
                vo.put(key,value);
            }
            values.add(vo);
        }

        unit=un;
        begin=start;


        // Uses the current width, which is 0 before the first layout; onLayout recomputes this
        // bound.
        minXInit=width-interval*xValue.size();

        keys.clear();
        // Keys must be rebuilt after values, because drawing reads both lists by the same index.
        for(int i=0;i<values.size();i++){
            keys.add(new ArrayList<Long>(values.get(i).keySet()));
        }

        invalidate();

    }




    /**
     * 根据文字和画笔获取文字的尺寸
     * @param text
     * @param p
     * @return
     */
    private Rect getTextBounds(String text,Paint p){
        // A new Rect is returned on every call, so callers may keep or change it.
        Rect rect=new Rect();
        p.getTextBounds(text,0,text.length(),rect);
        return rect;
    }

    private int dpToPx(int dp){
        float density=getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero, for example 1dp at density 2.75 gives (int)3.25 = 3 px.
        return (int)((dp >= 0) ?
                (dp * density + 0.5f) : (dp * density - 0.5f));
    }

    /**
     * sp转px
     */
    private int spToPx(int sp) {
        // Uses scaledDensity, so text sizes follow the user's font scale.
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int)((sp >= 0) ?
                (sp * density + 0.5f) : (sp * density - 0.5f));
    }
}
