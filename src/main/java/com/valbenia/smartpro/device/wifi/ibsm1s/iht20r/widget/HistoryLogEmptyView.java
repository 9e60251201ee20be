/*
 * Custom RelativeLayout that inflates the history log's empty-list layout into itself, so it works
 * the same whether it is built from code or from XML.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;

public class HistoryLogEmptyView extends RelativeLayout{

    public HistoryLogEmptyView(Context context)
    {
        super(context);
        init(context);
    }

    public HistoryLogEmptyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.item_history_log_empty_list, this);
    }

}
