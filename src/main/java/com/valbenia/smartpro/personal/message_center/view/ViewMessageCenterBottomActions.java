/*
 * Inflates a bar with cancel and delete buttons and forwards each button's click to a listener
 * assigned through the public field.
 */
package com.valbenia.smartpro.personal.message_center.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;

public class ViewMessageCenterBottomActions extends RelativeLayout {

    /**
     * Left null until the owner assigns it; clicks that arrive before then are ignored.
     */
    public ViewMessageCenterBottomActionsClickListener listener;

    public View btn_cancel;
    public View btn_delete;

    public ViewMessageCenterBottomActions(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_message_center_bottom_actions, this, true);

        // Both ids must exist in the inflated layout, or the setOnClickListener calls below fail.
        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        btn_delete = rootView.findViewById(R.id.btn_delete);

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onBottomActionsClickCancel();
                }
            }
        });

        btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onBottomActionsClickDelete();
                }
            }
        });

    }

    /**
     * One callback per button; neither callback receives any data, so the owner supplies the
     * context for the action.
     */
    public interface ViewMessageCenterBottomActionsClickListener {
        void onBottomActionsClickCancel();
        void onBottomActionsClickDelete();
    }

}
