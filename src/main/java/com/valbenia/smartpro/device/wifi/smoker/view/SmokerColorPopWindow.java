/*
 * Pops up a palette of eight swatches, each a layout whose GradientDrawable background is tinted
 * with one color resource. The swatch whose hex string equals the color passed in gets a check
 * mark. A click on a swatch is forwarded to the caller's listener with the clicked layout as the
 * view, so the caller tells colors apart by view id. colors, checks and layouts share positions:
 * entry k of each belongs to the same swatch.
 */
package com.valbenia.smartpro.device.wifi.smoker.view;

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

public class SmokerColorPopWindow extends PopupWindow {

    private int[] colors;
    private List<RelativeLayout> layouts = new ArrayList<>();
    private List<ImageView> checks = new ArrayList<>();
    private LinearLayout popLayout;
    private Context context;

    /**
     * color is compared with StringUtils.toHexColor of each palette entry, so it must be in that
     * same format to get a check mark.
     */
    public SmokerColorPopWindow(final Context mContext, String color, final View.OnClickListener itemsOnClick) {
        super(mContext);
        this.context = mContext;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        this.setOutsideTouchable(true);
        setTouchable(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_color_pop_window, null);
        setContentView(view);

        colors = new int[]{mContext.getResources().getColor(R.color.smokerColor)
                ,mContext.getResources().getColor(R.color.bbqNumber1)
                ,mContext.getResources().getColor(R.color.bbqNumber2)
                ,mContext.getResources().getColor(R.color.bbqNumber3)
                ,mContext.getResources().getColor(R.color.bbqNumber4)
                ,mContext.getResources().getColor(R.color.bbqNumber5)
                ,mContext.getResources().getColor(R.color.bbqNumber6)
                ,mContext.getResources().getColor(R.color.bbqNumber7)};

        popLayout = view.findViewById(R.id.color_pop_layout);

        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color1_check));
        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color2_check));
        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color3_check));
        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color4_check));
        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color5_check));
        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color6_check));
        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color7_check));
        checks.add((ImageView) view.findViewById(R.id.iv_bbq_color8_check));

        // Only the first matching swatch shows its check. If none matches, no check is visible.
        for (int k = 0; k < colors.length; k++) {
            if (StringUtils.toHexColor(colors[k]).equals(color)) {
                checks.get(k).setVisibility(View.VISIBLE);
                break;
            }
        }
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color1_layout));
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color2_layout));
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color3_layout));
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color4_layout));
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color5_layout));
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color6_layout));
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color7_layout));
        layouts.add((RelativeLayout) view.findViewById(R.id.bbq_color8_layout));

        for (int j = 0; j < layouts.size(); j++) {
            // Each swatch background must be a GradientDrawable, or this cast throws
            // ClassCastException. Its fill becomes colors[j], so the layouts and colors must stay
            // in the same order and count.
            GradientDrawable b = (GradientDrawable) layouts.get(j).getBackground();
            b.setColor(colors[j]);
            layouts.get(j).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemsOnClick.onClick(view);
                }
            });
        }
    }

    /**
     * The flag picks one of two background drawables for the popup body.
     */
    public void setBackgroud(boolean isBackColor) {
        if (isBackColor) {
            this.popLayout.setBackgroundResource(R.drawable.icon_probe_color_back_bg);
        } else {
            this.popLayout.setBackgroundResource(R.drawable.icon_probe_color_bg);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 on, the height is set to the space between the anchor's bottom edge and the
        // screen bottom. On a 1920 px tall display with the anchor ending at 600 px, the popup is
        // 1320 px tall. Earlier versions keep WRAP_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }

        super.showAsDropDown(anchor);
    }
}
