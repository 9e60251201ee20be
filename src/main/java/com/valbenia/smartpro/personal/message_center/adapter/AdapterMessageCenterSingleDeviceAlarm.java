/*
 * Drives a RecyclerView list that mixes date section rows and alarm message rows, each bound to
 * its own custom view. getItemViewType picks a view type from the bean's class, onCreateViewHolder
 * builds the matching view, and onBindViewHolder fills it from the bean at that position. The
 * caller shares the checked-entry map and the public isEditMode flag with the adapter, and binding
 * reads both, so the caller should change them before asking the list to redraw. Each alarm row's
 * detail text ends in a tappable label that hands the message's source id to the listener.
 */
package com.valbenia.smartpro.personal.message_center.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanAlarm;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanMonth;
import com.valbenia.smartpro.personal.message_center.view.ViewMessageCenterItemSingleDeviceAlarm;
import com.valbenia.smartpro.personal.message_center.view.ViewMessageCenterSectionRow;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.util.List;
import java.util.Map;

public class AdapterMessageCenterSingleDeviceAlarm extends RecyclerView.Adapter {

    private static final int TYPE_MONTH = 0;
    private static final int TYPE_ALARM = 1;

    /**
     * Views are built with the application context rather than the parent's, and string lookups
     * during binding use the same context.
     */
    private Context context = SmartApplication.getAppContext();
    private MessageCenterSingleDeviceClickListener listener;

    /**
     * Keyed by MessageBean id and owned by the caller; binding reads it so a recycled row shows
     * the right check state for the entry it now displays.
     */
    public Map<String, MessageCenterBean> mapCheckedMessageCenterBean;

    /**
     * Applied to every alarm row at bind time without animation, so rows scrolled into view match
     * the current mode.
     */
    public boolean isEditMode = false;
    public boolean isSelectAll = false;

    private List<MessageCenterBean> list;

    /**
     * Returns -1 for any other bean type, for which onCreateViewHolder builds no holder.
     */
    public int getItemViewType(int position) {
        if (list.get(position) instanceof MessageCenterBeanMonth) {
            return TYPE_MONTH;
        } else if (list.get(position) instanceof MessageCenterBeanAlarm) {
            return TYPE_ALARM;
        }
        return -1;
    }


    public AdapterMessageCenterSingleDeviceAlarm(List<MessageCenterBean> list, Map<String, MessageCenterBean> mapCheckedMessageCenterBean, MessageCenterSingleDeviceClickListener listener) {
        this.list = list;
        this.listener = listener;
        this.mapCheckedMessageCenterBean = mapCheckedMessageCenterBean;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MONTH) {
            return new ViewHolderMonth(new ViewMessageCenterSectionRow(context, null));
        } else if (viewType == TYPE_ALARM) {
            return new ViewHolderAlarm(new ViewMessageCenterItemSingleDeviceAlarm(context, null));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderMonth) {
            MessageCenterBeanMonth messageCenterBeanMonth = (MessageCenterBeanMonth) list.get(position);
            ViewHolderMonth viewHolderMonth = (ViewHolderMonth) holder;
            viewHolderMonth.messageCenterSectionRow.setValueWithDate(messageCenterBeanMonth.date);
        } else if (holder instanceof ViewHolderAlarm) {
            final MessageCenterBeanAlarm messageCenterBeanAlarm = (MessageCenterBeanAlarm) list.get(position);
            MessageBean messageBean = messageCenterBeanAlarm.messageBean;
            ViewHolderAlarm viewHolderAlarm = (ViewHolderAlarm) holder;
            ViewMessageCenterItemSingleDeviceAlarm viewMessageCenterItem = viewHolderAlarm.viewMessageCenterItem;
            viewMessageCenterItem.setTitleText(messageBean.getMsgTypeContent());
            viewMessageCenterItem.setDetailText(messageBean.getMsgContent());
            // The SDK time is in seconds and setTimeText expects milliseconds, so 1600000000
            // becomes 1600000000000.
            viewMessageCenterItem.setTimeText(messageBean.getTime() * 1000L);

            final String devId = messageBean.getMsgSrcId();

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Appends the localized view label to the message text so that part can become a link.
            String links = messageBean.getMsgContent() + context.getString(R.string.message_center_view);
            ssb.append(links);
            String stringLinks = context.getResources().getString(R.string.message_center_view);
            // lastIndexOf finds the appended label even if the message already contains the same
            // word: for "Open view" plus "view", start is 9, not 5.
            int start = links.lastIndexOf(stringLinks);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // devId is captured per bind, so each row's link reports its own message
                    // source.
                    listener.onItemClickForOpenDevice(devId);
                }
            };
            // Both spans cover exactly [start, start + label length), and EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge outside the link.
            ssb.setSpan(clickableSpan, start, start + stringLinks.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), start, start + stringLinks.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // This overload also sets LinkMovementMethod, without which the ClickableSpan would
            // not receive taps.
            viewMessageCenterItem.setDetailText(ssb);

            // True only when a next entry exists and is another alarm; the last position or a
            // following date row gives false.
            if (position < list.size() - 1 && list.get(position + 1) instanceof MessageCenterBeanAlarm) {
                viewMessageCenterItem.setStatusHasNext(true);
            } else {
                viewMessageCenterItem.setStatusHasNext(false);
            }

            viewMessageCenterItem.enterEditMode(isEditMode, false);

            // Restores the check state from the shared map because the recycled view may still
            // show a previous entry's state.
            if (mapCheckedMessageCenterBean.containsKey(messageBean.getId())) {
                viewMessageCenterItem.setCheck(true);
            } else {
                viewMessageCenterItem.setCheck(false);
            }

            // Reassigned on every bind so the recycled view refers to the entry it currently
            // shows.
            viewMessageCenterItem.messageCenterBean = messageCenterBeanAlarm;

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolderMonth extends RecyclerView.ViewHolder {

        ViewMessageCenterSectionRow messageCenterSectionRow;

        public ViewHolderMonth(@NonNull ViewMessageCenterSectionRow itemView) {
            super(itemView);
            messageCenterSectionRow = itemView;

        }

        /**
         * Forwards to the section row so the caller can toggle its check box without rebinding.
         */
        public void showCheckBox(boolean value) {
            messageCenterSectionRow.showCheckBox(value);
        }

    }

    public class ViewHolderAlarm extends RecyclerView.ViewHolder {

        ViewMessageCenterItemSingleDeviceAlarm viewMessageCenterItem;

        public ViewHolderAlarm(@NonNull ViewMessageCenterItemSingleDeviceAlarm itemView) {
            super(itemView);
            viewMessageCenterItem = itemView;
        }

        /**
         * Lets the caller animate edit mode on visible rows directly, whereas binding always
         * applies it without animation.
         */
        public void enterEditMode(boolean isEdit, boolean isAnimation) {
            viewMessageCenterItem.enterEditMode(isEdit, isAnimation);
        }

        public void setChecked(boolean isChecked) {
            viewMessageCenterItem.setCheck(isChecked);
        }

    }

    /**
     * Receives the source id of the message whose link was tapped.
     */
    public interface MessageCenterSingleDeviceClickListener {
        void onItemClickForOpenDevice(String devId);
    }

}
