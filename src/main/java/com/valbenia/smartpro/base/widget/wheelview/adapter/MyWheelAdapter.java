/*
 * Supplies the wheel with a list of labels. Count, item and index lookups all read the list passed
 * in, which is kept as given rather than copied.
 */
package com.valbenia.smartpro.base.widget.wheelview.adapter;

import java.util.List;

/**
 * Wheel items from a list of labels, e.g. "00" to "59".
 */
public class MyWheelAdapter implements WheelAdapter<String> {
    private final List<String> items;

    public MyWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int i) {
        return items.get(i);
    }

    @Override
    public int indexOf(String s) {
        return items.indexOf(s);
    }
}
