/*
 * A RelativeLayout that fills itself with the empty-list layout when constructed. It serves as the
 * placeholder a ListView shows when it has no rows, and both the code and XML constructors inflate
 * it.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;

public class ShareEmptyView extends RelativeLayout {

    public ShareEmptyView(Context context) {
        super(context);
        init(context);
    }

    public ShareEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_share_empty_list, this);
    }


}
