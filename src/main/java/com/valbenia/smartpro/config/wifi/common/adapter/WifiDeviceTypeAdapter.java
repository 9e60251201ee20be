/*
 * Fills a grid with device types taken from a list owned by the caller. Each cell shows the type's
 * name and an image loaded with Glide. Tapping a cell starts a setup activity picked by comparing
 * the product id with fixed values. Any other id starts `AddDeviceActivity`. Every launch carries
 * `homeId` and `productId` extras.
 */
package com.valbenia.smartpro.config.wifi.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.config.wifi.bbq.BBQConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.c929.C929ConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.common.activity.AddDeviceActivity;
import com.valbenia.smartpro.config.wifi.common.bean.DevTypeBean;
import com.valbenia.smartpro.config.wifi.ibsm1.IbsConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.ipb16s.Ipb16sConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.smoker.SmokerConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.sousvide.SoviderConfigNoticeActivity;

import java.util.List;

public class WifiDeviceTypeAdapter extends BaseAdapter {
    private List<DevTypeBean> list;
    private Context context;
    private long homeId;

    /**
     * The list is kept by reference, not copied. Changes the owner makes show once it calls
     * `notifyDataSetChanged`.
     */
    public WifiDeviceTypeAdapter(Context context,List<DevTypeBean> list,long homeId){
        this.context=context;
        this.list=list;
        this.homeId=homeId;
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
        // The id is just the position, so it is not stable when the owner filters the list.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=null;
        ViewHolder holder=null;
        // Recycles views: it inflates and looks up the children only for a new view, and keeps
        // them in a `ViewHolder` stored as the view's tag. Reused views get their holder back from
        // the tag.
        if(convertView==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_device_type, null);
            holder.iconImage=(ImageView) view.findViewById(R.id.device_type_icon);
            holder.nameText=(TextView) view.findViewById(R.id.device_type_name);
            holder.devLayout=(LinearLayout) view.findViewById(R.id.device_type_layout);
            view.setTag(holder);
        }else{
            view=convertView;
            holder=(ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(list.get(position).getName());
        // `Integer.valueOf` makes the image an `Integer`, which Glide loads as a drawable resource
        // id.
        Glide.with(context).load(Integer.valueOf(list.get(position).getImage())).into(holder.iconImage);

        // The listener is set again on every bind because a recycled cell may have belonged to
        // another position. It reads the list entry at click time through the captured `position`.
        holder.devLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=null;
                // pick the pairing notice screen by product id
                if(list.get(position).getProductId().equals("x6oarivkdgru1upf")){
                    intent=new Intent(context, BBQConfigNoticeActivity.class);
                }else if(list.get(position).getProductId().equals("4z76Qk33lP8y83Cc")||list.get(position).getProductId().equals("fsx7n1iydrbb0awa")){
                    intent=new Intent(context, C929ConfigNoticeActivity.class);
                }else if(list.get(position).getProductId().equals("iPiqkMPG2lOUtpqB")){
                    intent=new Intent(context, SoviderConfigNoticeActivity.class);
                }else if(list.get(position).getProductId().equals("uhfbevmti9jwoymb")||list.get(position).getProductId().equals("rr7zfyzr9o0escuq")){
                    intent=new Intent(context, IbsConfigNoticeActivity.class);
                }else if(list.get(position).getProductId().equals("s6xz314im2e1glep")){
                    intent=new Intent(context, SmokerConfigNoticeActivity.class);
                }else if(list.get(position).getProductId().equals("jchd9jabjcivi1nj")){
                    intent=new Intent(context, Ipb16sConfigNoticeActivity.class);
                }else{
                    intent=new Intent(context, AddDeviceActivity.class);
                }
                // The same two extras are set for every destination, whichever branch was taken.
                intent.putExtra("homeId",homeId);
                intent.putExtra("productId",list.get(position).getProductId());
                context.startActivity(intent);
            }
        });
        return view;
    }
    class ViewHolder{
        ImageView iconImage;
        TextView nameText;
        LinearLayout devLayout;

    }
}
