package com.valbenia.smartpro.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valbenia.smartpro.R;

/**
 * A spinner shown while a request runs, with an optional line of text below it such as the
 * progress of a history download ("40%"). Tapping outside does not close it.
 */
public class LoadingDialog extends Dialog {
    private TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        textView = findViewById(R.id.loading_dialog_text);
    }

    public void setDialogText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }
}
