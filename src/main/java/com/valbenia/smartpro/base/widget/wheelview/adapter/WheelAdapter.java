/*
 * Contract for a wheel's data: item count, lookup, reverse index.
 */
package com.valbenia.smartpro.base.widget.wheelview.adapter;

public interface WheelAdapter<T>{
    int    getItemsCount(); // 返回数据数量
    T      getItem(int i);  // 返回数据
    int    indexOf(T t);    // 返回T在列表中的位置
}
