/*
 * Supplies banner images to a RecyclerView. replaceAll swaps in a whole new list and redraws
 * everything. Each row inflates item_advertising_list, and Glide loads the entry's full image URL
 * into that row's ImageView.
 */
package com.valbenia.smartpro.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.shop.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * The same list instance is kept for the adapter's lifetime; only its contents change, through
     * replaceAll.
     */
    private List<BannerBean.ResultBean> resultBeans = new ArrayList<>();

    public AdvertisingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the caller's elements into the adapter's own list. A null or empty argument leaves
     * the adapter empty, and the view is still refreshed.
     */
    public void replaceAll(List<BannerBean.ResultBean> beanList){
        resultBeans.clear();
        if(beanList != null && beanList.size() > 0){
            resultBeans.addAll(beanList);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdvertisingHolder(inflater.inflate(R.layout.item_advertising_list, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only AdvertisingHolder rows.
        Glide.with(context)
                .load(resultBeans.get(position).getUrlPathFull())
                .into(((AdvertisingHolder)holder).imageView);
    }

    @Override
    public int getItemCount() {
        return resultBeans.size();
    }

    class AdvertisingHolder extends RecyclerView.ViewHolder{

        ImageView imageView;

        public AdvertisingHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_advertising);
        }
    }
}
