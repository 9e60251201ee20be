/*
 * Feeds a ListView with one text row per string. getView inflates item_time_zone only when no
 * recycled view is offered and otherwise rewrites the recycled row's text.
 */
package com.valbenia.smartpro.personal.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;

import java.util.ArrayList;

/**
 * Time zone ids, one row each. It holds the caller's list, so refilling that list and calling
 * notifyDataSetChanged shows the new contents.
 */
public class TimeZoneListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public TimeZoneListAdapter(Context context, ArrayList<String> list) {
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
        // The position doubles as the id, so ids follow positions rather than the items and shift
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row inflated earlier from the same layout, so only its text
        // needs resetting.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_time_zone, parent, false);
        }
        TextView name = convertView.findViewById(R.id.time_zone_name);
        name.setText(list.get(position));
        return convertView;
    }
}
