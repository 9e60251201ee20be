/*
 * An EditText that clears its hint while it has focus and puts the saved hint back when focus
 * leaves, so the placeholder vanishes once the field is focused.
 */
package com.valbenia.smartpro.personal.personal_info.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class TimeZoneSearchEditText extends EditText {
    private String hint;

    public TimeZoneSearchEditText(Context context) {
        super(context);
        init();
    }
    public TimeZoneSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 获取提示文字
     */
    private void init() {
        // Captured once at construction, so a hint must already be set then, for example from
        // layout attributes; a later setHint value is replaced by this one on the next focus loss.
        hint = getHint().toString();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        if(focused){
            setHint("");
        }else{
            setHint(hint);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

    }
}
