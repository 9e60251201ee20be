/*
 * Lists ring names and marks the row whose text matches the ring saved for one device in the app's
 * private preferences. Each getView call reads the saved value again, so after that preference
 * changes, a notifyDataSetChanged redraw moves the highlight without rebuilding the adapter. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.valbenia.smartpro.device.wifi.bbq.adapter;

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

        // The preferences file is named after the package; a row is highlighted only when this
        // file holds a value under the key devId + "ring".
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the tag only when no recycled view is
        // passed in; otherwise the saved holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            //导入布局并赋值给convertview
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bbq_setting, null);
            holder.contentText = convertView.findViewById(R.id.tv_bbq_setting_content);
            holder.backgroundLayout = convertView.findViewById(R.id.tv_bbq_setting_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When nothing is saved the value is "normal". If no list entry equals it exactly
        // (case-sensitive), every row is drawn unchecked.
        String ring = sp.getString(devId + "ring", "normal");

        holder.contentText.setText(list.get(i));

        // Both branches set a background, so a reused row never keeps the previous item's
        // highlight.
        if (list.get(i).equals(ring)) {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_check);
        } else {
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_uncheck);
        }

        return convertView;
    }

    class ViewHolder {
        TextView contentText;
        RelativeLayout backgroundLayout;
    }
}
