/*
 * Pops up a palette of eight probe colours and reports the tapped swatch to a click listener
 * supplied by the caller. The colour array, the check-mark views and the swatch layouts are three
 * parallel lists indexed 0 to 7, so adding a colour means extending all three together. The
 * constructor marks the swatch whose colour matches the given hex string, and setBackgroud picks
 * the arrow direction of the frame. On Android N and later, showAsDropDown sizes the window to the
 * space below the anchor.
 */
package com.valbenia.smartpro.device.ble.bbq.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义PopupWindow
 */

public class ColorPopWindow extends PopupWindow {

    private Context context;
    private int[] colors;
    private List<RelativeLayout> layouts = new ArrayList<>();
    private List<ImageView> checks = new ArrayList<>();
    private LinearLayout popLayout;

    public ColorPopWindow(final Context context,String hexColor,View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        //设置PopupWindow的宽高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可点击
        setFocusable(true);
        // Being focusable as well as outside-touchable lets a tap outside the window dismiss it.
        setOutsideTouchable(true);
        setTouchable(true);

        //设置PopupWindow的View
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.layout_color_pop_window, null);
        setContentView(view);
        //颜色数组
        colors = new int[] {
                context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),
                context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),
                context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7),
                context.getResources().getColor(R.color.bbqNumber8)};

        popLayout = view.findViewById( R.id.color_pop_layout );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color1_check ) );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color2_check ) );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color3_check ) );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color4_check ) );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color5_check ) );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color6_check ) );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color7_check ) );
        checks.add( (ImageView) view.findViewById( R.id.iv_bbq_color8_check ) );
        for (int i = 0;i < 8;i++){
            // Only the first colour whose StringUtils.toHexColor text equals hexColor gets a check
            // mark. If none matches, no swatch is marked.
            if (StringUtils.toHexColor( colors[i] ).equals( hexColor )){
                checks.get( i ).setVisibility( View.VISIBLE );
                break;
            }
        }
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color1_layout ) );
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color2_layout ) );
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color3_layout ) );
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color4_layout ) );
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color5_layout ) );
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color6_layout ) );
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color7_layout ) );
        layouts.add( (RelativeLayout) view.findViewById( R.id.bbq_color8_layout ) );
        for (int i = 0;i < 8;i++){
            ((GradientDrawable)layouts.get( i ).getBackground()).setColor( colors[i] );
            layouts.get( i ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked swatch view is passed on, so the listener tells the colours
                    // apart by view id.
                    itemsOnClick.onClick(v);
                }
            } );
        }
    }

    public void setBackgroud(boolean triangleIsBottom)
    {
        // true picks the frame drawable for an arrow at the bottom; false picks the other one.
        if (triangleIsBottom) {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_back_bg);
        } else {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_bg);
        }
    }

    @Override
    public void showAsDropDown(View anchor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // The height becomes the screen height minus the anchor's visible bottom edge. On a
            // 1920-pixel screen with the anchor ending at 1500, the window is 420 pixels tall.
            // Below N, the WRAP_CONTENT height is kept.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }

        super.showAsDropDown(anchor);
    }
}
