/*
 * Turns a mixed list of message-center beans into four kinds of RecyclerView rows, picked by each
 * bean's subclass: month section headers, plus alarm, home and bulletin items that share
 * ViewMessageCenterItem. The owner supplies the list, the checked-id map and a click listener, and
 * sets the public isEditMode and isSelectAll flags, which every bind reads so recycled rows show
 * the current state. Headers show a checkbox only at position 0, and item rows take their checked
 * state from the map. Taps on alarm rows and on the trailing link of home rows reach the listener
 * with the message's source id.
 */
package com.valbenia.smartpro.personal.message_center.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanBulletin;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanHome;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanMonth;
import com.valbenia.smartpro.personal.message_center.view.ViewMessageCenterItem;
import com.valbenia.smartpro.personal.message_center.view.ViewMessageCenterSectionRow;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.util.List;
import java.util.Map;

public class AdapterMessageCenter extends RecyclerView.Adapter {


    private static final String TAG = "AdapterMessageCenter";

    /**
     * Both flags are read only at bind time, so after changing either one the owner must rebind
     * rows, for example with notifyDataSetChanged, before they show the change.
     */
    public boolean isEditMode = false;
    public boolean isSelectAll = false;

    /**
     * getItemViewType maps bean classes onto these four constants and onCreateViewHolder maps them
     * back to holder classes.
     */
    private static final int TYPE_MONTH = 0;
    private static final int TYPE_ALARM = 1;
    private static final int TYPE_HOME = 2;
    private static final int TYPE_BULLETIN = 3;

    private List<MessageCenterBean> list;
    private MessageCenterClickListener listener;

    /**
     * Application context used to build every row view and to read the link label for home rows.
     */
    private Context context = SmartApplication.getAppContext();


    /**
     * Keyed by message id and only read here, to decide each item row's checked state when it is
     * bound.
     */
    public Map<String, MessageCenterBean> mapCheckedMessageCenterBean;


    public AdapterMessageCenter(List<MessageCenterBean> list, Map<String, MessageCenterBean> mapCheckedMessageCenterBean,
                                MessageCenterClickListener listener) {
        this.list = list;
        this.mapCheckedMessageCenterBean = mapCheckedMessageCenterBean;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // The checks run in this order and the first matching subclass wins; any other bean type
        // yields -1, which matches none of the branches in onCreateViewHolder.
        if (list.get(position) instanceof MessageCenterBeanMonth) {
            return TYPE_MONTH;
        }

        if (list.get(position) instanceof MessageCenterBeanAlarm) {
            return TYPE_ALARM;
        }

        if (list.get(position) instanceof MessageCenterBeanHome) {
            return TYPE_HOME;
        }

        if (list.get(position) instanceof MessageCenterBeanBulletin) {
            return TYPE_BULLETIN;
        }

        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_MONTH) {
            // Row views are built in code with no attribute set instead of being inflated from a
            // layout.
            ViewMessageCenterSectionRow messageCenterSectionRow = new ViewMessageCenterSectionRow(context, null);
            return new ViewHolderMonth(messageCenterSectionRow);
        }

        if (viewType == TYPE_ALARM) {
            // Alarm, home and bulletin rows use this same item view class and differ only in how
            // their holders set it up and how each is bound.
            ViewMessageCenterItem viewMessageCenterItem = new ViewMessageCenterItem(context, null);
            return new ViewHolderAlarm(viewMessageCenterItem);
        }

        if (viewType == TYPE_HOME) {
            ViewMessageCenterItem viewMessageCenterItem = new ViewMessageCenterItem(context, null);
            return new ViewHolderHome(viewMessageCenterItem);
        }

        if (viewType == TYPE_BULLETIN) {
            ViewMessageCenterItem viewMessageCenterItem = new ViewMessageCenterItem(context, null);
            return new ViewHolderBulletin(viewMessageCenterItem);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderMonth) {
            MessageCenterBeanMonth messageCenterBeanMonth = (MessageCenterBeanMonth) list.get(position);
            ViewHolderMonth viewHolderMonth = (ViewHolderMonth) holder;
            ViewMessageCenterSectionRow messageCenterSectionRow = viewHolderMonth.messageCenterSectionRow;
            messageCenterSectionRow.setValueWithDate(messageCenterBeanMonth.date);
            // Both branches set the checkbox explicitly because a recycled header would otherwise
            // keep the state of the row it showed before; only position 0 shows one, and only in
            // edit mode.
            if (position == 0 && isEditMode) {
                messageCenterSectionRow.showCheckBox(true);
            } else {
                messageCenterSectionRow.showCheckBox(false);
            }

            // Position 0 is checked only while isSelectAll is set; every other header is forced
            // unchecked.
            if (position == 0 && isSelectAll) {
                messageCenterSectionRow.setCheck(true);
            } else {
                messageCenterSectionRow.setCheck(false);
            }
        } else if (holder instanceof ViewHolderAlarm) {
            MessageCenterBeanAlarm messageCenterBeanAlarm = (MessageCenterBeanAlarm) list.get(position);
            MessageBean messageBean = messageCenterBeanAlarm.messageBean;
            ViewHolderAlarm viewHolderAlarm = (ViewHolderAlarm) holder;
            ViewMessageCenterItem viewMessageCenterItem = viewHolderAlarm.viewMessageCenterItem;
            viewMessageCenterItem.setImageWithURL(messageBean.getIcon());
            viewMessageCenterItem.setTitleText(messageBean.getMsgTypeContent());
            viewMessageCenterItem.setDetailText(messageBean.getMsgContent());
            // Message time is in seconds and the view takes milliseconds. The cast to long comes
            // before the multiply, so the product is computed in 64 bits: 1,600,000,000 s becomes
            // 1,600,000,000,000 ms, far past the int maximum of 2,147,483,647.
            viewMessageCenterItem.setTimeText(((long) messageBean.getTime()) * 1000);
            if (messageBean.isHasNotRead()) {
                //未读
                viewMessageCenterItem.hiddenAlarm(false);
            } else {
                // Setting the indicator in both branches keeps a recycled row from showing the
                // read state of the message it held before.
                viewMessageCenterItem.hiddenAlarm(true);
            }

            // Final so the listener below can capture it; the listener is replaced on every bind,
            // so a recycled row always reports the message it currently shows.
            final String devId = messageBean.getMsgSrcId();

            viewMessageCenterItem.layout_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClickAlarmMessage(devId);
                }
            });

            // Animation is off because binding only restores the current mode.
            viewMessageCenterItem.enterEditMode(isEditMode, false);
            // Looking the message id up in the shared map keeps a checked row checked after it
            // scrolls away and is bound again.
            if (mapCheckedMessageCenterBean.containsKey(messageBean.getId())) {
                viewMessageCenterItem.setCheck(true);
            } else {
                viewMessageCenterItem.setCheck(false);
            }
            viewMessageCenterItem.messageCenterBean = messageCenterBeanAlarm;
        } else if (holder instanceof ViewHolderHome) {
            MessageCenterBeanHome messageCenterBeanHome = (MessageCenterBeanHome) list.get(position);
            MessageBean messageBean = messageCenterBeanHome.messageBean;
            ViewHolderHome viewHolderHome = (ViewHolderHome) holder;
            ViewMessageCenterItem viewMessageCenterItem = viewHolderHome.viewMessageCenterItem;
            viewMessageCenterItem.setImageWithURL(messageBean.getIcon());
            viewMessageCenterItem.setTitleText(messageBean.getMsgTypeContent());
            viewMessageCenterItem.setDetailText(messageBean.getMsgContent());
            viewMessageCenterItem.setTimeText(((long) messageBean.getTime()) * 1000);

            final String devId = messageBean.getMsgSrcId();

            // Replaces the plain detail text set above with the message content followed by the
            // link label.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String value = messageBean.getMsgContent() + context.getString(R.string.message_center_view);

            stringBuilder.append(value);

            String stringClickable = context.getResources().getString(R.string.message_center_view);

            // lastIndexOf finds the label appended at the end even if the message content contains
            // the same words. For content "Joined home" (11 chars) and a label "View" (4 chars),
            // value has 15 chars, index is 11 and both spans cover 11 to 15.
            int index = value.lastIndexOf(stringClickable);


            // Tapping the label reports the message's source id through onItemClickHomeMessage;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    listener.onItemClickHomeMessage(devId);
                }
            }, index, index + stringClickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Colours only the label range, in fixed pure blue, so the link stands apart from the
            // message text.
            stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), index, index + stringClickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewMessageCenterItem.setDetailText(stringBuilder);
            viewMessageCenterItem.messageCenterBean = messageCenterBeanHome;

            viewMessageCenterItem.enterEditMode(isEditMode, false);

            if (mapCheckedMessageCenterBean.containsKey(messageBean.getId())) {
                viewMessageCenterItem.setCheck(true);
            } else {
                viewMessageCenterItem.setCheck(false);
            }

        } else if (holder instanceof ViewHolderBulletin) {
            MessageCenterBeanBulletin messageCenterBeanBulletin = (MessageCenterBeanBulletin) list.get(position);
            MessageBean messageBean = messageCenterBeanBulletin.messageBean;
            ViewHolderBulletin viewHolderBulletin = (ViewHolderBulletin) holder;
            ViewMessageCenterItem viewMessageCenterItem = viewHolderBulletin.viewMessageCenterItem;
            // Bulletin rows set no image and no click listener here; the holder hides the image
            // once, when it is created.
            viewMessageCenterItem.setTitleText(messageBean.getMsgTypeContent());
            viewMessageCenterItem.setDetailText(messageBean.getMsgContent());
            viewMessageCenterItem.setTimeText(((long) messageBean.getTime()) * 1000);

            viewMessageCenterItem.messageCenterBean = messageCenterBeanBulletin;
            viewMessageCenterItem.enterEditMode(isEditMode, false);
            if (mapCheckedMessageCenterBean.containsKey(messageBean.getId())) {
                viewMessageCenterItem.setCheck(true);
            } else {
                viewMessageCenterItem.setCheck(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count follows the owner's in-place changes once
        // the owner notifies the adapter.
        return list.size();
    }

    /***
     * 时间线
     */
    public class ViewHolderMonth extends RecyclerView.ViewHolder {
        /**
         * showCheckBox lets callers toggle the checkbox on a header already on screen without
         * rebinding it.
         */
        ViewMessageCenterSectionRow messageCenterSectionRow;

        public ViewHolderMonth(ViewMessageCenterSectionRow messageCenterSectionRow) {
            super(messageCenterSectionRow);
            this.messageCenterSectionRow = messageCenterSectionRow;
        }

        public void showCheckBox(boolean value) {
            messageCenterSectionRow.showCheckBox(value);
        }
    }

    /***
     * 警报
     */
    public class ViewHolderAlarm extends RecyclerView.ViewHolder {
        ViewMessageCenterItem viewMessageCenterItem;

        public ViewHolderAlarm(ViewMessageCenterItem viewMessageCenterItem) {
            super(viewMessageCenterItem);
            this.viewMessageCenterItem = viewMessageCenterItem;
        }

        /**
         * Forwards the caller's animation choice, for switching rows that are already on screen.
         */
        public void enterEditMode(boolean value, boolean animation) {
            viewMessageCenterItem.enterEditMode(value, animation);
        }

        public void setChecked(boolean check) {
            viewMessageCenterItem.setCheck(check);
        }
    }

    /***
     * 家庭
     */
    public class ViewHolderHome extends RecyclerView.ViewHolder {
        ViewMessageCenterItem viewMessageCenterItem;

        public ViewHolderHome(ViewMessageCenterItem viewMessageCenterItem) {
            super(viewMessageCenterItem);
            this.viewMessageCenterItem = viewMessageCenterItem;
            // Done once at creation because bind never turns the alarm indicator back on for home
            // rows, so the setting holds for every reuse.
            this.viewMessageCenterItem.changeBackgroudForNormal();
            this.viewMessageCenterItem.hiddenAlarm(true);
        }

        public void enterEditMode(boolean value, boolean animation) {
            viewMessageCenterItem.enterEditMode(value, animation);
        }

        public void setChecked(boolean check) {
            viewMessageCenterItem.setCheck(check);
        }
    }

    /***
     * 公告
     */
    public class ViewHolderBulletin extends RecyclerView.ViewHolder {
        ViewMessageCenterItem viewMessageCenterItem;

        public ViewHolderBulletin(ViewMessageCenterItem viewMessageCenterItem) {
            super(viewMessageCenterItem);
            this.viewMessageCenterItem = viewMessageCenterItem;
            this.viewMessageCenterItem.changeBackgroudForNormal();
            // Bulletin rows also hide the image, and bind never sets one, so this setup stays
            // valid across recycling.
            this.viewMessageCenterItem.hiddenImage(true);
            this.viewMessageCenterItem.hiddenAlarm(true);
        }

        public void enterEditMode(boolean value, boolean animation) {
            viewMessageCenterItem.enterEditMode(value, animation);
        }

        public void setChecked(boolean check) {
            viewMessageCenterItem.setCheck(check);
        }
    }

    /**
     * Implemented by the owner; both callbacks receive the message's getMsgSrcId value under the
     * parameter name devId.
     */
    public interface MessageCenterClickListener {
        void onItemClickAlarmMessage(String devId);

        void onItemClickHomeMessage(String devId);
    }
}
