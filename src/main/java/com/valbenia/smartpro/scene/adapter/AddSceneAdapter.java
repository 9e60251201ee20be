/*
 * Shows the scene editor as a RecyclerView of mixed rows, picking each row's layout from the
 * runtime class of the matching element in list. getItemViewType maps the element to one of four
 * view type codes, and onCreateViewHolder inflates the layout for that code. onBindViewHolder then
 * recognises the holder class and casts the same element back to its bean. Each user action on a
 * row (rename, change icon, add, open or delete an action, dashboard toggle, delete scene) is
 * forwarded to the one AddSceneViewListener given to the constructor. The adapter itself never
 * changes list or sceneBeans.
 */
package com.valbenia.smartpro.scene.adapter;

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
import com.valbenia.smartpro.scene.bean.SceneFootBean;
import com.valbenia.smartpro.scene.bean.SceneInfo;
import com.valbenia.smartpro.scene.utils.GlideCircleTransform;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.ArrayList;
import java.util.List;

public class AddSceneAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order: a String gives the empty row, a SceneInfo the head and a
     * SceneFootBean the foot. Any other element is bound as a SceneTask action row, so it must be
     * a SceneTask or binding throws ClassCastException.
     */
    private List<Object> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Used only to find an action row's display name by matching a SceneBean id to the task's
     * entity id; when it is null, no lookup happens.
     */
    private ArrayList<SceneBean> sceneBeans;
    private AddSceneViewListener addSceneViewListener;

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; they only need to differ
     * from each other.
     */
    public static final int SCENE_EMPTY = 7;
    public static final int SCENE_HEAD = 8;
    public static final int SCENE_ACTION = 9;
    public static final int SCENE_FOOT = 10;
    /**
     * The inflater is created once from context and reused for every row.
     */
    public AddSceneAdapter(Context context, List<Object> list,ArrayList<SceneBean> sceneBeans,AddSceneViewListener addSceneViewListener) {
        this.context = context;
        this.list = list;
        this.sceneBeans = sceneBeans;
        this.addSceneViewListener = addSceneViewListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the order String, SceneInfo, SceneFootBean, and everything else falls to
        // SCENE_ACTION, so a null element also becomes an action row.
        if (list.get(position) instanceof String){
            return SCENE_EMPTY;
        }else if (list.get(position) instanceof SceneInfo){
            return SCENE_HEAD;
        }else if (list.get(position) instanceof SceneFootBean){
            return SCENE_FOOT;
        } else {
            return SCENE_ACTION;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Any code not matched here, SCENE_ACTION included, gets the action layout.
        if (i == SCENE_EMPTY){
            View view = inflater.inflate(R.layout.item_add_scene_action_empty,viewGroup,false);
            return new EmptyViewHolder(view);
        }else if (i == SCENE_HEAD){
            View view = inflater.inflate(R.layout.item_add_scene_head,viewGroup,false);
            return new HeadViewHolder(view);
        }else if (i == SCENE_FOOT){
            View view = inflater.inflate(R.layout.item_add_scene_foot,viewGroup,false);
            return new FootViewHolder(view);
        }else {
            View view = inflater.inflate(R.layout.item_add_scene_action,viewGroup,false);
            return new ActionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        // Binding branches on the holder class, which matches the element class because both come
        // from getItemViewType for the same position.
        if (viewHolder instanceof FootViewHolder){
            SceneFootBean sceneFootBean = (SceneFootBean)list.get(i);
            // The delete-scene entry is shown, and its click handler attached, only when isEdit()
            // is true.
            if (sceneFootBean.isEdit()){
                ((FootViewHolder)viewHolder).llDeleteSmart.setVisibility(View.VISIBLE);
                ((FootViewHolder)viewHolder).llDeleteSmart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSceneViewListener.deleteScene();
                    }
                });
            }else {
                ((FootViewHolder)viewHolder).llDeleteSmart.setVisibility(View.GONE);
            }
            ((FootViewHolder)viewHolder).tbShowDashboard.setOnCheckedChangeListener(null);
            ((FootViewHolder)viewHolder).tbShowDashboard.setChecked(sceneFootBean.isStickyOnTop());
            ((FootViewHolder)viewHolder).tbShowDashboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reports the position captured at bind time. The listener was cleared before
                    // setChecked, so restoring isStickyOnTop on a recycled row never reaches
                    // checkDashboard.
                    addSceneViewListener.checkDashboard(i,isChecked);
                }
            });
        }else if (viewHolder instanceof HeadViewHolder){
            SceneInfo sceneInfo = (SceneInfo)list.get(i);
            // A new transform is built on every bind and applied after CenterCrop, so the image is
            // first cropped to fill the view and then passed to it.
            GlideCircleTransform transform = new GlideCircleTransform(context,R.color.black_overlay, 20);
            transform.setExceptCorner(false, false, true, true);
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(sceneInfo.getUrl())
                    .apply(new RequestOptions().transform(new CenterCrop(),transform));
            requestBuilder.into(((HeadViewHolder)viewHolder).ivSceneIcon);
            // With an empty or null name the condition line is made INVISIBLE rather than GONE, so
            // it keeps its space. Otherwise, for the name Home it reads condition1, a space, a
            // quote, Home, a space, a quote, then condition2.
            if (!TextUtils.isEmpty(sceneInfo.getName())){
                ((HeadViewHolder)viewHolder).tvSceneName.setText(sceneInfo.getName());
                ((HeadViewHolder)viewHolder).tvSceneCondition.setText(context.getResources().getString(R.string.scenepage_hand_scene_condition1)+" \""+ sceneInfo.getName() +" \""+context.getResources().getString(R.string.scenepage_hand_scene_condition2));
                ((HeadViewHolder)viewHolder).tvSceneCondition.setVisibility(View.VISIBLE);
            } else {
                ((HeadViewHolder)viewHolder).tvSceneCondition.setVisibility(View.INVISIBLE);
            }

            ((HeadViewHolder)viewHolder).ivEditName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the name read from this SceneInfo at click time, not the text view's
                    // contents.
                    addSceneViewListener.editSceneName(sceneInfo.getName());
                }
            });

            ((HeadViewHolder)viewHolder).ivEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the head row's position as captured at bind time.
                    addSceneViewListener.editBgIcon(i);
                }
            });

            ((HeadViewHolder)viewHolder).ivAddAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSceneViewListener.addAction();
                }
            });
        }else if (viewHolder instanceof ActionViewHolder){
            SceneTask task = (SceneTask)list.get(i);
            // The device icon is cropped to fill and given rounded corners with a radius of 20
            // pixels.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(task.getDevIcon())
                    .apply(new RequestOptions().transform(new CenterCrop(),new RoundedCorners(20)));
            requestBuilder.into(((ActionViewHolder)viewHolder).ivActionIcon);
            if (sceneBeans != null){
                for (int j = 0; j < sceneBeans.size(); j++) {
                    // Linear scan in which the first SceneBean whose id equals the task's entity
                    // id supplies the name; with no match, tvActionName is not set here.
                    if (sceneBeans.get(j).getId().equals(task.getEntityId())){
                        ((ActionViewHolder)viewHolder).tvActionName.setText(sceneBeans.get(j).getName());
                        break;
                    }
                }
            }

            // For the dpIssue executor the status line shows online or offline, tvActionAuto shows
            // the entity name and tvAction is hidden. Other executors show tvAction and
            // tvActionAuto and hide the status line.
            if (task.getActionExecutor().equals("dpIssue")) {
                if (task.isDevOnline()) {
                    ((ActionViewHolder)viewHolder).tvActionStatus.setText(context.getString(R.string.normal_online));
                } else {
                    ((ActionViewHolder)viewHolder).tvActionStatus.setText(context.getString(R.string.normal_offline));
                }
                ((ActionViewHolder)viewHolder).tvActionAuto.setText(task.getEntityName());
                ((ActionViewHolder)viewHolder).tvAction.setVisibility(View.GONE);
                ((ActionViewHolder)viewHolder).tvActionStatus.setVisibility(View.VISIBLE);
            }else {
                ((ActionViewHolder)viewHolder).tvActionAuto.setVisibility(View.VISIBLE);
                ((ActionViewHolder)viewHolder).tvAction.setVisibility(View.VISIBLE);
                ((ActionViewHolder)viewHolder).tvActionStatus.setVisibility(View.GONE);
            }
            // For dpIssue, the name set from sceneBeans above is replaced by the first value of
            // getActionDisplayNew(). That value is read as a list whose elements 0 and 1 are
            // joined by a spaced colon, so the pair Switch and On shows Switch : On; it must hold
            // at least two Strings. ruleEnable and ruleDisable only set tvAction's text.
            if (task.getActionExecutor().equals("dpIssue")){
                if (task.getActionDisplayNew() != null && task.getActionDisplayNew().values() != null){
                    List datas = new ArrayList(task.getActionDisplayNew().values());
                    List displayPair = (List)datas.get(0);
                    ((ActionViewHolder)viewHolder).tvActionName.setText((String)displayPair.get(0)+" : "+(String)displayPair.get(1));
                }
            }else if (task.getActionExecutor().equals("ruleEnable")){
                ((ActionViewHolder)viewHolder).tvAction.setText(context.getString(R.string.normal_enable));
            }else if (task.getActionExecutor().equals("ruleDisable")){
                ((ActionViewHolder)viewHolder).tvAction.setText(context.getString(R.string.normal_disable));
            }

            ((ActionViewHolder)viewHolder).rlAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the task object bound to this row.
                    addSceneViewListener.actionItemClick(task);
                }
            });

            ((ActionViewHolder)viewHolder).tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports both the task and the position i captured at bind time.
                    addSceneViewListener.actionDelete(task,i);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count is the size of list, with the head, empty and foot entries counted as ordinary
        // elements.
        return list.size();
    }

    /**
     * Holds no views, since the empty layout is never bound.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder{

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the head row's views once per inflation, so binding avoids repeated findViewById
     * calls.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView ivSceneIcon,ivEditName,ivEditIcon,ivAddAction;
        TextView tvSceneName,tvSceneCondition;
        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneIcon = (ImageView) itemView.findViewById(R.id.iv_scene_icon);
            tvSceneName = (TextView) itemView.findViewById(R.id.tv_scene_name);
            tvSceneCondition = (TextView) itemView.findViewById(R.id.tv_scene_condition);
            ivEditName = (ImageView) itemView.findViewById(R.id.iv_scene_edit);
            ivEditIcon = (ImageView) itemView.findViewById(R.id.iv_scene_icon_edit);
            ivAddAction = (ImageView) itemView.findViewById(R.id.iv_add_action);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder{
        ToggleButton tbShowDashboard;
        LinearLayout llDeleteSmart;
        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tbShowDashboard = itemView.findViewById(R.id.tb_show_dashboard);
            llDeleteSmart = itemView.findViewById(R.id.delete_smart_layout);
        }
    }

    /**
     * Caches the action row's views once per inflation; tvDelete and rlAction carry the delete and
     * open click handlers.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder{
        ImageView ivActionIcon;
        TextView tvActionName,tvActionStatus,tvAction,tvActionAuto,tvDelete;
        RelativeLayout rlAction;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            ivActionIcon = (ImageView) itemView.findViewById(R.id.action_device_icon);
            tvActionName = (TextView)itemView.findViewById(R.id.action_device_name);
            tvActionStatus = (TextView)itemView.findViewById(R.id.action_device_status);
            tvAction = (TextView)itemView.findViewById(R.id.actoin_device_action);
            tvActionAuto = (TextView) itemView.findViewById(R.id.action_device_auto);
            tvDelete = itemView.findViewById(R.id.tv_actions_delete);
            rlAction = (RelativeLayout) itemView.findViewById(R.id.action_layout);
        }
    }

    /**
     * Callbacks for each row interaction; any position passed is the one captured when the row was
     * bound.
     */
    public interface AddSceneViewListener{
        void actionDelete(SceneTask task,int position);
        void actionItemClick(SceneTask task);
        void addAction();
        void editSceneName(String name);
        void editBgIcon(int position);
        void checkDashboard(int position,boolean show);
        void deleteScene();
    }
}
