package com.valbenia.smartpro.scene.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.valbenia.smartpro.R;

/**
 * Shown in place of an empty scene or automation list.
 */
public class AutoEmptyView extends TextView {

    public AutoEmptyView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.scenepage_empty_list);
    }
}
