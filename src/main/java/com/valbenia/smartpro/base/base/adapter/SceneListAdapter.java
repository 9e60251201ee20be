/*
 * Shows manual and automatic scenes as one sectioned RecyclerView list built from a single mixed
 * list, choosing each row's kind from the element's runtime class. Group heads start the add
 * actions through EditSceneListener. Tapping a head's title flips one of two collapse flags that
 * every row reads when it is bound. Collapsing keeps rows in the list and shrinks them to zero
 * size. Manual rows run or edit a scene; automatic rows open an editor and enable or disable the
 * scene through the Tuya SDK from a toggle, which is set back when the request fails. Elements of
 * any other class become empty-state rows, chosen by their string form.
 */
package com.valbenia.smartpro.base.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.scene.bean.AutoScene;
import com.valbenia.smartpro.base.scene.bean.HandScene;
import com.valbenia.smartpro.base.scene.bean.Head;
import com.valbenia.smartpro.base.scene.utils.GlideCircleTransform;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;

public class SceneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Elements are Head, HandScene, AutoScene, or any other object whose string form marks an
     * empty group ("Scene_Empty" or "Automation_Empty"). The adapter keeps the caller's list
     * itself, so getItemCount reads its current size.
     */
    private ArrayList<Object> list; //数据源
    private LayoutInflater inflater;
    /**
     * Read at every bind of a manual row. It is flipped by tapping the title of the head at
     * position 0.
     */
    private boolean handExpand=true;//是否展开列表
    /**
     * Read at every bind of an automatic row. It is flipped by tapping the title of any head not
     * at position 0.
     */
    private boolean autoExpand=true;//是否展开列表

    //item的四种类型 = 空列表提示 + 分组标题 + 手动场景item + 自动场景item
    private final static int TYPE_EMPTY = 0;
    private final static int TYPE_HEAD = 1;
    private final static int TYPE_HAND = 2;
    private final static int TYPE_AUTO = 3;
    /**
     * Receives every add, edit and run request from the rows; it is called without a null check.
     */
    private EditSceneListener editSceneListener;//点击的列表项的回调接口

    public SceneListAdapter(Context context, ArrayList<Object> list, EditSceneListener editSceneListener) {
        this.context = context;
        this.list = list;
        this.editSceneListener = editSceneListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // An element matching none of the three classes, such as the String "Scene_Empty", falls
        // through to TYPE_EMPTY.
        if (list.get(position) instanceof Head) {
            return TYPE_HEAD;
        } else if (list.get(position) instanceof HandScene) {
            return TYPE_HAND;
        } else if (list.get(position) instanceof AutoScene) {
            return TYPE_AUTO;
        }
        return TYPE_EMPTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new HeadViewHolder(inflater.inflate(R.layout.item_scene_head, viewGroup, false));
        } else if (viewType == TYPE_HAND) {
            return new HandViewHolder(inflater.inflate(R.layout.item_scene_hand,viewGroup, false));
        } else if (viewType ==TYPE_AUTO) {
            return new AutoViewHolder(inflater.inflate(R.layout.item_scene_auto,viewGroup, false));
        } else if (viewType ==TYPE_EMPTY) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_scene_empty, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,int position) {
        // The holder class mirrors the view type from getItemViewType, so each cast of
        // list.get(position) below matches the element's class.
        if (viewHolder instanceof HeadViewHolder) {
            Head head = (Head) list.get(position);
            HeadViewHolder headViewHolder= (HeadViewHolder) viewHolder;
            headViewHolder.tvTitle.setText(head.getName());
            headViewHolder.ivExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is picked by comparing the head's name with the localized group
                    // titles. title1 adds a manual scene, title2 adds an automation, and any other
                    // name does nothing.
                    if (head.getName().equals(context.getString(R.string.scenepage_list_title1))){
                        editSceneListener.addScene();
                    }else if (head.getName().equals(context.getString(R.string.scenepage_list_title2))){
                        editSceneListener.addAutomation();
                    }
                }
            });
            headViewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The position is captured at bind time, and only position 0 counts as the
                   // manual group. For example, with [Head, Hand, Hand, Head, Auto], tapping the
                   // title at position 3 flips autoExpand.
                   if (position==0) {
                       handExpand=!handExpand;
                   }else {
                       autoExpand=!autoExpand;
                   }
                   // A full rebind is needed because each row applies the flag only in its own
                   // bind, through setVisibility.
                   notifyDataSetChanged();
                }
            });

        } else if (viewHolder instanceof HandViewHolder) {
            HandViewHolder handViewHolder= (HandViewHolder) viewHolder;
            // This runs on every bind, because a recycled holder may still carry the zero size
            // from a collapsed row.
            handViewHolder.setVisibility(handExpand);
            HandScene hand= (HandScene) list.get(position);
            handViewHolder.tv_Name.setText(hand.getName());
            // The tag holds the URL last loaded into this ImageView, so Glide is started only when
            // the URL changes. Rebinding the same row, as after a group toggle, skips the reload.
            if (!hand.getIconUrl().equals(handViewHolder.iv_Icon.getTag())){
                handViewHolder.iv_Icon.setTag(null);
                Glide.with(context).load(hand.getIconUrl()).apply(new RequestOptions().transforms(new CenterCrop(),new GlideCircleTransform(context,R.color.black_overlay,20.0f))).into(handViewHolder.iv_Icon);
                handViewHolder.iv_Icon.setTag(hand.getIconUrl());
            }
                //点击图片执行手动场景
                handViewHolder.iv_Icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the scene id is passed on; running the scene is left to the
                        // listener.
                        editSceneListener.executeScene(hand.getId());
                    }
                });
                //点击edit进入编辑手动场景界面
                handViewHolder.iv_Edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editSceneListener.editHandScene(hand.getId());
                    }
                });
        } else if (viewHolder instanceof AutoViewHolder) {
            AutoViewHolder autoViewHolder= (AutoViewHolder) viewHolder;
            autoViewHolder.setVisibility(autoExpand);
            final AutoScene auto= (AutoScene) list.get(position);
            autoViewHolder.tv_Name.setText(auto.getName());
            if (!auto.getIconUrl().equals(autoViewHolder.iv_Icon.getTag())){
                autoViewHolder.iv_Icon.setTag(null);
                Glide.with(context).load(auto.getIconUrl()).apply(new RequestOptions().transforms(new CenterCrop(),new GlideCircleTransform(context,R.color.black_overlay,20.0f))).into(autoViewHolder.iv_Icon);
                autoViewHolder.iv_Icon.setTag(auto.getIconUrl());
            }
            //点击图片编辑自动场景
            autoViewHolder.iv_Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike a manual row, tapping an automatic row's icon opens its editor
                    // instead of running it.
                    editSceneListener.editAutoScene(auto.getId());
                }
            });
            //设置自动场景是否启用（先移除复用的旧监听，避免触发上一个场景的开关）
             autoViewHolder.tb_Switch.setOnCheckedChangeListener(null);
             autoViewHolder.tb_Switch.setChecked(auto.isEnabled());
             autoViewHolder.tb_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                 @Override
                 public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                     // A checked switch enables the scene and an unchecked one disables it. On
                     // error the switch is set back and the user is shown the message.
                     final CompoundButton.OnCheckedChangeListener listener = this;
                     if (b){
                         // auto.setEnabled runs only on success, so the model keeps the last
                         // confirmed state. The next bind of this row reads that state to set the
                         // switch.
                         TuyaHomeSdk.newSceneInstance(auto.getId()).enableScene(auto.getId(), new IResultCallback() {
                             @Override
                             public void onError(String s, String s1) {
                                 // !b is the state before the tap, and s1, the second error
                                 // argument, is shown as the toast text.
                                 revertSwitch(compoundButton, !b, listener, s1);
                             }
                             @Override
                             public void onSuccess() {
                                 auto.setEnabled(b);
                             }
                         });
                     }else {
                         TuyaHomeSdk.newSceneInstance(auto.getId()).disableScene(auto.getId(), new IResultCallback() {
                             @Override
                             public void onError(String s, String s1) {
                                 revertSwitch(compoundButton, !b, listener, s1);
                             }
                             @Override
                             public void onSuccess() {
                                 auto.setEnabled(b);
                             }
                         });

                     }
                 }
             });
        } else if (viewHolder instanceof EmptyViewHolder) {
           // Concatenating with "" yields the element's toString ("null" for a null element). Only
           // the two markers below are handled; any other value leaves the row as the layout or an
           // earlier bind left it.
           String s=""+list.get(position);
           if(s.equals("Scene_Empty")){
               EmptyViewHolder emptyViewHolder=(EmptyViewHolder)viewHolder;
               emptyViewHolder.emptyImage.setImageResource(R.mipmap.scenepage_scene_empty);
               emptyViewHolder.emptyText.setText(context.getString(R.string.scenepage_scene_notice));

           }else if(s.equals("Automation_Empty")){
               EmptyViewHolder emptyViewHolder=(EmptyViewHolder)viewHolder;
               emptyViewHolder.emptyImage.setImageResource(R.mipmap.scenepage_auto_empty);
               emptyViewHolder.emptyText.setText(context.getString(R.string.scenepage_auto_notice));
           }
        }
    }

    /**
     * The listener is detached so that setChecked does not fire onCheckedChanged again and send
     * the opposite enable or disable request. It is then reattached and the message is shown.
     */
    private void revertSwitch(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener, String message) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // The count includes heads and collapsed rows, because collapsing only shrinks their
        // views.
        return list.size();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivExpand;
        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle =  itemView.findViewById(R.id.tv_group_name);
            ivExpand=itemView.findViewById(R.id.iv_expand);
        }

    }

    class HandViewHolder extends RecyclerView.ViewHolder {
         ImageView iv_Icon;
         TextView tv_Name;
         ImageView iv_Edit;
        public HandViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_Icon= itemView.findViewById(R.id.iv_scene_icon);
            tv_Name=itemView.findViewById(R.id.tv_scene_name);
            iv_Edit=itemView.findViewById(R.id.iv_scene_edit);
        }
        /**
         * The cast holds because the view is inflated with the RecyclerView as parent. true gives
         * wrap-content height, match-parent width and VISIBLE; false gives GONE at 0x0, so the row
         * takes no space. setLayoutParams applies the change.
         */
        public void setVisibility(boolean visibility){
             RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visibility){
                params.height= RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width=RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else {
                itemView.setVisibility(View.GONE);
                params.height=0;
                params.width=0;
            }
            itemView.setLayoutParams(params);
        }
    }

    class AutoViewHolder extends RecyclerView.ViewHolder {
         ImageView iv_Icon;
         TextView tv_Name;
         ToggleButton tb_Switch;
        public AutoViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_Icon=itemView.findViewById(R.id.iv_scene_icon);
            tv_Name=itemView.findViewById(R.id.tv_scene_name);
            tb_Switch=itemView.findViewById(R.id.tb_scene_switch);
        }

        /**
         * Works the same way as HandViewHolder.setVisibility, for automatic rows.
         */
        public void setVisibility(boolean visibility){
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visibility){
                params.height= RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width=RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }else {
                itemView.setVisibility(View.GONE);
                params.height=0;
                params.width=0;
            }
            itemView.setLayoutParams(params);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        private ImageView emptyImage;
        private TextView emptyText;
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            emptyImage=(ImageView)itemView.findViewById(R.id.iv_scenepage_empty);
            emptyText=(TextView)itemView.findViewById(R.id.tv_scenepage_empty);
        }
    }


    //点击列表项或添加列表项时的回调接口
    public interface EditSceneListener {
        void editAutoScene(String sceneId);//编辑已有的自动场景
        void editHandScene(String sceneId);//编辑已有的手动场景
        void executeScene(String sceneId);//执行手动场景
        void addScene();  //添加手动场景
        void addAutomation();//添加自动场景
    }
}
