/*
 * Popup that shows eight colour swatches, marks the one whose hex form matches a given colour
 * string, and passes every swatch tap to the caller's listener. The colours, check icons and
 * swatch layouts are parallel collections indexed 0 to 7, so entry i of each describes the same
 * swatch. setBackgroud switches the popup's frame drawable. showAsDropDown caps the height on
 * Android 7.0 and later.
 */
package com.valbenia.smartpro.wifi.bbq.view;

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
import com.valbenia.smartpro.base.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorPopWindow extends PopupWindow {
    private Context context;
    private List<RelativeLayout> layouts = new ArrayList<>();
    private List<ImageView> checks = new ArrayList<ImageView>();
    private LinearLayout popLayout;
    private int[] colors;

    public ColorPopWindow(final Context context, String color, View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;
        //设置弹窗的宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹窗的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹窗是否可以获取焦点
        this.setFocusable(true);
        //设置弹窗外部可触摸,弹窗本身可触摸
        this.setOutsideTouchable(true);
        this.setTouchable(true);


        //绑定布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_color_pop_window, null);
        this.setContentView(contentView);

        // Swatch colours in display order. Their hex form from StringUtils.toHexColor is compared
        // with the color argument.
        colors = new int[]{
                context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),
                context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),
                context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7),
                context.getResources().getColor(R.color.bbqNumber8)};
        popLayout = (LinearLayout) contentView.findViewById(R.id.color_pop_layout);
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color1_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color2_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color3_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color4_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color5_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color6_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color7_check));
        checks.add((ImageView) contentView.findViewById(R.id.iv_bbq_color8_check));


        // Only the first swatch whose hex form equals color has its check made visible. If none
        // matches, no check is touched here.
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
        // Each swatch background must be a GradientDrawable, otherwise the cast throws; it is
        // recoloured in place. A tap passes the swatch layout itself to itemsOnClick, so the
        // caller tells swatches apart by view.
        for (int i = 0; i < 8; i++) {
            ((GradientDrawable) layouts.get(i).getBackground()).setColor(colors[i]);
            layouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemsOnClick.onClick(v);
                }
            });
        }
    }

    /**
     * true selects icon_probe_color_back_bg and false selects icon_probe_color_bg.
     */
    public void setBackgroud(boolean flag) {
        if (flag) {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_back_bg);
        } else {
            popLayout.setBackgroundResource(R.drawable.icon_probe_color_bg);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        //7.0及以上把弹窗高度设为锚点下方剩余的屏幕高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Display height minus the bottom of the anchor's global visible rect. For example,
            // 1920 - 600 gives a 1320-pixel popup that fills the space below the anchor.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
