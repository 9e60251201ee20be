/*
 * Tab strip bound to a ViewPager. The view wraps a single horizontal LinearLayout; initTab refills
 * it with one TextView per title, making each tap turn the pager and each page change call select.
 * select restyles every tab and scrolls the chosen one toward the centre. The titles should line
 * up one to one with the pager's pages, since a tab's index is passed straight to setCurrentItem.
 */
package com.valbenia.smartpro.scene.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * A sliding strip of tab titles over a ViewPager: tapping a title turns the page, turning the page
 * marks its title (bold, in the given colour) and scrolls it into view.
 */
public class SlideTabView extends HorizontalScrollView {
    /**
     * HorizontalScrollView accepts only one direct child, so every tab lives inside this strip.
     */
    private final LinearLayout strip;
    /**
     * Resolved from a colour resource in initTab, so select must not run before initTab.
     */
    private int selectedColor;

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the strip grow wider than the view, which is what makes it
        // scroll.
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void initTab(List<String> titles, final ViewPager viewPager, int selectedColorRes) {
        selectedColor = ContextCompat.getColor(getContext(), selectedColorRes);
        strip.removeAllViews();
        // Tab padding is 12 dp converted to pixels; at density 3 that is 36 px on the sides and 18
        // px on top and bottom.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            // Copied into a final local so each listener keeps its own index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            strip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected fires only on later changes, so the current page is marked here once.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            // A position outside the tab range marks no tab and scrolls nowhere.
            boolean selected = i == position;
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                tab.setTextColor(selectedColor);
                // Centres the tab, clamped at 0: with the tab's left edge at 500, a tab width of
                // 100 and a view width of 400, it scrolls to 500 − 150 = 350.
                smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
            } else {
                // Unselected tabs get a fixed opaque grey rather than a themed colour.
                tab.setTextColor(0xFF888888);
            }
        }
    }
}
