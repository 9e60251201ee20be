/*
 * Shows a list of values with a check mark next to each item flagged as checked. The selection
 * state lives only in the ValueBean items, so a change to those flags appears once the rows are
 * bound again.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.scene.bean.ValueBean;

import java.util.List;

public class ValueListAdapter extends BaseAdapter {
    private Context context;
    private List<ValueBean> list;

    public ValueListAdapter(Context context, List<ValueBean> list) {
        this.context = context;
        this.list = list;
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

    class ViewHolder {
        TextView nameText;
        ImageView checkImage;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_value_list, null);
            holder.nameText = view.findViewById(R.id.tv_value_name);
            holder.checkImage = view.findViewById(R.id.iv_value_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameText.setText(list.get(i).getName());
        // Both branches set the visibility so recycled rows never keep a stale mark; INVISIBLE
        // rather than GONE keeps the mark's space so names stay aligned.
        if (list.get(i).isCheck()) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
