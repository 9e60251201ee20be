// Stand-in for the RangeSeekBar library's listener (com.jaygoo.widget), which no registry serves:
// told of each move of a thumb by the user, and of the start and end of each drag.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
