/*
 * Feeds a ListView from the caller's list of FeedbackBean. It inflates item_feed_back only when no
 * recycled row is offered and sets all three text views again on every call. Item ids are plain
 * positions, so they do not stay with a thread when the list changes.
 */
package com.valbenia.smartpro.personal.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.tuya.smart.sdk.bean.feedback.FeedbackBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The user's feedback threads: title, last content and its time. ctime is in seconds.
 */
public class FeedBackAadapter extends BaseAdapter {
    private Context context;
    private List<FeedbackBean> list;

    public FeedBackAadapter(Context context, List<FeedbackBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every text is set again below, so nothing from its
        // earlier thread is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_back, parent, false);
        }
        // ctime is multiplied by 1000 into the milliseconds Date expects, then formatted in the
        // device's default time zone and locale.
        FeedbackBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.feedback_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.feedback_content)).setText(bean.getContent());
        ((TextView) convertView.findViewById(R.id.feedback_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.getCtime() * 1000)));
        return convertView;
    }
}
