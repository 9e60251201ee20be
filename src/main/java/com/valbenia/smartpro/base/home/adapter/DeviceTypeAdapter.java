/*
 * Grid adapter that turns each product id string into a tile with a display name and icon and, on
 * tap, opens a setup screen for that product. It reads from the list given at construction without
 * copying it, so the owner can change the contents and call notifyDataSetChanged. getView reuses
 * tile views through ViewHolder tags, picks name, icon and target activity by comparing the id
 * with a fixed chain of seven known ids, and sets a click listener that adds the home and product
 * ids as extras before starting the activity.
 */
package com.valbenia.smartpro.base.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.home.activity.AddDeviceActivity;
import com.valbenia.smartpro.wifi.bbq.config.BBQConfigNoticeActivity;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private long homeId;


    public DeviceTypeAdapter(Context context, List<String> productIds,long homeId) {
        this.context = context;
        this.list = productIds;
        this.homeId=homeId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int possition) {
        return list.get(possition);
    }

    /**
     * Positions serve as item ids; the list holds no stable identifiers of its own.
     */
    @Override
    public long getItemId(int possition) {
        return possition;
    }

    @Override
    public View getView(final int possition, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // When no recycled view is available a tile is inflated and its child views are looked up
        // once; a recycled view already carries its ViewHolder in the tag, which skips the
        // findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_device_type, null);
            holder.iconImage = (ImageView) view.findViewById(R.id.device_type_icon);
            holder.nameText=(TextView)view.findViewById(R.id.device_type_name);
            holder.devLayout=(LinearLayout)view.findViewById(R.id.device_type_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Choose name, icon and setup screen by product id
        Intent intent=null;
        // One id in this chain starts BBQConfigNoticeActivity and the other six start
        // AddDeviceActivity; each branch sets both name and icon, so a recycled tile shows none of
        // the previous tile's text or image.
        if(list.get(possition).equals("B0eP8qYAdpUo4yR9")) {
            intent=new Intent(context,AddDeviceActivity.class);
            holder.nameText.setText("ITC-308");
            holder.iconImage.setImageResource(R.mipmap.icon_itc308);
        }else if(list.get(possition).equals("x6oarivkdgru1upf")) {
            intent=new Intent(context,BBQConfigNoticeActivity.class);
            holder.nameText.setText("IBBQ-4T");
            holder.iconImage.setImageResource(R.mipmap.icon_bbq);
        }else if(list.get(possition).equals("4z76Qk33lP8y83Cc")) {
            intent=new Intent(context,AddDeviceActivity.class);
            holder.nameText.setText("C929");
            holder.iconImage.setImageResource(R.mipmap.icon_c929);
        }else if(list.get(possition).equals("uhfbevmti9jwoymb")) {
            intent=new Intent(context,AddDeviceActivity.class);
            holder.nameText.setText("ITH");
            holder.iconImage.setImageResource(R.mipmap.icon_ith);
        }else if(list.get(possition).equals("s6xz314im2e1glep")) {
            intent=new Intent(context,AddDeviceActivity.class);
            holder.nameText.setText("Smoker");
            holder.iconImage.setImageResource(R.mipmap.icon_smoker);
        }else if(list.get(possition).equals("8nywkxzmyzs68k4t")) {
            intent=new Intent(context,AddDeviceActivity.class);
            holder.nameText.setText("ITC-306");
            holder.iconImage.setImageResource(R.mipmap.icon_itc306);
        }else if(list.get(possition).equals("fsx7n1iydrbb0awa")) {
            intent=new Intent(context,AddDeviceActivity.class);
            holder.nameText.setText("C929A");
            holder.iconImage.setImageResource(R.mipmap.icon_c929a);
        }

        Intent finalIntent = intent;
        // A fresh listener replaces the old one on every bind, so a recycled tile launches for its
        // current position; the product id is read from list again at click time, so it reflects
        // the list contents at that moment.
        holder.devLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalIntent.putExtra("homeId",homeId);
                finalIntent.putExtra("productId",list.get(possition));
                context.startActivity(finalIntent);
            }
        });
        return view;
    }

    /**
     * 设备列表缓存类
     */
    class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        LinearLayout devLayout;
    }
}
