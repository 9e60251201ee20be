/*
 * Supplies an AdapterView with background image choices, one row per string in datas. Each string
 * is loaded by Glide with center crop and rounded corners of radius 20.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;

import java.util.ArrayList;

public class BackgroundAdapter extends BaseAdapter {
    private ArrayList<String> datas;
    private Context context;

    public BackgroundAdapter(Context context, ArrayList<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id keeps pointing at the same item only while datas
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs once per
        // inflated view. Each call still starts a new Glide load, which replaces any earlier load
        // into that ImageView.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_background,null);
            viewHolder.ivBg = (ImageView) convertView.findViewById(R.id.iv_scene_background);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Glide.with(context)
                .load(datas.get(position))
                .apply(new RequestOptions().transform(new CenterCrop(),new RoundedCorners(20))).into(viewHolder.ivBg);
        return convertView;
    }

    class ViewHolder{
        ImageView ivBg;
    }
}
