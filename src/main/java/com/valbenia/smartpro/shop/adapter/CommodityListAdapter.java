/*
 * Feeds a RecyclerView with product rows. replaceAll swaps in a new product list. Each bind loads
 * the product picture with Glide, fills name, price and subtitle, and shows the product's tags in
 * a TagFlowLayout. Tapping a row that has an external URL opens ShopWebActivity on that URL
 * through the "shop_url" extra, the same key that activity reads.
 */
package com.valbenia.smartpro.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.shop.activity.ShopWebActivity;
import com.valbenia.smartpro.shop.bean.CommodityBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CommodityListAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * The same list instance is kept for the adapter's lifetime; replaceAll changes only its
     * contents.
     */
    private List<CommodityBean.ResultBean.ProductListBean> productListBeans = new ArrayList<>();

    public CommodityListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty argument clears the list; the view is refreshed in either case.
     */
    public void replaceAll(List<CommodityBean.ResultBean.ProductListBean> resultBeans){
        productListBeans.clear();
        if(resultBeans != null && resultBeans.size() > 0){
            productListBeans.addAll(resultBeans);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommodityHolder(inflater.inflate(R.layout.item_commodity_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        Glide.with(context)
                .load(productListBeans.get(position).getPicUrlFull())
                .into(((CommodityHolder)holder).iconImage);
        ((CommodityHolder)holder).nameText.setText(productListBeans.get(position).getProductName());
        ((CommodityHolder)holder).priceText.setText("$ " + productListBeans.get(position).getPriceFinally());
        // The subtitle row is hidden when the subtitle is null, empty or only whitespace, and
        // shown otherwise.
        if(TextUtils.isEmpty(productListBeans.get(position).getProductSubtitle()) || TextUtils.isEmpty(productListBeans.get(position).getProductSubtitle().trim())){
            ((CommodityHolder)holder).promotionText.setVisibility(View.GONE);
        }else{
            ((CommodityHolder)holder).promotionText.setVisibility(View.VISIBLE);
            ((CommodityHolder)holder).promotionText.setText(productListBeans.get(position).getProductSubtitle());
        }
        // Drop blank tags from the product's tag list
        if(productListBeans.get(position).getProductTags() != null){
            // Removing at index i shifts the next tag down into slot i, so i is stepped back to
            // check that slot again. For example, with ["a", " ", "b"], removal happens at i = 1,
            // i drops to 0, the loop raises it to 1, and "b" is then checked. This edits the
            // product's own tag list, so later binds of the same product find nothing to remove.
            for(int i = 0;i < productListBeans.get(position).getProductTags().size(); i ++){
                if(TextUtils.isEmpty(productListBeans.get(position).getProductTags().get(i).trim())){
                    productListBeans.get(position).getProductTags().remove(i);
                    i --;
                }

            }
        }
        ((CommodityHolder)holder).flowLayout.setAdapter(new TagAdapter<String>(productListBeans.get(position).getProductTags()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView) inflater.inflate(R.layout.item_commodity_tag_list,
                        ((CommodityHolder)holder).flowLayout, false);
                textView.setText(s);
                return  textView;
            }
        });
        ((CommodityHolder)holder).layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when the row was bound selects the product. A null or
                // empty external URL makes the tap do nothing.
                if(!TextUtils.isEmpty(productListBeans.get(position).getExternalUrl())){
                    Intent intent = new Intent(context, ShopWebActivity.class);
                    intent.putExtra("shop_url", productListBeans.get(position).getExternalUrl());
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return productListBeans.size();
    }

    class CommodityHolder extends RecyclerView.ViewHolder{
        TagFlowLayout flowLayout;
        LinearLayout layout;
        ImageView iconImage;
        TextView nameText, promotionText, priceText;

        public CommodityHolder(@NonNull View itemView) {
            super(itemView);
            flowLayout = (TagFlowLayout) itemView.findViewById(R.id.id_flowlayout);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_commodity);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_commodity_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            promotionText = (TextView) itemView.findViewById(R.id.tv_commodity_promotion);
            priceText = (TextView) itemView.findViewById(R.id.tv_commodity_price);
        }
    }
}
