/*
 * One header tab: a title plus an alarm indicator, with selection shown through title color and
 * weight.
 */
package com.valbenia.smartpro.personal.message_center.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;

public class ViewMessageCenterHeaderTabItem extends RelativeLayout {

    private TextView textViewTitle;
    private View viewAlarm;

    public ViewMessageCenterHeaderTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_message_center_header_tab_item, this, true);

        textViewTitle = rootView.findViewById(R.id.title);
        viewAlarm = rootView.findViewById(R.id.icon_alarm);
        // The indicator is visible by default; ViewMessageCenterHeaderTab hides it right after
        // inflating.
        setAlarmShow(true);

    }

    public void setTitle(String title) {
        textViewTitle.setText(title);
    }

    public void setAlarmShow(Boolean isShow) {
        if (isShow) {
            viewAlarm.setVisibility(VISIBLE);
        } else {
            // GONE also removes the indicator's space from the layout.
            viewAlarm.setVisibility(GONE);
        }
    }

    public void setItemSelected(Boolean isSelected) {
        if (isSelected) {
            textViewTitle.setTextColor(getResources().getColor(R.color.normalBlack));
            textViewTitle.setTypeface(textViewTitle.getTypeface(), Typeface.BOLD);
        } else {
            textViewTitle.setTextColor(getResources().getColor(R.color.normalGrayText));
            // A non-bold typeface is created first because passing the current bold typeface with
            // NORMAL would leave the text bold.
            textViewTitle.setTypeface(Typeface.create(textViewTitle.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
    }

}
