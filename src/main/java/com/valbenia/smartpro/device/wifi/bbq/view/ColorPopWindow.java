/*
 * A popup that shows eight colour swatches, marks the one matching a given colour string, and
 * passes any swatch click to the caller's listener. The colors, checks and layouts lists line up
 * by index, so swatch i uses colors[i], checks[i] and layouts[i]. The caller can pick one of two
 * background drawables. On API 24 and above, showing it as a drop-down limits its height to the
 * screen space below the anchor.
 */
package com.valbenia.smartpro.device.wifi.bbq.view;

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

public class ColorPopWindow extends PopupWindow {
    private Context context;
    /**
     * Eight resolved colour ints, in the same order as the check and layout views.
     */
    private int[] colors;
    private LinearLayout popLayout;
    private List<RelativeLayout> layouts = new ArrayList<>();
    private List<ImageView> checks = new ArrayList<>();

    public ColorPopWindow(Context context, String color, final View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let the popup take focus and be closed by a
        // touch outside it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_color_pop_window, null);
        this.setContentView(contentView);


        colors = new int[]{context.getResources().getColor(R.color.bbqNumber1), context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3), context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5), context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7), context.getResources().getColor(R.color.bbqNumber8)};
        popLayout = (LinearLayout) contentView.findViewById(R.id.color_pop_layout);
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color1_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color2_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color3_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color4_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color5_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color6_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color7_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color8_check));
        // The first swatch whose hex form equals the color argument gets its check shown; if none
        // matches, no check is made visible here.
        for (int i = 0; i < 8; i++) {
            if (StringUtils.toHexColor(colors[i]).equals(color)) {
                checks.get(i).setVisibility(View.VISIBLE);
                break;
            }
        }
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color1_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color2_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color3_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color4_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color5_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color6_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color7_layout));
        layouts.add((RelativeLayout) contentView.findViewById(R.id.bbq_color8_layout));
        // Each swatch layout's background must be a GradientDrawable, or the cast fails; its fill
        // is set to the matching colour.
        for (int i = 0; i < 8; i++) {
            ((GradientDrawable) layouts.get(i).getBackground()).setColor(colors[i]);
            // The clicked swatch layout is passed on as the view, so the caller tells swatches
            // apart by that view.
            layouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemsOnClick.onClick(view);
                }
            });
        }
    }

    /**
     * Switches popLayout between two background drawables, chosen by the top flag.
     */
    public void setBackgroud(boolean top) {
        if (top) {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_back_bg);
        } else {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_bg);
        }
    }

    //7.0及以上将高度限制为锚点下方的空间
    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Height is screen height minus the anchor's bottom edge in screen coordinates, e.g.
            // 1920 - 1500 = 420 px.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
