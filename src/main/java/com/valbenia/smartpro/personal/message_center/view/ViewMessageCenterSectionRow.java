/*
 * A date section header in the message list that shows an abbreviated month name and a two-digit
 * day. Its check button acts as select-all for the section: a tap flips its own state, tells an
 * optional listener, then posts EventMessageCenterSelectAll on the default EventBus. showCheckBox
 * hides or shows the button together with its title view.
 */
package com.valbenia.smartpro.personal.message_center.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.personal.message_center.event.EventMessageCenterSelectAll;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ViewMessageCenterSectionRow extends RelativeLayout {

    private TextView text_day;
    private TextView text_month;
    private View btn_check;
    /**
     * Mirrors the check icon; changed only through setCheck.
     */
    private boolean checked = false;

    public ViewMessageCenterSectionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.view_message_center_section_row, this, true);

        text_day = view.findViewById(R.id.text_day);
        text_month = view.findViewById(R.id.text_month);
        btn_check = view.findViewById(R.id.btn_check);
        btn_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is flipped before anyone is notified, so the listener and the event both
                // receive the new value.
                setCheck(!checked);
                if (listener != null) {
                    listener.onSectionRowSelectionCheck(checked);
                }
                // The event is posted whether or not a listener is set.
                EventBus.getDefault().post(new EventMessageCenterSelectAll(checked));
            }
        });
    }

    /**
     * 设置日期
     *
     * @param date
     */
    public void setValueWithDate(Date date) {
        // 设置月份
        SimpleDateFormat monthSDF = new SimpleDateFormat("MMM");
        text_month.setText(monthSDF.format(date));

        // 设置日期
        SimpleDateFormat daySDF = new SimpleDateFormat("dd");
        text_day.setText(daySDF.format(date));
    }

    /**
     * 设置选择
     *
     * @param isCheck
     */
    public void setCheck(Boolean isCheck) {
        if (isCheck) {
            btn_check.setBackgroundResource(R.mipmap.message_center_icon_check);
        } else {
            btn_check.setBackgroundResource(R.mipmap.message_center_icon_uncheck);
        }
        // Setting the state in code notifies neither the listener nor the EventBus.
        this.checked = isCheck;
    }

    public void showCheckBox(Boolean show) {
        if (show) {
            btn_check.setVisibility(VISIBLE);
            // The title view is looked up by id on each call instead of being cached in a field.
            this.findViewById(R.id.btn_check_title).setVisibility(VISIBLE);
        } else {
            btn_check.setVisibility(GONE);
            this.findViewById(R.id.btn_check_title).setVisibility(GONE);
        }
    }

    /**
     * Optional callback assigned by the owner; it may stay null because the click handler checks
     * it first.
     */
    public ViewMessageCenterSectionRowClickListener listener;

    public interface ViewMessageCenterSectionRowClickListener {
        void onSectionRowSelectionCheck(boolean checked);
    }

}
