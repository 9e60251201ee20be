/*
 * Shows a small wrap-content menu whose reset item closes the popup and then passes the click on
 * to the caller's listener. The content is measured once in the constructor, and showUp uses that
 * size to place the popup over its anchor. Touches outside the popup dismiss it.
 */
package com.valbenia.smartpro.device.wifi.sousVide.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;

public class SoviderMorePopWindow extends PopupWindow {

    private View parentView;
    /**
     * Measured size of the content, taken only once, so showUp does not pick up later layout
     * changes.
     */
    private int popupWidth;
    private int popupHeight;
    private Context context;

    public SoviderMorePopWindow(Context mContext,
                                View.OnClickListener itemsOnClick) {
        super(mContext);
        context = mContext;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        parentView = LayoutInflater.from(mContext).inflate(R.layout.layout_more_pop_window, null);
        this.setContentView(parentView);

        // Measuring with 0 specs lets the content take its natural size before the window has been
        // shown or laid out.
        parentView.measure(0, 0);
        popupHeight = parentView.getMeasuredHeight();
        popupWidth = parentView.getMeasuredWidth();

        TextView tvReset = parentView.findViewById(R.id.tv_more_reset);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so the listener sees it already
                // closed.
                dismiss();
                itemsOnClick.onClick(v);
            }
        });

    }


    // Shows the popup centred horizontally above the anchor view
    public void showUp(View parent) {

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // x centres the popup on the anchor: an anchor at x 100 that is 200 wide, with a 120-wide
        // popup, gives 100 + 100 - 60 = 140. y places the popup's bottom on the anchor's top and
        // then moves it 20 dp down, so it overlaps the anchor.
        this.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] + parent.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight + CommonUtils.dp2px(context, 20.0F));
    }
}
