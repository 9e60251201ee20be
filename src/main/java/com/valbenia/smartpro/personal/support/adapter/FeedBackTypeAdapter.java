/*
 * Shows a mixed list as a two-row-type RecyclerView. getItemViewType decides each row's type from
 * the element's runtime class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the one text view both layouts share. The activity given to the
 * constructor inflates the rows and is also the screen that a tapped subject starts from and then
 * finishes. The list is kept by reference, so the caller must call a notify method after changing
 * it.
 */
package com.valbenia.smartpro.personal.support.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.personal.support.activity.WriteFeedBackActivity;
import com.tuya.smart.sdk.bean.feedback.FeedbackTypeBean;

import java.util.ArrayList;

/**
 * Feedback subjects grouped under their type: a String is a group heading, a FeedbackTypeBean a
 * subject. Picking a subject opens the write screen for a new thread on it, then closes this one.
 */
public class FeedBackTypeAdapter extends RecyclerView.Adapter<FeedBackTypeAdapter.Holder> {
    /**
     * View type codes returned by getItemViewType and checked again in onCreateViewHolder.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;

    private Activity activity;
    private ArrayList<Object> list;

    public FeedBackTypeAdapter(Activity activity, ArrayList<Object> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a String counts as a subject, and onBindViewHolder then casts it
        // to FeedbackTypeBean, so the list must hold only those two types.
        return list.get(position) instanceof String ? TYPE_HEAD : TYPE_ITEM;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEAD ? R.layout.item_feed_back_type_head : R.layout.item_feed_back_type;
        return new Holder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = list.get(position);
        if (item instanceof String) {
            holder.text.setText((String) item);
            // A recycled holder may still carry a subject's listener, so a heading row clears it
            // and stays inert.
            holder.itemView.setOnClickListener(null);
            return;
        }
        final FeedbackTypeBean bean = (FeedbackTypeBean) item;
        holder.text.setText(bean.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WriteFeedBackActivity.class);
                // isAdd true asks the write screen for a new thread; hdId and hdType tell it which
                // subject the thread is on.
                intent.putExtra("isAdd", true);
                intent.putExtra("hdId", bean.getHdId());
                intent.putExtra("hdType", bean.getHdType());
                activity.startActivity(intent);
                // Finishing right after the start means Back from the write screen skips this
                // chooser.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView text;

        Holder(View itemView) {
            super(itemView);
            // Both row layouts must contain feedback_type_text, because binding writes to this
            // field for every row.
            text = itemView.findViewById(R.id.feedback_type_text);
        }
    }
}
