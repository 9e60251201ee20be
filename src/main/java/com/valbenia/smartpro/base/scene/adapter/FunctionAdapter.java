/*
 * Lists a device's data points by the name found in dpMap, showing those whose id is in dpIds
 * greyed out and not selectable. isEnabled and getView both scan dpIds for the row's id, so the
 * grey text and the disabled state always agree.
 */
package com.valbenia.smartpro.base.scene.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.List;
import java.util.Map;

public class FunctionAdapter extends BaseAdapter {
    private Context context;
    private List<SchemaBean> list;
    private List<String> dpIds;
    private Map<String, Map<String, Object>> dpMap;

    public FunctionAdapter(Context context, List<SchemaBean> list, List<String> dpIds, Map<String, Map<String, Object>> dpMap) {
        this.context = context;
        this.list = list;
        this.dpIds = dpIds;
        this.dpMap = dpMap;
    }
    /**
     * 是否可以被选取
     */
    @Override
    public boolean isEnabled(int position) {
        // A linear scan of dpIds on every call; a match makes the row unclickable, otherwise
        // BaseAdapter's default applies.
        for (int i = 0; i < dpIds.size(); i++) {
            if (list.get(position).getId().equals(dpIds.get(i))){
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
    class ViewHolder {
        TextView nameText;
        ColorStateList defaultColors;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_function_list, null);
            holder.nameText = view.findViewById(R.id.tv_function_name);
            // Keeps the layout's original text colours once per view so reused rows can be reset
            // to them.
            holder.defaultColors = holder.nameText.getTextColors();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // dpMap must hold an entry with a "name" for every data point id in the list.
        holder.nameText.setText(dpMap.get(list.get(i).getId()).get("name").toString());
        // Reset before the check, since a recycled view may still carry the grey of an excluded
        // row.
        holder.nameText.setTextColor(holder.defaultColors);
        for (int j = 0; j < dpIds.size(); j++) {
            if (list.get(i).getId().equals(dpIds.get(j))){
                holder.nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                break;
            }
        }
        return view;
    }
}
