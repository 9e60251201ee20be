/*
 * A list row for one device-alarm message that shows a title, detail text and time, plus a check
 * button for selecting it. Tapping the button flips the row's selection and posts an EventBus
 * event carrying the bound messageCenterBean and the new state. Callers set the public
 * messageCenterBean when binding, because the event reads whatever the field holds at tap time.
 * enterEditMode slides layout_container sideways and shows or hides the check button together.
 */
package com.valbenia.smartpro.personal.message_center.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;
import com.valbenia.smartpro.personal.message_center.event.EventMessageCenterSingleAlarmItemChecked;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ViewMessageCenterItemSingleDeviceAlarm extends RelativeLayout {

    private TextView view_text_title;
    private TextView view_text_detail;
    private TextView view_text_time;
    private View btn_check;

    /**
     * Bound message data for this row, sent unchanged inside the selection event.
     */
    public MessageCenterBean messageCenterBean;

    /**
     * Content container shifted by translationX when edit mode is entered or left.
     */
    public LinearLayout layout_container;

    /**
     * Divider shown or hidden by setStatusHasNext.
     */
    private View line_has_next;

    /**
     * Tracks the state the check icon shows; only setCheck changes it, so icon and flag stay in
     * step.
     */
    private boolean checked = false;

    public ViewMessageCenterItemSingleDeviceAlarm(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added into this RelativeLayout and
        // the lookups below search this view.
        View view = mInflater.inflate(R.layout.view_message_center_item_single_device_alarm, this, true);

        layout_container = view.findViewById(R.id.layout_container);

        line_has_next = view.findViewById(R.id.line_has_next);

        view_text_title = view.findViewById(R.id.text_title);
        view_text_detail = view.findViewById(R.id.text_detail);
        view_text_time = view.findViewById(R.id.text_time);

        btn_check = view.findViewById(R.id.btn_check);
        btn_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCheck runs first so that checked already holds the new value when the event
                // is built on the next line.
                setCheck(!checked);
                EventBus.getDefault().post(new EventMessageCenterSingleAlarmItemChecked(messageCenterBean, checked));
            }
        });
    }

    /**
     * 设置标题
     *
     * @param text
     */
    public void setTitleText(String text) {
        view_text_title.setText(text);
    }

    /**
     * 设置时间
     *
     * @param text
     */
    public void setTimeText(String text) {
        view_text_time.setText(text);
    }

    /**
     * Formats epoch milliseconds as a 24-hour clock in the default time zone with the date
     * dropped, so two messages on different days at 14:05 both read "14:05".
     */
    public void setTimeText(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date d1 = new Date(time);
        String t1 = format.format(d1);
        view_text_time.setText(t1);
    }

    /**
     * 设置详情
     *
     * @param text
     */
    public void setDetailText(String text) {
        view_text_detail.setText(text);
    }

    /**
     * Sets detail.
     *
     * @param text the text
     */
    public void setDetailText(SpannableStringBuilder text) {
        // LinkMovementMethod is what makes ClickableSpans in the builder react to taps; it stays
        // set for later plain-text calls as well.
        view_text_detail.setMovementMethod(LinkMovementMethod.getInstance());
        view_text_detail.setText(text);
    }

    /**
     * 设置是否有 has next 的符号
     *
     * @param hasNext
     */
    public void setStatusHasNext(Boolean hasNext) {
        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        if (hasNext) {
            line_has_next.setVisibility(View.VISIBLE);
        } else {
            line_has_next.setVisibility(View.GONE);
        }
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
        // No event is posted from here, so selection changed in code (for example by select-all)
        // does not notify listeners.
        this.checked = isCheck;
    }

    public void showCheckBox(Boolean show) {
        if (show) {
            btn_check.setVisibility(VISIBLE);
        } else {
            btn_check.setVisibility(GONE);
        }
    }

    /**
     * 进入编辑模式
     *
     * @param isCheck
     * @param animated
     */
    public void enterEditMode(boolean isCheck, boolean animated) {
        // isCheck means entering edit mode, not the selection state; translationX is absolute, so
        // repeated calls with true do not shift further, and 0 returns the container to rest.
        if (isCheck) {
            // 进入编辑模式
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout_container, "translationX", CommonUtils.dip2px(getContext(), -40f));
            if (animated) {
                objectAnimator.setDuration(200);
            } else {
                // A zero duration lets the same animator jump straight to the end position when no
                // animation is wanted.
                objectAnimator.setDuration(0);
            }
            objectAnimator.start();
        } else {
            // 退出编辑模式
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout_container, "translationX", CommonUtils.dip2px(getContext(), 0));
            if (animated) {
                objectAnimator.setDuration(200);
            } else {
                objectAnimator.setDuration(0);
            }
            objectAnimator.start();
        }
        // Check-button visibility changes at once and does not wait for the slide to finish.
        showCheckBox(isCheck);
    }

}
