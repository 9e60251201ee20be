/*
 * Renders the scene-editing screen as one RecyclerView list in which each row's kind comes from
 * the runtime class of its item. A String gives an empty-state row, a SceneInfo the header, a
 * SceneFootBean the footer, and anything else is cast to SceneTask and shown as an action row.
 * Binding reads the item at the position, fills that row's views and wires each click or toggle to
 * the AddSceneViewListener, so the host screen makes every change to the list and scene. Action
 * rows also read device schemas from the home SDK's cached data and per-product display metadata
 * from WifiActivity.getSceneMap() to turn data-point values into text.
 */
package com.valbenia.smartpro.base.scene.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.scene.bean.SceneFootBean;
import com.valbenia.smartpro.base.scene.bean.SceneInfo;
import com.valbenia.smartpro.base.scene.utils.GlideCircleTransform;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSceneAdapter extends RecyclerView.Adapter {
    private static final int SCENE_EMPTY = 0;
    private static final int SCENE_HEAD = 1;
    private static final int SCENE_ACTION = 2;
    private static final int SCENE_FOOT = 3;
    private Context context;
    /**
     * Mixed rows kept by reference from the caller, not copied. Each element's class decides its
     * view type, so the caller must change this list and notify the adapter for rows to update.
     */
    private List<Object> list;
    private LayoutInflater inflater;
    /**
     * Used only to title action rows: an action whose entity id equals a scene's id shows that
     * scene's name. May be null, in which case that lookup is skipped.
     */
    private ArrayList<SceneBean> sceneBeans;
    /**
     * Receives every user action from every row kind; the adapter itself never edits list or
     * sceneBeans.
     */
    private AddSceneViewListener addSceneViewListener;

    public AddSceneAdapter(Context context, List<Object> list, ArrayList<SceneBean> sceneBeans, AddSceneViewListener addSceneViewListener) {
        this.context = context;
        this.list = list;
        this.sceneBeans = sceneBeans;
        this.addSceneViewListener = addSceneViewListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a String, SceneInfo or SceneFootBean falls through to SCENE_ACTION
        // and is later cast to SceneTask in onBindViewHolder.
        if (list.get(position) instanceof String) {
            return SCENE_EMPTY;
        } else if (list.get(position) instanceof SceneInfo) {
            return SCENE_HEAD;
        } else if (list.get(position) instanceof SceneFootBean) {
            return SCENE_FOOT;
        } else {
            return SCENE_ACTION;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type maps to one layout and holder class, and the final else covers
        // SCENE_ACTION.
        if (viewType == SCENE_EMPTY) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_add_scene_action_empty, parent, false));
        } else if (viewType == SCENE_HEAD) {
            return new HeadViewHolder(inflater.inflate(R.layout.item_add_scene_head, parent, false));
        } else if (viewType == SCENE_FOOT) {
            return new FootViewHolder(inflater.inflate(R.layout.item_add_scene_foot, parent, false));
        } else {
            return new ActionViewHolder(inflater.inflate(R.layout.item_add_scene_action, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class rather than the view type; the holder was built from
        // getItemViewType for this position, so the item casts below match it.
        if (holder instanceof FootViewHolder) {
            SceneFootBean sceneFootBean = (SceneFootBean) list.get(position);
            // The delete entry is shown only when the footer bean reports edit mode; otherwise it
            // is set to GONE.
            if(sceneFootBean.isEdit()){
                ((FootViewHolder) holder).llDeleteSmart.setVisibility(View.VISIBLE);
                ((FootViewHolder) holder).llDeleteSmart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSceneViewListener.deleteScene();
                    }
                });
            }else{
                ((FootViewHolder) holder).llDeleteSmart.setVisibility(View.GONE);
            }
            ((FootViewHolder) holder).tbShowDashboard.setOnCheckedChangeListener(null);
            ((FootViewHolder) holder).tbShowDashboard.setChecked(sceneFootBean.isStickyOnTop());
            ((FootViewHolder) holder).tbShowDashboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Registered only after setChecked has restored isStickyOnTop on a possibly
                // recycled holder, so the restore is not reported and only user toggles reach
                // checkDashboard with this row's position and new state.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    addSceneViewListener.checkDashboard(position,b);
                }
            });
        } else if (holder instanceof HeadViewHolder) {
            SceneInfo info = (SceneInfo) list.get(position);
            // The header image is center-cropped, then passed through GlideCircleTransform with
            // black_overlay and radius 20, with the four corner flags set by setExceptCorner.
            GlideCircleTransform transform = new GlideCircleTransform(context, R.color.black_overlay, 20);
            transform.setExceptCorner(false, false, true, true);
            RequestBuilder<Drawable> load = Glide.with(context).load(info.getUrl()).
                    apply(new RequestOptions().transform(new CenterCrop(), transform));
            load.into(((HeadViewHolder) holder).ivSceneIcon);
            // With a null or empty name, tvSceneName is not set and the condition line is made
            // INVISIBLE, which keeps its space in the layout. Otherwise it reads condition1 + '
            // "Home "' + condition2 for a scene named Home.
            if(!TextUtils.isEmpty(info.getName())) {
                ((HeadViewHolder) holder).tvSceneName.setText(info.getName());
                ((HeadViewHolder) holder).tvSceneCondition.setText(context.getString(R.string.scenepage_hand_scene_condition1)
                        + " \"" + info.getName() + " \""+context.getString(R.string.scenepage_hand_scene_condition2));
                ((HeadViewHolder) holder).tvSceneCondition.setVisibility(View.VISIBLE);
            }else{
                ((HeadViewHolder) holder).tvSceneCondition.setVisibility(View.INVISIBLE);
            }

            ((HeadViewHolder) holder).ivEditName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the name as read when the row was bound, which may be null or empty.
                    addSceneViewListener.editSceneName(info.getName());
                }
            });

            ((HeadViewHolder) holder).ivEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands over the header's bind-time position, not the icon URL.
                    addSceneViewListener.editBgIcon(position);
                }
            });

            ((HeadViewHolder) holder).ivAddAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSceneViewListener.addAction();
                }
            });

        } else if (holder instanceof ActionViewHolder) {
            // Any item that reaches here is treated as a SceneTask; its device icon is
            // center-cropped with 20 px rounded corners.
            SceneTask sceneTask = (SceneTask) list.get(position);
            RequestBuilder<Drawable> load = Glide.with(context).load(sceneTask.getDevIcon()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20)));
            load.into(((ActionViewHolder) holder).ivActionIcon);
            // First pass at the row title: the first scene whose id equals the task's entity id
            // supplies the name. For dpIssue tasks the schema loop below may overwrite it.
            if (sceneBeans != null) {
                for (int i = 0; i < sceneBeans.size(); i++) {
                    if (sceneBeans.get(i).getId().equals(sceneTask.getEntityId())) {
                        ((ActionViewHolder) holder).tvActionName.setText(sceneBeans.get(i).getName());
                        break;
                    }
                }
            }
            // dpIssue actions show online or offline status, put the entity name in tvActionAuto
            // and hide tvAction. Other executors show tvAction and tvActionAuto and hide the
            // status.
            if (sceneTask.getActionExecutor().equals("dpIssue")) {
                if (sceneTask.isDevOnline()) {
                    ((ActionViewHolder) holder).tvActionStatus.setText(context.getString(R.string.normal_online));
                } else {
                    ((ActionViewHolder) holder).tvActionStatus.setText(context.getString(R.string.normal_offline));
                }
                ((ActionViewHolder) holder).tvActionAuto.setText(sceneTask.getEntityName());
                ((ActionViewHolder) holder).tvAction.setVisibility(View.GONE);
                ((ActionViewHolder) holder).tvActionStatus.setVisibility(View.VISIBLE);
            } else {
                ((ActionViewHolder) holder).tvActionAuto.setVisibility(View.VISIBLE);
                ((ActionViewHolder) holder).tvAction.setVisibility(View.VISIBLE);
                ((ActionViewHolder) holder).tvActionStatus.setVisibility(View.GONE);
            }

            // Second pass builds the row text from the task's executor properties; ruleEnable and
            // ruleDisable set only tvAction, and other executors set no text here.
            if (sceneTask.getActionExecutor().equals("dpIssue")) {
                // Looks up the device by the task's entity id in the home SDK data instance, then
                // walks its schema. A device removed from the home, or not cached, has none.
                DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(sceneTask.getEntityId());
                // A null device yields an empty map, so both loops do nothing and the title from
                // the scene lookup stays; this also means deviceBean is non-null whenever the loop
                // body runs.
                Map<String, SchemaBean> schemaMap = deviceBean == null ? new HashMap<String, SchemaBean>() : deviceBean.getSchemaMap();
                List<SchemaBean> schemalist = new ArrayList<>();
                for (Map.Entry<String, SchemaBean> entry : schemaMap.entrySet()) {
                    schemalist.add(entry.getValue());
                }
                for (int i = 0; i < schemalist.size(); i++) {
                    // Only schema entries whose id is a key in the task's executor properties are
                    // shown. With several matches each one overwrites tvActionName, so the last in
                    // map iteration order is what remains.
                    if (sceneTask.getExecutorProperty().containsKey(schemalist.get(i).getId())) {
                        // Display metadata is keyed by product id and then by data-point id; a
                        // product missing from this map leaves the title unchanged.
                        if (WifiActivity.getSceneMap().containsKey(deviceBean.getProductId())) {
                            String dpName = ((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemalist.get(i).getId())).get("name").toString();
                            String value = sceneTask.getExecutorProperty().get(schemalist.get(i).getId()) + "";
                            // Value-type points are divided by the metadata's zoom with integer
                            // division, so value 255 with zoom 10 shows "Name: 25".
                            if (TextUtils.equals(schemalist.get(i).getSchemaType(), "value")) {
                                int zoom = (Integer) ((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemalist.get(i).getId())).get("zoom");
                                ((ActionViewHolder) holder).tvActionName.setText(dpName + ": " + (Integer.valueOf(value) / zoom));
                            } else {
                                // For boolean points "true" and "false" become the power on and
                                // off strings, except for the two product and point pairs checked
                                // below, which show the letters f and c. Any other value is shown
                                // as it is.
                                if (value.equals("true")) {
                                    if ((deviceBean.getProductId().equals("uhfbevmti9jwoymb") && schemalist.get(i).getId().equals("101"))
                                            || (deviceBean.getProductId().equals("s6xz314im2e1glep") && schemalist.get(i).getId().equals("110")))
                                        value = "f";
                                    else {
                                        value = context.getString(R.string.c929_power_on);
                                    }
                                } else if (value.equals("false")) {
                                    if ((deviceBean.getProductId().equals("uhfbevmti9jwoymb") && schemalist.get(i).getId().equals("101"))
                                            || (deviceBean.getProductId().equals("s6xz314im2e1glep") && schemalist.get(i).getId().equals("110")))
                                        value = "c";
                                    else {
                                        value = context.getString(R.string.c929_power_off);
                                    }
                                }
                                ((ActionViewHolder) holder).tvActionName.setText(dpName + ": " + value);
                            }
                        }
                    }
                }
            } else if (sceneTask.getActionExecutor().equals("ruleEnable")) {
                ((ActionViewHolder) holder).tvAction.setText(context.getString(R.string.normal_enable));
            } else if (sceneTask.getActionExecutor().equals("ruleDisable")) {
                ((ActionViewHolder) holder).tvAction.setText(context.getString(R.string.normal_disable));
            }

            ((ActionViewHolder) holder).rlAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the SceneTask bound to this row so the host can open it.
                    addSceneViewListener.actionItemClick(sceneTask);
                }
            });

            ((ActionViewHolder) holder).tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes both the task and the position captured when this row was bound.
                    addSceneViewListener.actionDelete(sceneTask, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row kind, header and footer included.
        return list.size();
    }

    /**
     * Holder for the String placeholder row; its layout is static, so nothing is bound.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the header views looked up once on creation; onBindViewHolder fills them from a
     * SceneInfo.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSceneIcon;
        TextView tvSceneName;
        TextView tvSceneCondition;
        ImageView ivEditName;
        ImageView ivEditIcon;
        ImageView ivAddAction;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneIcon = itemView.findViewById(R.id.iv_scene_icon);
            tvSceneName = itemView.findViewById(R.id.tv_scene_name);
            tvSceneCondition = itemView.findViewById(R.id.tv_scene_condition);
            ivEditName = itemView.findViewById(R.id.iv_scene_edit);
            ivEditIcon = itemView.findViewById(R.id.iv_scene_icon_edit);
            ivAddAction = itemView.findViewById(R.id.iv_add_action);
        }
    }

    /**
     * Holds the footer toggle and delete entry, bound from a SceneFootBean.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        ToggleButton tbShowDashboard;

        LinearLayout llDeleteSmart;
        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tbShowDashboard = itemView.findViewById(R.id.tb_show_dashboard);
            llDeleteSmart = itemView.findViewById(R.id.delete_smart_layout);
        }
    }

    /**
     * Holds the action row views; tvActionName receives the scene name or the data-point text.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        ImageView ivActionIcon;
        TextView tvActionName;
        TextView tvActionStatus;
        TextView tvAction;
        TextView tvActionAuto;
        TextView tvDelete;
        RelativeLayout rlAction;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            ivActionIcon = itemView.findViewById(R.id.action_device_icon);
            tvActionName = itemView.findViewById(R.id.action_device_name);
            tvActionStatus = itemView.findViewById(R.id.action_device_status);
            tvAction = itemView.findViewById(R.id.actoin_device_action);
            tvActionAuto = itemView.findViewById(R.id.action_device_auto);
            tvDelete = itemView.findViewById(R.id.tv_actions_delete);
            rlAction =  itemView.findViewById(R.id.action_layout);
        }
    }

    /**
     * Callbacks the host implements; because the adapter changes no data, each callback must apply
     * its own change to the list and notify the adapter.
     */
    public interface AddSceneViewListener{
        void editSceneName(String name);
        void editBgIcon(int position);
        void addAction();
        void deleteScene();
        void actionItemClick(SceneTask sceneTask);
        void actionDelete(SceneTask sceneTask,int position);
        void checkDashboard(int position,boolean isCheck);
    }
}
