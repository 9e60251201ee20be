/*
 * Shows room names in a grid and lets the user pick one room. checks holds one flag per room, all
 * false at first. Tapping a name clears every flag, sets the tapped one, records its index for
 * getCheckPos and redraws the grid, so only that cell keeps the checked colour and background.
 * getCheckPos returns -1 until a room has been tapped.
 */
package com.valbenia.smartpro.home.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.tuya.smart.home.sdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class RoomGridAdapter extends BaseAdapter {

    private Context context;
    private List<RoomBean> roomBeans;
    /**
     * Matches roomBeans by index and is filled once in the constructor.
     */
    private List<Boolean> checks=new ArrayList<>();
    private int checkPos = -1;

    public RoomGridAdapter(Context context, List<RoomBean> roomBeans) {
        this.context=context;
        this.roomBeans=roomBeans;
        for (int i = 0; i < roomBeans.size(); i++) {
            checks.add(false);
        }
    }

    @Override
    public int getCount() {
        return roomBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return roomBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled convertView already carries its ViewHolder as tag, so findViewById runs only
        // when a cell is first inflated.
        if (convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_grid_room,null);
            holder.nameText=convertView.findViewById(R.id.grid_room_name);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        RoomBean roomBean = roomBeans.get(position);
        holder.nameText.setText(roomBean.getName());
        // Both branches set colour and background, so a recycled cell never keeps the look of the
        // room it showed before.
        if(checks.get(position)){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
            holder.nameText.setBackgroundResource(R.drawable.bg_grid_room_check);
        }else{
            holder.nameText.setTextColor(context.getResources().getColor(R.color.grayWordColor1));
            holder.nameText.setBackgroundResource(R.drawable.bg_grid_room);
        }

        // A new listener is set on every getView so it captures this call's position, recycled
        // cells included.
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for(int i=0;i<roomBeans.size();i++){  //取消其他所有已经选中的item
                    checks.set(i,false);
                }     //记录当前选中的position

                checks.set(position,true);
                checkPos=position;
                // Redrawing every cell is what removes the highlight from the room that was
                // checked before.
                RoomGridAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView nameText;
    }

    public int getCheckPos() {
        return checkPos;
    }
}
