/*
 * Callbacks that a pull-to-load footer implements to follow the drag state and to hand over its
 * view.
 */
package com.valbenia.smartpro.base.widget.pulltorefresh.view;

import android.view.View;

public interface FooterView {

    public void normal();

    public void progress(float scroll, float footerHeight);

    public void loading();

    public void begin();

    public void finishing(float scroll, float footerHeight);

    public View getView();

}
