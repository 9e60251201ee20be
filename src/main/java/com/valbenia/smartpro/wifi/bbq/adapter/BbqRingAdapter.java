/*
 * Lists ring names in a BaseAdapter and marks as checked the one saved in shared preferences under
 * devId + "ring"; "normal" is assumed when nothing is saved. Rows are recycled through a
 * ViewHolder kept in the view's tag. The saved value is read again on every getView, so after a
 * save a redraw of the list moves the highlight.
 */
package com.valbenia.smartpro.wifi.bbq.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;

import java.util.List;

public class BbqRingAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private String devId;
    private SharedPreferences sp;

    public BbqRingAdapter(Context context, List<String> list, String devId) {
        this.context = context;
        this.list = list;
        this.devId = devId;

        sp = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled view brings its holder
        // in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bbq_setting,
                    null);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_bbq_setting_content);
            viewHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.tv_bbq_setting_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String ring = sp.getString(devId + "ring", "normal");
        viewHolder.contentText.setText(list.get(position));

        // Exact string match, so with no saved ring the row named "normal" is highlighted.
        if (list.get(position).equals(ring)) {
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_check);
        } else {
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_uncheck);
        }

        return convertView;
    }

    class ViewHolder {
        TextView contentText;
        RelativeLayout backgroundLayout;
    }
}
