/*
 * Callback that receives the position of a clicked item and the view that was clicked.
 */
package com.valbenia.smartpro.device.wifi.smoker.listener;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(int position,View controlView);

}
