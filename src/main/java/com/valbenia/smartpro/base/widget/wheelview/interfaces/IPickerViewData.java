/*
 * Items implement this to supply the text a wheel shows.
 */
package com.valbenia.smartpro.base.widget.wheelview.interfaces;

public interface IPickerViewData {
    String getPickerViewText();//wheelview 要展示出来的东西
}
