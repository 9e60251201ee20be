/*
 * Horizontally scrolling tab strip that builds one bold, centred TextView per string in a row
 * container, colours the selected one differently and paints a gradient bar under it. initTab
 * fills the strip: it rebuilds the row, creates the labels through addTab and registers a one-shot
 * layout listener that scrolls to the selected tab once positions are known. A tab click recolours
 * all labels via refresh, redraws the bar in onDraw and scrolls with scrollToChild before
 * notifying the OnItemClickListener. The colour fields hold resource ids that are resolved each
 * time labels are coloured.
 */
package com.valbenia.smartpro.home.wifi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;

import java.util.ArrayList;
import java.util.List;

public class TabView extends HorizontalScrollView
{
    /**
     * Tab titles from the last initTab call; addTab creates one label per entry in this order, so
     * a label's index equals its list index.
     */
    private List<String> list;
    /**
     * Single child of this scroll view holding the labels side by side; its child indexes are the
     * tab indexes used by onDraw and scrollToChild.
     */
    private LinearLayout linearLayout;

    private Paint paint;

    private List<TextView> textViews;
    private OnItemClickListener clickListener;

    /**
     * Fraction by which onDraw moves the underline from the current tab toward the next one; at 0
     * the bar sits exactly under the current tab.
     */
    private float offSet;
    /**
     * Index of the selected tab; drives the label colours, the underline position and the scroll
     * target.
     */
    private int currIndex = 0;
    private int lastIndex = 0;
    private Context context;
    private float maxCount = 3.5f;

    /**
     * Colour resource ids, not colour values; changes through the setters take effect the next
     * time labels are coloured, in addTab or refresh.
     */
    private int noCurrColor = R.color.grayWordColor1;
    private int currColor = R.color.normalBlack;
    private int offLineColor = R.color.personalBlueColor;
    private int background = R.color.transport;
    /**
     * Passed to TextView.setTextSize, so it is read as scaled pixels, and it only affects labels
     * created after the change.
     */
    private int txtSize = 12;

    public TabView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public TabView(Context context)
    {
        this(context, null);
    }


    public TabView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }


    /**
     * Sets up an empty row so the view can be inflated and drawn before initTab supplies titles;
     * the paint is filled and anti-aliased for the underline bar.
     */
    private void init()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        textViews = new ArrayList();
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        setBackgroundResource(background);
        this.addView(linearLayout);
    }

    /**
     * Replaces all tabs with one per entry of list and selects the first. The old row is dropped
     * and a fresh one added, and the listener is queued before the labels are added, so the first
     * layout pass after this call scrolls to tab 0. An empty list leaves an empty row, and onDraw
     * then draws no bar.
     */
    public void initTab(List<String> list, int background)
    {
        this.background = background;

        currIndex = 0;
        lastIndex = 0;
        removeAllViews();
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        setBackgroundResource(background);
        this.addView(linearLayout);

        this.list = list;
        textViews.clear();
        linearLayout.removeAllViews();
        setListener();
        addTab();
    }

    /**
     * The listener fires on the next global layout, removes itself so it runs once, then scrolls
     * to currIndex; scrolling earlier would read zero left and width values because the labels are
     * not laid out yet. Before Jelly Bean the removal method has its older name, hence the branch.
     * Each initTab call adds a new listener.
     */
    private void setListener()
    {
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout()
                    {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else
                        {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        scrollToChild(currIndex, 0);
                    }
                });
    }


    /**
     * Index 0 starts in the selected colour and all others in the unselected colour, matching the
     * currIndex of 0 set by initTab.
     */
    private void addTab()
    {
        for (int i = 0; i < list.size(); i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);

            if (i == 0)
            {
                textView.setTextColor(getResources().getColor(currColor));
            } else
            {
                textView.setTextColor(getResources().getColor(noCurrColor));
            }

            // The 60 px side margins space the tabs apart, and the 30 px bottom margin makes the
            // row taller than the text so the underline drawn at the bottom edge sits below the
            // label.
            params.setMargins(60,0,60,30);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(txtSize);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            textView.setText(list.get(i));
            final int finalI = i;
            textView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click on the already selected tab does nothing, including no callback.
                    if (currIndex != finalI)
                    {
                        refresh(finalI);
                        currIndex = finalI;
                        invalidate();

                        // lastIndex equals currIndex here, so scrollToChild takes its second
                        // branch, which then measures the clicked tab itself.
                        lastIndex = finalI;
                        scrollToChild(currIndex, 0);
                        if (clickListener != null)
                        {
                            clickListener.onItemClick(currIndex);
                        }
                    }
                }
            });
            textViews.add(textView);
            linearLayout.addView(textView);
        }

        invalidate();
    }

    /**
     * Gives the label at index i the selected colour and every other label the unselected colour;
     * an index outside the list leaves all labels unselected.
     */
    private void refresh(int i)
    {
        for (int j = 0; j < textViews.size(); j++)
        {
            if (j != i)
            {
                textViews.get(j).setTextColor(getResources().getColor(noCurrColor));
            } else
            {
                textViews.get(j).setTextColor(getResources().getColor(currColor));
            }
        }
    }

    /**
     * Paints the underline as a bar 6 px high along the bottom edge of this view, spanning the
     * current tab's left and right edges within the row.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float height = getHeight();
        View currChildView = linearLayout.getChildAt(currIndex);

        // 若currChildView为空，即currIndex对应的View没有添加到linearLayout中，直接return，不绘制下划线
        if (currChildView == null) {
            return;
        }

        float currItemleft = currChildView.getLeft();
        float currItemRight = currChildView.getRight();

        // Linear blend between the current and next tab edges: with offSet 0.25, current left 100
        // and next left 300, the bar starts at 0.25*300 + 0.75*100 = 150.
        if (offSet > 0)
        {
            View nextChildView = linearLayout.getChildAt(currIndex + 1);
            float nextItemleft = nextChildView.getLeft();
            float nextItemRight = nextChildView.getRight();
            currItemleft = nextItemleft * offSet + (1 - offSet) * currItemleft;
            currItemRight = nextItemRight * offSet + (1 - offSet) * currItemRight;
        }


        // The gradient runs from the bar's left to its right edge, so it stretches with the width
        // of whichever tab is underlined.
        Shader mShader = new LinearGradient(currItemleft, 0, currItemRight, 0, new int[]{0xFF248BFF, 0xFF30C2FF}, null, Shader.TileMode.REPEAT); //一个材质,打造出一个线性梯度沿著一条线。
        paint.setShader(mShader);

        canvas.drawRect(currItemleft, height-6, currItemRight, height, paint);
    }


    /**
     * 滚动使指定位置的Tab左侧留出一个Tab宽度
     */

    private void scrollToChild(int position, int index)
    {
        // The target is the tab's left edge minus its width, so a tab at left 300 and width 120
        // scrolls the strip to 180. When lastIndex is not above position the left edge comes from
        // lastIndex instead, which is the same tab on the click path; a missing child gives a
        // target of 0.
        if (lastIndex > position)
        {
            float offset;

            if(linearLayout.getChildAt(position) == null)
            {
                offset = 0;
            }
            else
            {
                offset = linearLayout.getChildAt(position).getLeft() - linearLayout.getChildAt(position).getWidth();
            }

            //根据position找到这个孩子;此处取距开始一个完整控件宽度
            this.smoothScrollTo((int) offset, 0);

        } else
        {
            float offset;

            if(linearLayout.getChildAt( lastIndex) == null)
            {
                offset = 0;
            }
            else
            {
                offset = linearLayout.getChildAt(lastIndex).getLeft() -  linearLayout.getChildAt(position).getWidth();
            }

            this.smoothScrollTo((int) offset, 0);


        }
    }

    private int getWth()
    {
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;//屏幕宽度
        return widthPixels;
    }

    /**
     * Only stores the resource id without applying it, and the next initTab replaces it with its
     * own argument.
     */
    public void setBackground(int background)
    {
        this.background = background;
    }

    public void setMaxCount(float maxCount)
    {
        this.maxCount = maxCount;
    }

    public void setTxtSize(int txtSize)
    {
        this.txtSize = txtSize;
    }

    public void setOffLineColor(int offLineColor)
    {
        this.offLineColor = offLineColor;
    }

    public void setCurrColor(int currColor)
    {
        this.currColor = currColor;
    }

    public void setNoCurrColor(int noCurrColor)
    {
        this.noCurrColor = noCurrColor;
    }

    /**
     * The listener receives the index of a newly selected tab after colours, underline and scroll
     * are updated; null turns the callback off.
     */
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.clickListener = listener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(int pos);
    }
}
