/*
 * Shows a checklist of automations, each row with a toggle, a name and a cropped background image.
 * Toggling writes the new state into the item in the adapter's list and hands that list to the
 * callback, so the caller always sees the current selection. The change listener is rebuilt on
 * every bind and captures the position being shown.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.scene.bean.ChooseAutoBean;
import com.valbenia.smartpro.scene.utils.GlideCircleTransform;

import java.util.ArrayList;

public class SelectSceneAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChooseAutoBean> datas;
    /**
     * Called after each toggle change, with the same list object the adapter holds.
     */
    private SelectSceneCallback callback;

    public SelectSceneAdapter(Context context, ArrayList<ChooseAutoBean> datas, SelectSceneCallback callback) {
        this.context = context;
        this.datas = datas;
        this.callback = callback;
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
        return i;
    }

    class ViewHolder {
        ToggleButton tbCheck;
        TextView tvName;
        ImageView ivBg;
    }

    /**
     * Receives the adapter's own list, not a copy, after one item's check flag has changed.
     */
    public interface SelectSceneCallback {
        void listChange(ArrayList<ChooseAutoBean> datas);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_select_scene_list, null);
            holder.tbCheck = view.findViewById(R.id.tb_choose_auto);
            holder.tvName = view.findViewById(R.id.tv_auto_name);
            holder.ivBg = view.findViewById(R.id.iv_auto_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ChooseAutoBean chooseAutoBean = datas.get(position);

        // Detach the listener of a recycled row so restoring the state doesn't update the old position
        holder.tbCheck.setOnCheckedChangeListener(null);
        // Restores the stored state while no listener is attached, so binding a row never fires
        // the callback.
        holder.tbCheck.setChecked(chooseAutoBean.isCheck());
        holder.tbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The captured position is the one this row shows now, so the change lands on the
                // right item.
                datas.get(position).setCheck(b);
                callback.listChange(datas);
            }
        });

        holder.tvName.setText(chooseAutoBean.getName());
        // The background is center-cropped and then passed through GlideCircleTransform with the
        // overlay colour and 20.
        Glide.with(context).load(chooseAutoBean.getBackground()).apply(new RequestOptions().transforms(new CenterCrop(), new GlideCircleTransform(context, R.color.black_overlay, 20))).into(holder.ivBg);
        return view;
    }
}
