/*
 * Draws a horizontally scrollable line chart from data given to setValue: x-axis labels, y-axis
 * tick values, a map from x label to value, and a unit string. onLayout measures label text to
 * place the axis origin (xOri, yOri) and sets the scroll bounds and the starting offset xInit.
 * onDraw paints the background and axes, then draws the curve, isolated points and an optional
 * value box into an offscreen layer. Touch handling moves xInit: a drag shifts it within
 * [minXInit, maxXInit], a tap toggles the value box for one column, and releasing the finger
 * starts a decelerating fling. Every drawing method reads the shared xInit, so any change to it
 * followed by invalidate() scrolls the chart.
 */
package com.valbenia.smartpro.device.wifi.c929.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监测趋势图
 */
public class C929TrendView extends View {
    //是否可滑动,默认true
    private boolean isScroll = true;
    //背景颜色
    private int bgcolor = 0xfff5f5f5;

    //XY轴线颜色
    private int xylinecolor = 0xffff7421;
    //XY轴线宽度
    private int xylinewidth = dpToPx(1);
    //XY轴辅助点文字颜色
    private int xytextcolor = 0xff000000;
    //XY轴辅助点文字大小
    private int xytextsize = spToPx(12);
    //XY轴原点到边距的距离
    private int xOri;
    /**
     * yOri is the pixel y of the x axis: the lowest y tick maps to yOri and the highest to 0.
     */
    private int yOri;

    //波形颜色
    private int linecolor = 0xffed780e;
    //波形宽度
    private int linewidth = dpToPx(3);

    //虚线颜色
    private int dottedlinecolor = 0x33ff7421;
    //虚线宽度
    private int dottedlinewidth = dpToPx(2);

    //列间隔
    private int interval = dpToPx(50);
    //x轴坐标数据
    private List<String> xValue = new ArrayList<>();
    //y轴坐标数据
    private List<Integer> yValue = new ArrayList<>();
    //曲线数据
    private Map<String, Double> value = new HashMap<>();
    //曲线名称
    private List<String> key = new ArrayList<>();

    /**
     * Set only in onLayout when the layout has changed, so both are 0 until the first layout pass.
     */
    private int width;
    private int height;
    //原始初始位置
    private float xInit;//x轴零点起始位置
    //触屏位置
    private float startX;
    /**
     * Holds the x of ACTION_DOWN and, unlike startX, is not updated during moves, so ACTION_UP can
     * compare the total travel against the tap threshold.
     */
    private float clickStartX;//起始位置判断点击、滑动
    //滑动速度追踪器
    private VelocityTracker velocityTracker;
    //最大滑动位置
    private float maxXInit;
    //最小滑动位置
    private float minXInit;

    /**
     * The paints are created once and reused; drawing methods change colour, style and xfermode on
     * them per call.
     */
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint linePaint;
    private Paint dottedLinePaint;
    private Paint boxPaint;

    //用户自定义最小单位
    private String unit = "";
    //是否正在滑动
    private boolean isScrolling = false;

    public C929TrendView(Context context) {
        this(context, null);
    }

    public C929TrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public C929TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayerType(LAYER_TYPE_SOFTWARE, null);//关闭硬件加速

        initPaint();
    }

    /**
     * The stroke widths, text size and colours come from field initializers, which Java runs
     * before the constructor body that calls this method.
     */
    private void initPaint(){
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
        linePaint.setColor(linecolor);
        linePaint.setStyle(Paint.Style.STROKE);

        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setStrokeWidth(dottedlinewidth);
        dottedLinePaint.setStrokeCap(Paint.Cap.ROUND);
        dottedLinePaint.setColor(dottedlinecolor);
        dottedLinePaint.setStyle(Paint.Style.STROKE);

        boxPaint = new Paint();
        boxPaint.setAntiAlias(true);
        boxPaint.setStrokeWidth(xylinewidth);
        boxPaint.setStrokeCap(Paint.Cap.ROUND);
        boxPaint.setColor(0xffffffff);
        boxPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if(changed){
            width = getWidth();
            height = getHeight();
            // The bounds of "000" act as a minimum label size, so the y label column is at least
            // three digits wide even for short tick values.
            Rect xyTextRect = getTextBounds("000", xyTextPaint);
            float y_text_width = xyTextRect.width();
            for(int i = 0; i < yValue.size(); i++){
                float textwidth = getTextBounds(""+yValue.get(i), xyTextPaint).width();
                if(textwidth > y_text_width){
                    y_text_width = textwidth;
                }
            }
            int text_margin = dpToPx(2);
            int mintmargin = dpToPx(3);

            // For example, at density 2 with a widest y label of 30 px: 30 + 4 + 4 + 2 puts the y
            // axis at x = 40.
            xOri = (int) (y_text_width + text_margin + text_margin + xylinewidth);

            float x_text_height = xyTextRect.height();
            Rect xrect = xyTextRect;
            for(int i = 0; i < xValue.size(); i++){
                Rect textRect = getTextBounds(""+xValue.get(i), xyTextPaint);
                if(textRect.height() > x_text_height){
                    x_text_height = textRect.height();
                }
                if(textRect.width() > xrect.width()){
                    xrect = textRect;
                }
            }
            // For example, at density 2 with height 600 and an x label 24 px tall: 600 − 4 − 24 −
            // 6 − 2 gives yOri = 564.
            yOri = (int) (height - text_margin - x_text_height - mintmargin - xylinewidth);

        }



        // These lines run on every layout pass, not only when the layout changed, so each layout
        // resets the scroll position.
        xInit = xOri + interval;
        maxXInit = xInit;
        // For example, with width 1000, interval 100 and 20 columns, minXInit = −1000. With 5
        // columns it is 500, which can exceed maxXInit; the clamps below and in onTouchEvent rely
        // on that order.
        minXInit = (width - interval * xValue.size());


        if(value.size() != 0){
            // Worked example: width 1000, interval 100, last = 14 gives 1000 − 1400 = −400, which
            // lies within [−1000, maxXInit], so column 14 is drawn at −400 + 1400 = 1000. Keys
            // that are not in xValue give −1 and are ignored; if none match, the result clamps to
            // maxXInit.
            List<String> list = new ArrayList<>(value.keySet());
            // This aligns the right-most column that has a value with the right edge, whatever the
            // map's order, kept within the scroll range (at maxXInit when the chart fits).
            int last = -1;
            for(String k : list){
                last = Math.max(last, xValue.indexOf(k));
            }
            xInit = Math.min(maxXInit, Math.max(minXInit, width - last * interval));
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The axes are drawn straight onto the canvas before the curve's layer is opened, so the CLEAR
     * step inside drawBrokenLine cannot erase them.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        //背景
        canvas.drawColor(bgcolor);

        //x y轴线
        drawXY(canvas);

        //曲线
        drawBrokenLine(canvas);

    }

    /**
     * Draws the y axis, a dashed horizontal grid line and a right-aligned label for each y tick,
     * then the x axis and a dashed vertical line with a centred label for each visible column.
     */
    private void drawXY(Canvas canvas){
        //y轴线
        canvas.drawLine(xOri - xylinewidth / 2, 0, xOri - xylinewidth / 2, yOri, xyPaint);
        // Integer tick spacing, for example 564 / 4 = 141 px for five ticks; the division needs at
        // least two y values.
        int avgy = yOri / (yValue.size() - 1);
        for(int i = 0; i < yValue.size(); i++){
            //虚线
            if(i != 0){
                // The grid line runs to the end of the last column, so it scrolls with xInit. Tick
                // 0 gets no grid line because the x axis lies there.
                canvas.drawLine(xOri + xylinewidth, (yOri - avgy * i) + xylinewidth / 2, xInit + interval * xValue.size(), (yOri - avgy * i) + xylinewidth / 2, dottedLinePaint);
            }

            //y辅助点文字
            xyTextPaint.setColor(xytextcolor);
            String text = "" + yValue.get(i);
            Rect textRect = getTextBounds(text, xyTextPaint);

            // The bottom label's baseline sits on the axis, the top label is pushed down by its
            // own height to stay inside the view, and middle labels are centred vertically on
            // their tick.
            if(i == 0){
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - textRect.width(), yOri - avgy * i, xyTextPaint);
            }else if(i == yValue.size() - 1){
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - textRect.width(), (yOri - avgy * i) + textRect.height(), xyTextPaint);
            }else{
                canvas.drawText(text, 0, text.length(), xOri - xylinewidth - dpToPx(5) - textRect.width(), yOri - avgy * i + textRect.height() / 2, xyTextPaint);
            }
        }

        //x轴轴线
        canvas.drawLine(xOri, yOri + xylinewidth / 2, xInit + interval * xValue.size(), yOri+ xylinewidth / 2, xyPaint);

        // Columns scrolled left of the y axis get no grid line and no label, so they do not
        // overlap the y labels.
        for(int i = 0; i < xValue.size(); i++){
            float x = xInit + interval * i;
            if(x >= xOri){
                //辅助点虚线
                canvas.drawLine(x, 0, x, yOri, dottedLinePaint);

                //x辅助点文字
                String text = xValue.get(i);
                Rect textRect = getTextBounds(text, xyTextPaint);
                canvas.drawText(text, 0, text.length(), x - textRect.width() / 2, yOri + xylinewidth + dpToPx(5) + textRect.height(), xyTextPaint);
            }
        }
    }

    private void drawBrokenLine(Canvas canvas){
        // The offscreen layer confines the CLEAR rectangle at the end to the curve, points and box
        // drawn here, leaving the background and axes visible.
        int saveToCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        // key is the snapshot of map keys taken in setValue and is only checked for emptiness; the
        // points themselves come from walking xValue in order.
        if(key.size() != 0){
            linePaint.setColor(linecolor);
            linePaint.setStyle(Paint.Style.STROKE);

            Path path = new Path();
            float x;
            float y;

            // n counts plotted points, so the first column with a value opens the path with
            // moveTo.
            int n = 0;
            for(int i = 0; i < xValue.size(); i++){
                //按照x轴坐标取点
                if(value.containsKey(xValue.get(i))){
                    x = xInit + interval * i;
                    // This maps yValue[0] to yOri and the last yValue to 0. For example, with the
                    // range 0..100 and yOri 600, a value of 25 lands at 450. The value is this
                    // column's own, whatever the map's key order.
                    y = Float.valueOf("" + (yOri - (yOri * (value.get(xValue.get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));
                    if(n == 0){
                        path.moveTo(x, y);
                    }else{
                        //数值曲线连续
                        if(value.containsKey(xValue.get(i-1))){
                            path.lineTo(x, y);
                        }else{
                            //数值曲线不连续，一组数值结束
                            canvas.drawPath(path, linePaint);
                            path.moveTo(x, y);
                        }
                    }
                    n++;
                }

            }

            //绘制路线
            canvas.drawPath(path, linePaint);
        }

        //绘制点
        drawPonit(canvas);

        //绘制数值描述
        drawBox(canvas);

        //使y轴左侧的曲线变为透明
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(new RectF(0, 0, xOri, height), linePaint);
        // The xfermode is removed so the next frame's curve is drawn normally with the same paint.
        linePaint.setXfermode(null);

        //释放保存画布到图层
        canvas.restoreToCount(saveToCount);
    }

    //曲线上的点
    private void drawPonit(Canvas canvas){
        // Only isolated values get a dot, meaning no valued neighbour on either side; connected
        // values are already visible as line segments.
        if(key.size() != 0){
            float x;
            float y;

            linePaint.setColor(linecolor);
            linePaint.setStyle(Paint.Style.FILL);

            int n = 0;
            for(int i = 0; i < xValue.size(); i++){
                //按照x轴坐标取点
                if(value.containsKey(xValue.get(i))){
                    x = xInit + interval * i;
                    y = Float.valueOf("" + (yOri - (yOri * (value.get(xValue.get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));

                    // The first and last columns have only one neighbour to test. A single-column
                    // chart gets a dot through the i == size − 1 check.
                    if(i == 0){
                        if(i == xValue.size()-1 || !value.containsKey(xValue.get(i+1))){
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    }else if(i == xValue.size()-1){
                        if(!value.containsKey(xValue.get(i-1))){
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    }else{
                        if(!value.containsKey(xValue.get(i-1)) && !value.containsKey(xValue.get(i+1))){
                            canvas.drawCircle(x, y, dpToPx(3), linePaint);
                        }
                    }

                    n++;
                }

            }

        }
    }
    //点击事件后显示框和框内文字显示
    private boolean isShow = false;
    private void drawBox(Canvas canvas){
        // Draws only the column equal to selectIndex, and only while isShow is set by clickAction.
        if(isShow){
            if(key.size() != 0){
                float x;
                float y;

                int n = 0;
                for(int i = 0; i < xValue.size(); i++){
                    //按照x轴坐标取点
                    if(value.containsKey(xValue.get(i))){
                        x = xInit + interval * i;
                        y = Float.valueOf("" + (yOri - (yOri * (value.get(xValue.get(i)) - yValue.get(0)) / (yValue.get(yValue.size() - 1) - yValue.get(0)))));

                        float boxPointRaduis = dpToPx(7);
                        // Shifting y down by 7 dp places the box centre slightly below the data
                        // point.
                        y = y + boxPointRaduis;

                        if(selectIndex == i){
                            drawFloatTextBox(canvas, x, y, ""+xValue.get(i), ""+value.get(xValue.get(i)));
                        }

                        n++;
                    }

                }
            }
        }
    }
    //绘制弹出框
    private void drawFloatTextBox(Canvas canvas, float x, float y, String title, String text){

        // A semi-transparent white fill lets the grid and curve show through the box.
        boxPaint.setColor(Color.parseColor("#bbffffff"));
        // The box is 1.6 column intervals wide and 0.8 of a tick gap tall. With interval 100 and a
        // tick gap of 141 that is 160 × 112.8 px; the gap uses integer division before scaling.
        float boxwidth = interval * 2 * 0.8f;
        float boxheight = yOri/(yValue.size() - 1) * 0.8f;

        canvas.drawRect(x - boxwidth/2, y - boxheight/2, x + boxwidth/2, y + boxheight/2, boxPaint);

        //拿一个默认数值
        boxPaint.setTextSize(spToPx(14));
        // The bounds of one "0" at 14 sp serve as the layout unit: the title is about two units in
        // and down, and the dot and value sit three units down.
        Rect textRect = getTextBounds("0", boxPaint);


        //绘制标题
        boxPaint.setColor(0xff000000);
        canvas.drawText(title, (x - boxwidth/2) + textRect.width() * 2 - dpToPx(3), (y - boxheight/2) + textRect.height() * 2, boxPaint);
        //绘制点
        boxPaint.setColor(linecolor);
        canvas.drawCircle((x - boxwidth/2) + textRect.width() * 2, (y - boxheight/2) + textRect.height() * 3, dpToPx(3), boxPaint);
        //绘制内容
        boxPaint.setColor(0xff000000);
        canvas.drawText(text + " " + unit, (x - boxwidth/2) + textRect.width() * 2 + dpToPx(8), (y - boxheight/2) + textRect.height() * 3 + textRect.height()/2, boxPaint);
    }



    /**
     * −1 means no column is selected; clickAction sets and clears it together with isShow.
     */
    private int selectIndex = -1;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the fling animation runs, touches go to the base View and do not reach the
        // tracker, the drag or the tap logic.
        if(isScrolling){
            //如果正在滑动中则触屏无效
            return super.onTouchEvent(event);
        }
        /**
         * 1、禁止父控件滑动
         * 2、计算滑动速度
         * 3、滑动
         */
        //1、禁止父控件滑动
        getParent().requestDisallowInterceptTouchEvent(true);
        //2、记录触屏事件以计算滑动速度
        obtainVelocityTracker(event);

        // Each ACTION_MOVE and ACTION_UP relies on the ACTION_DOWN branch having set startX and
        // clickStartX.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                clickStartX = startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                //以下处理对图表的滑动操作
                if(interval * xValue.size() > width - xOri){
                    //移动距离判断
                    float dx = event.getX() - startX;
                    // startX is advanced on every move, so dx is the change since the previous
                    // event, not since the touch began.
                    startX = event.getX();

                    //向左滑动
                    if(xInit + dx < minXInit){
                        // Clamping keeps the last column from moving past the right edge and the
                        // first column from moving past xOri + interval.
                        xInit = minXInit;
                    }else if(xInit + dx > maxXInit){
                        //向右滑动
                        xInit = maxXInit;
                    }else{
                        //滑动中
                        xInit = xInit + dx;
                    }
                    // Dragging happens only when the columns are wider than the area right of the
                    // y axis; otherwise moves change nothing.
                    invalidate();
                }
                break;
            // Cancel gives touch interception back to the parent and drops the tracker without a
            // fling or tap.
            case MotionEvent.ACTION_CANCEL:
                //取消滑动，滑动超出控件，滑动控件，滑动拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:
                //处理对单点数值的操作
                float endX = event.getX();
                float dx = Math.abs(endX - clickStartX);
                // Total travel under 5 px counts as a tap, measured from the down position, not
                // from the last move.
                if(dx < 5){//位移较小判断为点击事件
                    clickAction(event);
                }

                // The fling runs after taps as well; with near-zero velocity its distance is near
                // zero.
                scrollAfterActionUp();

                getParent().requestDisallowInterceptTouchEvent(false);
                //3、回收速度追踪器
                recycleVelocityTracker();
                break;

        }



        // Returning true keeps ACTION_MOVE and ACTION_UP coming to this view after ACTION_DOWN.
        return true;
    }

    /**
     * The fling distance grows with release speed, capped at the full scroll range for speeds of
     * 400000 or more. For example, with a range of 1000 and a velocity of −2000, s = 1000 × 2000 /
     * 400000 = 5 px, over 5 / 1000 × 40000 = 200 ms.
     */
    private void scrollAfterActionUp(){
        if(!isScroll){
            return;
        }

        //获取手指抬起时的滑动速度
        float velocity = getVelocity();
        float s = maxXInit - minXInit;
        if(Math.abs(velocity) < 400000){
            s = (maxXInit - minXInit) * Math.abs(velocity) / 400000f;
        }

        //创建ValueAnimator来实现过渡属性动画效果，
        final ValueAnimator animator = ValueAnimator.ofFloat(0, s);
        animator.setDuration((long) (s / (maxXInit - minXInit) * 40000f));
        animator.setInterpolator(new DecelerateInterpolator());//设置动画插值器实现动画逐渐缓慢执行
        //为动画添加一个更新监听函数，这能确保你的监听函数在动画的每一帧执行
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator reports a running total, so only the change since the previous
                // frame is applied to xInit.
                float animatedValue = (float) animator.getAnimatedValue();
                float value = animatedValue - lastValue;
                lastValue = animatedValue;
                // A negative velocity moves content left (xInit falls) down to minXInit; a
                // positive one moves it right up to maxXInit; zero leaves it unchanged.
                if(velocity < 0 && xInit > minXInit){
                    //向左滑动
                    if(xInit - value <= minXInit){
                        xInit = minXInit;
                    }else{
                        xInit = xInit - value;
                    }

                }else if(velocity > 0 && xInit < maxXInit){
                    //向右滑动
                    if(xInit + value >= maxXInit){
                        xInit = maxXInit;
                    }else{
                        xInit = xInit + value;
                    }
                }

                invalidate();
            }
        });
        //为动画添加一个状态监听函数
        animator.addListener(new Animator.AnimatorListener() {
            // isScrolling spans exactly the animation's life, blocking onTouchEvent until it ends
            // or is cancelled.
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

        animator.start();//启动动画
    }

    /**
     * 获取X轴滑动速度
     */
    private float getVelocity(){
        // Units are pixels per 500 ms, matching the 400000 scale in scrollAfterActionUp. With no
        // tracker the result is 0, so the fling covers no distance.
        if(velocityTracker!=null){
            //速度单位为每500毫秒的像素数
            velocityTracker.computeCurrentVelocity(500);
            return velocityTracker.getXVelocity();
        }
        return 0f;
    }

    /**
     * 使用VelocityTracker监控移动速度
     */
    private void obtainVelocityTracker(MotionEvent event){
        // With scrolling disabled no tracker is created, so getVelocity returns 0.
        if(!isScroll){
            return;
        }
        //创建速度追踪器
        if(velocityTracker == null){
            velocityTracker = VelocityTracker.obtain();
        }
        //在速度追踪器中记录触屏事件
        velocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker实例
     */
    private void recycleVelocityTracker(){
        // Nulling the field after recycle makes obtainVelocityTracker get a fresh tracker on the
        // next gesture.
        if(velocityTracker != null){
            velocityTracker.recycle();//回收VelocityTracker
            velocityTracker = null;
        }
    }

    //点击各个数值时处理
    private void clickAction(MotionEvent event){
        // Hit-tests only columns that have a value, each within ±interval/2 of its centre; the
        // first match wins. Tapping the selected column again hides the box, and taps that hit no
        // valued column change nothing.
        float x = event.getX();

        for(int i = 0; i < xValue.size(); i++){
            //按照x轴坐标取点
            if(value.containsKey(xValue.get(i))){
                float columnX = xInit + interval * i;

                if(x >= (columnX - interval/2) && x <= (columnX + interval/2)){
                    //此处为点击事件
                    if(selectIndex != i){
                        selectIndex = i;
                        isShow = true;
                        invalidate();
                    }else{
                        isShow = false;
                        selectIndex = -1;
                        invalidate();
                    }

                    return;
                }
            }
        }
    }

    /**
     * 更新表格数据
     */
    public void setValue(List<String> xValue, List<Integer> yValue, Map<String, Double> value, String unit){
        // The lists and map are stored by reference, so later changes by the caller show on the
        // next redraw.
        this.xValue = xValue;
        this.yValue = yValue;
        this.value = value;

        this.unit = unit;

        // Before the first layout, width is 0 and this bound is wrong, but onLayout recomputes it.
        minXInit = (width - interval * xValue.size());
        key = new ArrayList<>(value.keySet());

        // invalidate alone does not run onLayout, so xOri, yOri and the right-edge alignment are
        // recomputed only at the next layout pass.
        invalidate();
    }


    //获取文字的rect
    private Rect getTextBounds(String text, Paint paint){
        // Returns the tight ink bounds of the text, which can be narrower than its advance width.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    //用于将dip或dp值转换为px值，保证尺寸大小不变
    private int dpToPx(int dpValue){
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: for example, 3 dp at density 2.75 gives 8.25 + 0.5, which
        // truncates to 8 px.
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }


    //将sp值转换为px值
    private int spToPx(int spValue){
        // scaledDensity includes the user's font scale, so text sizes follow the system font
        // setting.
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + (spValue >= 0 ? 0.5f : -0.5f));
    }
}
