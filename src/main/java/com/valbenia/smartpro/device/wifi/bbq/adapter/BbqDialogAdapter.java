/*
 * Fills a list dialog with LockTimeBean choices, one recycled row per entry, and shows each
 * choice's text on a checked or unchecked background taken from its check flag.
 */
package com.valbenia.smartpro.device.wifi.bbq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.bbq.bean.LockTimeBean;

import java.util.List;

public class BbqDialogAdapter extends BaseAdapter {

    private Context context;
    private List<LockTimeBean> list;

    public BbqDialogAdapter(Context context, List<LockTimeBean> list) {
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
        ViewHolder holder = null;

        // Rows are inflated once with their views cached in the tag, and recycled rows come back
        // through getTag, so both the text and the background are reset for every position.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bbq_setting,null);

            holder.contentText = (TextView)convertView.findViewById(R.id.tv_bbq_setting_content);
            holder.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.tv_bbq_setting_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The literal values Never and Off are shown as localized strings; any other content is
        // joined to its unit with one space, so content 30 shows as 30, a space, then the unit.
        if(list.get(position).getContent().equals("Never")){
            holder.contentText.setText(context.getString(R.string.device_bbq_display_never));
        } else if(list.get(position).getContent().equals("Off")){
            holder.contentText.setText(context.getString(R.string.device_bbq_display_off));
        } else {
            holder.contentText.setText(list.get(position).getContent() + " " + list.get(position).getUnit());
        }

        // One of the two backgrounds is set on every bind, so a recycled row does not keep the
        // previous item's highlight.
        if(list.get(position).isCheck()){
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
