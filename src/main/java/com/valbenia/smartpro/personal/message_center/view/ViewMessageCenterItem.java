/*
 * A reusable message row with setters for title, detail, time and image, switches to hide each
 * part, and an edit mode that slides the content over and shows a check button. Tapping the check
 * button flips the local state, tells the optional listener, and posts
 * EventMessageCenterItemChecked with the current messageCenterBean. setCheck by itself only
 * updates the icon and the field, so a binder can restore a row's state without firing the
 * listener or an event.
 */
package com.valbenia.smartpro.personal.message_center.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;
import com.valbenia.smartpro.personal.message_center.event.EventMessageCenterItemChecked;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ViewMessageCenterItem extends RelativeLayout {

    /**
     * Set by whoever binds the row; a check tap posts whatever entry is held here, or null if none
     * was assigned.
     */
    public MessageCenterBean messageCenterBean;

    /**
     * This container is what enterEditMode moves sideways.
     */
    public RelativeLayout layout_container;
    private View layout_background;
    private RelativeLayout layout_image;
    private View view_icon_alarm;
    private ImageView view_image;
    private TextView view_text_title;
    private TextView view_text_detail;
    private TextView view_text_time;

    private View btn_check;

    /**
     * Mirrors the check icon; only setCheck changes it.
     */
    private boolean checked = false;

    public ViewMessageCenterItemClickListener listener;

    public ViewMessageCenterItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_message_center_item, this, true);

        layout_container = rootView.findViewById(R.id.layout_container);
        layout_background = rootView.findViewById(R.id.layout_background);
        layout_image = rootView.findViewById(R.id.layout_image);
        view_icon_alarm = rootView.findViewById(R.id.icon_alarm);
        view_image = rootView.findViewById(R.id.image);
        view_text_title = rootView.findViewById(R.id.text_title);
        view_text_detail = rootView.findViewById(R.id.text_detail);
        view_text_time = rootView.findViewById(R.id.text_time);

        // The second call replaces the first, so a new item starts with the alarm background until
        // changeBackgroudForNormal is called.
        changeBackgroudForNormal();
        changeBackgroudForAlarm();

        btn_check = rootView.findViewById(R.id.btn_check);
        btn_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, so the listener and the event both receive the new value.
                setCheck(!checked);
                if (listener != null) {
                    listener.onSectionRowSelectionCheck(checked);
                }

                // Posted even when no listener is set.
                EventBus.getDefault().post(new EventMessageCenterItemChecked(messageCenterBean, checked));

            }
        });

    }

    /////////////////////////////////////////////////
    // bussiness
    /////////////////////////////////////////////////

    public void setTitleText(String value) {
        view_text_title.setText(value);
    }

    public void setTimeText(String value) {
        view_text_time.setText(value);
    }

    /**
     * Takes milliseconds and shows only 24-hour hours and minutes in the default time zone, so the
     * date is not shown here.
     */
    public void setTimeText(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        view_text_time.setText(sdf.format(date));
    }

    public void setDetailText(String value) {
        view_text_detail.setText(value);
    }

    /**
     * LinkMovementMethod lets ClickableSpans receive taps; it stays set for later calls to the
     * String overload.
     */
    public void setDetailText(SpannableStringBuilder stringBuilder) {
        view_text_detail.setMovementMethod(LinkMovementMethod.getInstance());
        view_text_detail.setText(stringBuilder);
    }

    /**
     * Glide loads the image asynchronously, center-cropped, tied to this view's context.
     */
    public void setImageWithURL(String url) {
        Glide.with(getContext()).load(url).centerCrop().into(view_image);
    }

    /**
     * GONE collapses the icon's space; the other hidden* methods work the same way.
     */
    public void hiddenAlarm(Boolean isHidden) {
        if (isHidden) {
            view_icon_alarm.setVisibility(GONE);
        } else {
            view_icon_alarm.setVisibility(VISIBLE);
        }
    }

    public void hiddenImage(Boolean isHidden) {
        if (isHidden) {
            layout_image.setVisibility(GONE);
        } else {
            layout_image.setVisibility(VISIBLE);
        }
    }

    public void hiddenTitle(Boolean isHidden) {
        if (isHidden) {
            view_text_title.setVisibility(GONE);
        } else {
            view_text_title.setVisibility(VISIBLE);
        }
    }

    public void hiddenDetail(Boolean isHidden) {
        if (isHidden) {
            view_text_detail.setVisibility(GONE);
        } else {
            view_text_detail.setVisibility(VISIBLE);
        }
    }

    public void hiddenTime(Boolean isHidden) {
        if (isHidden) {
            view_text_time.setVisibility(GONE);
        } else {
            view_text_time.setVisibility(VISIBLE);
        }
    }

    public void changeBackgroudForNormal() {
        layout_background.setBackgroundResource(R.mipmap.message_center_item_background_normal);
    }

    public void changeBackgroudForAlarm() {
        layout_background.setBackgroundResource(R.mipmap.message_center_item_background_alarm);
    }

    /**
     * Changes only the icon and the stored flag and fires nothing, which makes it suitable for
     * restoring state on bind.
     */
    public void setCheck(Boolean checked) {

        if (checked) {
            btn_check.setBackgroundResource(R.mipmap.message_center_icon_check);
        } else {
            btn_check.setBackgroundResource(R.mipmap.message_center_icon_uncheck);
        }

        this.checked = checked;
    }

    public void showCheckBox(Boolean isShow) {
        if (isShow) {
            btn_check.setVisibility(VISIBLE);
        } else {
            btn_check.setVisibility(GONE);
        }
    }

    /**
     * Edit mode shifts the container 40dp left, and leaving it returns the container to 0. The
     * move takes 200 ms when animated and is instant with duration 0. The check box is shown or
     * hidden at once, without waiting for the animation.
     */
    public void enterEditMode(boolean isEdit, boolean isAnimation) {

        if (isEdit) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(layout_container, "translationX", CommonUtils.dip2px(getContext(), -40));
            if (isAnimation) {
                animator.setDuration(200);
            } else {
                animator.setDuration(0);
            }
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(layout_container, "translationX", CommonUtils.dip2px(getContext(), 0));
            if (isAnimation) {
                animator.setDuration(200);
            } else {
                animator.setDuration(0);
            }
            animator.start();
        }

        showCheckBox(isEdit);
    }

    /**
     * Called with the new state after each check-button tap.
     */
    public interface ViewMessageCenterItemClickListener {
        void onSectionRowSelectionCheck(boolean checked);
    }

}
