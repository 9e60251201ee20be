package com.valbenia.smartpro.scene.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The value wheel of the function and weather condition screens.
 */
public class SceneNumberPicker extends NumberPicker {

    public SceneNumberPicker(Context context) {
        super(context);
    }

    public SceneNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
