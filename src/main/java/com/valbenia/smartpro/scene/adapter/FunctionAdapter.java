/*
 * Lists a device's functions by name and blocks those whose data-point id is already in dpIds. A
 * blocked row is greyed and reports itself as disabled, so the list ignores taps on it. Both
 * checks turn the function's dp id into a string and compare it with each entry of dpIds.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.tuya.smart.home.sdk.bean.scene.dev.TaskListBean;

import java.util.List;

public class FunctionAdapter extends BaseAdapter {

    private Context context;
    private List<TaskListBean> list;
    private List<String> dpIds;

    public FunctionAdapter(Context context, List<TaskListBean> list, List<String> dpIds) {
        this.context = context;
        this.list = list;
        this.dpIds = dpIds;
    }

    @Override
    public boolean isEnabled(int position) {
        // Linear scan: with dpIds ["1", "3"], a function whose dp id is 1 becomes "1", matches the
        // first entry and returns false. If nothing matches, the call falls through to
        // BaseAdapter's result, which is true.
        for (int i = 0; i < dpIds.size(); i++) {
            if (("" + list.get(position).getDpId()).equals(dpIds.get(i))) {
                return false;
            }
        }
        return super.isEnabled(position);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_function_list, null);
            viewHolder.nameText = convertView.findViewById(R.id.tv_function_name);
            // The label's colours are saved at inflation so each bind can restore them before
            // greying; otherwise a row recycled from a blocked function would stay grey.
            viewHolder.defaultColors = viewHolder.nameText.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(list.get(position).getName());
        viewHolder.nameText.setTextColor(viewHolder.defaultColors);

        for (int i = 0; i < dpIds.size(); i++) {
            if (("" + list.get(position).getDpId()).equals(dpIds.get(i))) {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                break;
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        ColorStateList defaultColors;
    }
}
