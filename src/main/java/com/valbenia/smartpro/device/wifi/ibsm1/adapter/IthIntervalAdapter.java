/*
 * Lists the selectable reporting intervals as text labels and highlights the selected one. The
 * Boolean list runs parallel to the static intervals array, which holds milliseconds. Every
 * position the widget asks about is shifted by two, so the first two entries of both are never
 * shown.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;

import java.util.List;

public class IthIntervalAdapter extends BaseAdapter {

    private Context context;
    private List<Boolean> list;

    public static int[] intervals = {10000, 30000, 60000, 120000, 300000, 600000, 1800000};

    public IthIntervalAdapter(Context context, List<Boolean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The first two flags are hidden. The list needs at least two entries, and no more than
        // intervals.length, because getView reads intervals at the same shifted index.
        return list.size() - 2;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i + 2);
    }

    @Override
    public long getItemId(int i) {
        return i + 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View contentView;
        if (view == null) {
            viewHolder = new ViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.item_ith_sensor_interval, null);
            viewHolder.intervalText = (TextView) contentView.findViewById(R.id.tv_ith_sensor_interval);
            contentView.setTag(viewHolder);
        } else {
            contentView = view;
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // Values under 60 seconds print as seconds, others as whole minutes. Position 0 reads
        // 60000, which is 60 seconds, so it takes the minute branch and shows "1min"; 1800000
        // shows "30min".
        if (intervals[i + 2] / 1000 < 60) {
            viewHolder.intervalText.setText(intervals[i + 2] / 1000 + "s");
        } else {
            viewHolder.intervalText.setText(intervals[i + 2] / 60000 + "min");
        }
        if (list.get(i + 2)) {
            viewHolder.intervalText.setBackgroundResource(R.drawable.bg_ith_setting_interval_check);
        } else {
            viewHolder.intervalText.setBackgroundResource(R.drawable.bg_ith_setting_interval);
        }
        return contentView;
    }

    class ViewHolder {
        TextView intervalText;
    }
}
