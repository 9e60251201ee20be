/*
 * Callback that receives the index of a selected wheel item.
 */
package com.valbenia.smartpro.base.widget.wheelview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
