/*
 * Adds space around RecyclerView items: left, right and bottom on each item, and top only on
 * adapter position 0, so neighbouring items end up one space apart rather than two.
 */
package com.valbenia.smartpro.wifi.smoker.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardItemDecoration extends RecyclerView.ItemDecoration {
    private int space = 0;

    public CardItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 底部，左边，右边
        outRect.bottom = space;
        outRect.left = space;
        outRect.right = space;

        // 顶部这个，只有第一个 Item 需要
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
