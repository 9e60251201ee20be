/*
 * Grid adapter over Tuya RoomBean objects that lets the user pick a single room. A parallel list
 * of flags, one per room present at construction, records which room is selected; tapping a name
 * clears every flag, sets the tapped one, stores its index and redraws the grid. getCheckPos gives
 * that index to the caller.
 */
package com.valbenia.smartpro.base.home.adapter;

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
    private List<Boolean> checks=new ArrayList<>();
    /**
     * Stays -1 until a room is tapped, and getCheckPos returns it as is, so a caller can tell that
     * no room was picked.
     */
    private int checkPos=-1;

    public RoomGridAdapter(Context context,List<RoomBean> roomBeans){
        this.context=context;
        this.roomBeans=roomBeans;
        // checks is sized from roomBeans here, so it matches the rooms present when the adapter is
        // built.
        for(int i=0;i<roomBeans.size();i++){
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_room, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.grid_room_name);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        RoomBean bean=roomBeans.get(position);
        holder.nameText.setText(bean.getName());

        // Both branches set text color and background, so a recycled view never keeps another
        // room's selected style.
        if(checks.get(position)){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
            holder.nameText.setBackgroundResource(R.drawable.bg_grid_room_check);
        }else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.grayWordColor1));
            holder.nameText.setBackgroundResource(R.drawable.bg_grid_room);
        }

        // Single selection: clear all, then mark the tapped room
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(int i=0;i<roomBeans.size();i++){
                    checks.set(i,false);
                }
                checks.set(position,true);
                checkPos=position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    public int getCheckPos(){
        return checkPos;
    }

    /**
     * 房间列表缓存类
     */
    class ViewHolder {
        TextView nameText;
    }
}
