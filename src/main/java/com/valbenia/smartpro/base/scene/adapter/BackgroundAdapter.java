/*
 * Feeds an AdapterView one image cell per string in datas, each loaded by Glide and center-cropped
 * with 20 px rounded corners. Cells are reused through a view holder stored in the view tag, so a
 * recycled cell only gets a new Glide load.
 */
package com.valbenia.smartpro.base.scene.adapter;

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
    private Context context;
    private ArrayList<String> datas;

    public BackgroundAdapter(Context context, ArrayList<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are not stable when datas changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflated with a null parent, so the root's XML layout params are not applied; the holder
        // saved in the tag avoids a repeat findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_scene_background, null);
            viewHolder.ivBg = view.findViewById(R.id.iv_scene_background);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Glide.with(context).load(datas.get(i)).apply(new RequestOptions().transform(new CenterCrop(),new RoundedCorners(20))).into(viewHolder.ivBg);
        return view;
    }


    class ViewHolder {
        ImageView ivBg;
    }
}
