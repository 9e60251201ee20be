/*
 * Callbacks that a pull-to-refresh header implements to follow the drag state and to hand over its
 * view.
 */
package com.valbenia.smartpro.base.widget.pulltorefresh.view;

import android.view.View;

public interface HeadView {

    public void normal();

    public void progress(float scroll, float headHeight);

    public void loading();

    public void begin();

    public void finishing(float scroll, float headHeight);

    public View getView();

}
