/*
 * Supplies a list-style adapter of type names framed by two fixed entries: position 0 is an all
 * entry and the last position an other entry, with TypeBean names between them. The entry whose
 * position equals check is drawn highlighted; check starts at 0, so the all entry is highlighted
 * until setCheck is called. List item i therefore appears at position i + 1.
 */
package com.valbenia.smartpro.device.wifi.sousVide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.sousVide.bean.TypeBean;

import java.util.List;

public class PresetTypeAdapter extends BaseAdapter {
    private Context context;
    private List<TypeBean> list;
    /**
     * Adapter position of the highlighted entry, not a type code.
     */
    private int check = 0;

    public PresetTypeAdapter(Context context, List<TypeBean> list) {
        this.context = context;
        this.list = list;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    @Override
    public int getCount() {
        // Two fixed entries are added; a list of 3 gives 5 rows, with position 4 being the other
        // entry.
        return list.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Subtracts the leading all entry to map a position back to the list.
        return list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sovider_preset_type, null);
            vh = new ViewHolder();
            vh.nameText = convertView.findViewById(R.id.tv_preset_type_name);
            convertView.setTag(vh);
        } else {
            // Views are reused through the tagged holder, so each bind below sets both the text
            // and the colours.
            vh = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            vh.nameText.setText(context.getString(R.string.device_bbq_grapg_probe_all));
        } else if (position == list.size() + 1) {
            vh.nameText.setText(context.getString(R.string.normal_other));
        } else {
            // Middle positions map to list index position - 1; position 2 shows the second type.
            vh.nameText.setText(list.get(position - 1).getTypeName());
        }
        if (check == position) {
            vh.nameText.setTextColor(context.getResources().getColor(R.color.normalWhite));
            vh.nameText.setBackgroundResource(R.drawable.bg_sovider_food_type);
        } else {
            vh.nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
            vh.nameText.setBackgroundResource(R.color.normalWhite);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
    }
}
