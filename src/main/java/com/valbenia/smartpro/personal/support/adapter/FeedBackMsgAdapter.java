/*
 * Mixes two kinds of entries in one untyped list. getItemViewType sorts each entry by its runtime
 * class, onCreateViewHolder picks the time or message layout from that type, and onBindViewHolder
 * writes either the string itself or the message's content into the single text view both layouts
 * must provide.
 */
package com.valbenia.smartpro.personal.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.tuya.smart.sdk.bean.feedback.FeedbackMsgBean;

import java.util.ArrayList;

/**
 * One feedback thread: a String is a time heading, a FeedbackMsgBean a message under it.
 */
public class FeedBackMsgAdapter extends RecyclerView.Adapter<FeedBackMsgAdapter.Holder> {
    private static final int TYPE_TIME = 0;
    private static final int TYPE_MSG = 1;

    private Context context;
    /**
     * Held by reference: after changing the caller's list, notify this adapter so the counts and
     * types it reports match.
     */
    private ArrayList<Object> list;

    public FeedBackMsgAdapter(Context context, ArrayList<Object> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-String entry is taken as a message and later cast to FeedbackMsgBean, so the
        // list must hold only Strings and FeedbackMsgBeans.
        return list.get(position) instanceof String ? TYPE_TIME : TYPE_MSG;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TIME ? R.layout.item_feed_back_msg_time : R.layout.item_feed_back_msg;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = list.get(position);
        holder.text.setText(item instanceof String ? (String) item : ((FeedbackMsgBean) item).getContent());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView text;

        Holder(View itemView) {
            super(itemView);
            // Both layouts use the id feedback_msg_text, which lets one holder class serve both
            // view types.
            text = itemView.findViewById(R.id.feedback_msg_text);
        }
    }
}
