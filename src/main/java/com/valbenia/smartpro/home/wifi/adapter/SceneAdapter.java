/*
 * Shows a list of scenes as tappable image cards and reports the tapped scene's id to a
 * caller-supplied listener. The constructor takes the host fragment, the scene list and the
 * listener, and builds one inflater up front. RecyclerView then calls onCreateViewHolder to build
 * a SceneHolder for each card and onBindViewHolder to fill it. Each bind loads the scene's
 * background through Glide, shows its name, and sets a click handler on the image.
 */
package com.valbenia.smartpro.home.wifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.widget.RoundedImagView;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;

import java.util.List;

/**
 * Holds the list by reference, so changes to it show only after the caller notifies the adapter.
 */
public class SceneAdapter extends RecyclerView.Adapter {
    private Fragment context;
    private List<SceneBean> list;
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The fragment must already be attached here, because the inflater is built from its context
     * once and reused for every card.
     */
    public SceneAdapter(Fragment context, List<SceneBean> list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context.getContext());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing false lets the row take the parent's layout params, while leaving RecyclerView
        // to attach the view itself.
        return new SceneHolder(inflater.inflate(R.layout.item_homepage_scene, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SceneHolder) {
            // Glide is keyed to the fragment, so image loads follow the fragment's lifecycle
            // rather than the activity's.
            Glide.with(context).load(list.get(position).getBackground()).into(((SceneHolder) holder).imagView);
            ((SceneHolder) holder).contentText.setText(list.get(position).getName());
            ((SceneHolder) holder).imagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position) != null) {
                        listener.onItemClick(list.get(position).getId());
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no cards instead of failing.
        return list == null ? 0 : list.size();
    }

    class SceneHolder extends RecyclerView.ViewHolder {
        RoundedImagView imagView;
        TextView contentText;

        public SceneHolder(@NonNull View itemView) {
            super(itemView);
            imagView = itemView.findViewById(R.id.homepage_scene_bg);
            contentText = itemView.findViewById(R.id.homepage_scene_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String sceneId);
    }
}
