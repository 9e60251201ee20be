/*
 * Spaces RecyclerView items with the same gap on the left, right and bottom of each item, and adds
 * a top gap to the item at adapter position 0 only.
 */
package com.valbenia.smartpro.device.wifi.smoker.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public CardItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        outRect.left = space;
        outRect.right = space;

        // Only the first item gets a top gap. Every item already has a bottom gap, so a top gap on
        // each item would double the space between neighbouring cards.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
