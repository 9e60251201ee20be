/*
 * Renders the screen for editing an automation as one RecyclerView list of mixed objects: an
 * AutomationInfo header, SceneCondition rows, SceneTask rows, marker strings for the empty
 * sections and the task header, and a Boolean footer. getItemViewType maps each item's class, or
 * its marker text, to a view-type constant. onCreateViewHolder inflates the layout for that
 * constant, and onBindViewHolder fills the holder from the same list position. The adapter never
 * changes the list itself; every click goes to the AddAutomationViewListener given at
 * construction, often with the item and its bound position. Weekday names are loaded once in the
 * constructor and reused to format timer conditions.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.scene.bean.AutomationInfo;
import com.valbenia.smartpro.scene.utils.GlideCircleTransform;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddAutomationAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder; each value selects one
     * layout and holder class, so a new row kind needs an id handled in both methods plus a branch
     * in onBindViewHolder.
     */
    public static final int CONDITION_EMPTY = 0;
    public static final int TASK_EMPTY = 1;
    public static final int SCENE_INFO = 2;
    public static final int TASK_HEAD = 3;
    public static final int AUTO_CONDITION = 4;
    public static final int AUTO_TASK = 5;
    public static final int AUTO_FOOT = 6;

    /**
     * Held by reference from the caller; its order is the on-screen order and the runtime type of
     * each element decides that row's view type.
     */
    private List<Object> list;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Localized day names indexed from Sunday at 0 to Saturday at 6, matching the character order
     * of a timer condition's seven-character loops string.
     */
    private String[] weeks;

    public AddAutomationAdapter(Context context, List<Object> list,
                                AddAutomationViewListener addAutomationViewListener) {
        this.context = context;
        this.list = list;
        this.addAutomationViewListener = addAutomationViewListener;
        inflater = LayoutInflater.from(context);

        weeks = new String[]{context.getString(R.string.normal_sunday), context.getString(R.string.normal_monday),
                context.getString(R.string.normal_tuesday), context.getString(R.string.normal_wednesday),
                context.getString(R.string.normal_thursday), context.getString(R.string.normal_friday),
                context.getString(R.string.normal_saturday)};
    }


    /**
     * String items are checked first, and only the exact texts TASK_EMPTY, CONDITIONS_EMPTY and
     * TASK_HEAD are recognized; any other string, like any unmatched object, falls through to
     * AUTO_FOOT. Other items are matched by class: AutomationInfo gives SCENE_INFO, SceneCondition
     * gives AUTO_CONDITION and SceneTask gives AUTO_TASK.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof String) {
            if (list.get(position).toString().equals("TASK_EMPTY")) {
                return TASK_EMPTY;
            }
            if (list.get(position).toString().equals("CONDITIONS_EMPTY")) {
                return CONDITION_EMPTY;
            }
            if (list.get(position).toString().equals("TASK_HEAD")) {
                return TASK_HEAD;
            }
        } else {
            if (list.get(position) instanceof AutomationInfo) {
                return SCENE_INFO;
            }
            if (list.get(position) instanceof SceneCondition) {
                return AUTO_CONDITION;
            }
            if (list.get(position) instanceof SceneTask) {
                return AUTO_TASK;
            }
            // Returns the same type as the fallback below; the footer bind later casts the item to
            // boolean, so footer items are expected to be Boolean.
            if (list.get(position) instanceof Boolean) {
                return AUTO_FOOT;
            }
            return AUTO_FOOT;
        }
        return AUTO_FOOT;
    }

    /**
     * Each layout is inflated against parent without attaching it, because RecyclerView attaches
     * the view itself; each of the seven view types has its own branch.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == CONDITION_EMPTY) {
            return new ConditionEmptyViewHolder(inflater.inflate(R.layout.item_add_auto_condition_empty, parent, false));
        }
        if (viewType == TASK_EMPTY) {
            return new TaskEmptyViewHolder(inflater.inflate(R.layout.item_add_scene_action_empty, parent, false));
        }
        if (viewType == TASK_HEAD) {
            return new TaskHeadViewHolder(inflater.inflate(R.layout.item_add_automation_task_head, parent, false));
        }
        if (viewType == AUTO_FOOT) {
            return new FootViewHolder(inflater.inflate(R.layout.item_add_automation_foot, parent, false));
        }
        if (viewType == SCENE_INFO) {
            return new InfoViewHolder(inflater.inflate(R.layout.item_add_automation_head, parent, false));
        }
        if (viewType == AUTO_CONDITION) {
            return new ConditionViewHolder(inflater.inflate(R.layout.item_add_scene_condition, parent, false));
        }
        if (viewType == AUTO_TASK) {
            return new TaskViewHolder(inflater.inflate(R.layout.item_add_scene_action, parent, false));
        }

        return null;
    }

    /**
     * Dispatches on the holder's class rather than the view type, and casts list.get(i) to the
     * type that getItemViewType used to choose that holder. Click handlers capture i from this
     * bind, so the listener gets the position the row had when it was last bound. The two
     * empty-state holders have no branch and show their layouts as inflated.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        if (viewHolder instanceof TaskHeadViewHolder) {
            TaskHeadViewHolder taskHeadViewHolder = (TaskHeadViewHolder) viewHolder;
            taskHeadViewHolder.ivAddAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAutomationViewListener.addTask();
                }
            });
        } else if (viewHolder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) viewHolder;
            // A true footer value shows the delete row and wires it to deleteScene; false hides it
            // with GONE so it takes no space.
            if ((boolean) list.get(i)) {
                footViewHolder.llDeleteSmart.setVisibility(View.VISIBLE);
                footViewHolder.llDeleteSmart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addAutomationViewListener.deleteScene();
                    }
                });
            } else {
                footViewHolder.llDeleteSmart.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof InfoViewHolder) {
            InfoViewHolder infoViewHolder = (InfoViewHolder) viewHolder;
            final AutomationInfo info = (AutomationInfo) list.get(i);

            // The header image is center-cropped first and then passed through a
            // GlideCircleTransform built with black_overlay and 20.0F, with corners set through
            // setExceptCorner; each transform works on the previous one's result.
            GlideCircleTransform transform = new GlideCircleTransform(context, R.color.black_overlay, 20.0F);
            transform.setExceptCorner(false, false, true, true);

            Glide.with(context).load(info.getUrl()).apply(new RequestOptions().transform(new CenterCrop(), transform)).into(infoViewHolder.ivSceneIcon);
            // A null or empty name leaves the text that the layout or an earlier bind put there.
            if (!TextUtils.isEmpty(info.getName()))
                infoViewHolder.tvSceneName.setText(info.getName());
            // Only match types 1 and 2 have labels; for any other value tvType keeps its previous
            // text, and tapping it still calls selectType.
            if (info.getMatchType() == 1) {
                infoViewHolder.tvType.setText(context.getString(R.string.scenepage_scene_condition_title1));
            } else if (info.getMatchType() == 2) {
                infoViewHolder.tvType.setText(context.getString(R.string.scenepage_scene_condition_title2));
            }

            infoViewHolder.ivEditName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the current name, which may be null or empty, so the listener can
                    // prefill its editor.
                    addAutomationViewListener.editSceneName(info.getName());
                }
            });

            infoViewHolder.ivEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header's bound position is passed here, not the AutomationInfo object.
                    addAutomationViewListener.editBgIcon(i);
                }
            });

            infoViewHolder.ivAddCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAutomationViewListener.addCondition();
                }
            });
            infoViewHolder.tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAutomationViewListener.selectType();
                }
            });

        } else if (viewHolder instanceof ConditionViewHolder) {
            ConditionViewHolder conditionViewHolder = (ConditionViewHolder) viewHolder;
            final SceneCondition condition = (SceneCondition) list.get(i);
            // Branches on entity type. Types 1 and 3 hide the time field and show the entity name
            // and expression text: type 1 uses the bundled device icon and type 3 loads the
            // condition's icon URL. Type 6 is a timer; other types rewrite no fields and only get
            // the click handlers.
            if (condition.getEntityType() == 1) {
                conditionViewHolder.tvConditioinTime.setVisibility(View.GONE);
                Glide.with(context).load(R.mipmap.scene_control_device).into(conditionViewHolder.ivConditionIcon);
                conditionViewHolder.tvConditionContent.setText(condition.getEntityName());
                conditionViewHolder.tvConditionName.setText(condition.getExprDisplay());

            } else if (condition.getEntityType() == 3) {
                conditionViewHolder.tvConditioinTime.setVisibility(View.GONE);
                Glide.with(context).load(condition.getIconUrl()).into(conditionViewHolder.ivConditionIcon);
                conditionViewHolder.tvConditionName.setText(condition.getExprDisplay());
                conditionViewHolder.tvConditionContent.setText(condition.getEntityName());
            } else if (condition.getEntityType() == 6) {
                conditionViewHolder.tvConditioinTime.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.mipmap.scene_timer).into(conditionViewHolder.ivConditionIcon);
                conditionViewHolder.tvConditionContent.setText(context.getString(R.string.scene_schedule));
                String date = "";
                String loops = "";
                String time = "";
                // The first expression element holds the timer fields and may be either a HashMap
                // or a fastjson JSONObject, so both shapes are read the same way. Concatenating
                // with an empty string turns a missing key into the text "null" rather than a null
                // reference.
                List<Object> expr = condition.getExpr();
                if (expr.get(0) instanceof HashMap) {
                    HashMap<String, Object> map = (HashMap<String, Object>) (expr.get(0));
                    date = map.get("date") + "";
                    loops = map.get("loops") + "";
                    time = map.get("time") + "";
                } else {
                    com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) (expr.get(0));
                    date = jsonObject.get("date") + "";
                    loops = jsonObject.get("loops") + "";
                    time = jsonObject.get("time") + "";
                }
                // Trimming lets the equality checks and the character walk below ignore
                // surrounding spaces in the stored values.
                date = date.trim();
                loops = loops.trim();
                time = time.trim();

                // The date is shown as its last four characters split two and two, so a date
                // ending in wxyz displays as wx/yz; the date needs at least four characters.
                if (loops.equals("0000000")) { //只执行一次
                    String dateshow = date.substring(date.length() - 4, date.length() - 2) + "/"
                            + date.substring(date.length() - 2, date.length());
                    conditionViewHolder.tvConditionName.setText(dateshow);
                } else if (loops.equals("1111111")) {
                    conditionViewHolder.tvConditionName.setText(context.getString(R.string.normal_every));
                } else {
                    // Prepending a space makes split("") return that space at index 0 and the
                    // seven loop characters at 1 to 7, so index - 1 addresses weeks from Sunday.
                    // Example: loops 0100010 has ones at indexes 2 and 6, which selects weeks[1]
                    // and weeks[5], the Monday and Friday strings. Each is appended with a comma,
                    // and the substring below drops the last comma.
                    String[] split = (" " + loops).split("");
                    StringBuffer buffer = new StringBuffer();
                    for (int index = 1; index < split.length; index++) {
                        if (split[index].equals("1")) {
                            buffer.append(weeks[index - 1]);
                            buffer.append(",");
                        }
                    }
                    String conditionName = buffer.substring(0, buffer.length() - 1);
                    conditionViewHolder.tvConditionName.setText(conditionName);
                }

                // The time value is shown exactly as stored after trimming, with no reformatting.
                conditionViewHolder.tvConditioinTime.setText(time);
            }

            // Both handlers pass the condition and its bound position so the owner can open or
            // remove the matching list entry.
            conditionViewHolder.rlCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAutomationViewListener.conditionItemClick(condition, i);
                }
            });
            conditionViewHolder.tvDeleteCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAutomationViewListener.deleteCondition(condition, i);
                }
            });

        } else if (viewHolder instanceof TaskViewHolder) {
            // For tasks whose executor is appPushTrigger, icon, name and status setup is skipped;
            // only the two click handlers below are attached.
            final SceneTask task = (SceneTask) list.get(i);
            if (!task.getActionExecutor().equals("appPushTrigger")) {

                // The device icon is center-cropped and then given rounded corners with a radius
                // of 20 pixels, since RoundedCorners takes pixels.
                Glide.with(context).load(task.getDevIcon()).apply(
                        new RequestOptions().transform(new CenterCrop(),
                                new RoundedCorners(20))).into(((TaskViewHolder) viewHolder).ivActionIcon);
                ((TaskViewHolder) viewHolder).tvActionName.setText(task.getEntityName());
                // This first pass sets the status and secondary text. dpIssue shows online or
                // offline and repeats the entity name in tvActionAuto. ruleTrigger and every other
                // executor hide the status, show tvAction and use one of two list titles.
                if (task.getActionExecutor().equals("dpIssue")) {
                    if (task.isDevOnline()) {
                        ((TaskViewHolder) viewHolder).tvActionStatus.setText(context.getString(R.string.normal_online));
                    } else {
                        ((TaskViewHolder) viewHolder).tvActionStatus.setText(context.getString(R.string.normal_offline));
                    }
                    ((TaskViewHolder) viewHolder).tvActionAuto.setText(task.getEntityName());
                    ((TaskViewHolder) viewHolder).tvAction.setVisibility(View.GONE);
                    ((TaskViewHolder) viewHolder).tvActionStatus.setVisibility(View.VISIBLE);
                } else if (task.getActionExecutor().equals("ruleTrigger")) {
                    ((TaskViewHolder) viewHolder).tvAction.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) viewHolder).tvActionAuto.setText(context.getString(R.string.scenepage_list_title1));
                    ((TaskViewHolder) viewHolder).tvActionStatus.setVisibility(View.GONE);
                } else {
                    ((TaskViewHolder) viewHolder).tvAction.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) viewHolder).tvActionAuto.setText(context.getString(R.string.scenepage_list_title2));
                    ((TaskViewHolder) viewHolder).tvActionStatus.setVisibility(View.GONE);
                }

                // This second pass sets the action text. dpIssue replaces the name with its first
                // display pair; ruleEnable, ruleDisable and every other executor write a label
                // into tvAction instead.
                if (task.getActionExecutor().equals("dpIssue")) {
                    if (task.getActionDisplayNew() != null && task.getActionDisplayNew().values() != null) {
                        // Only the first value of actionDisplayNew is used. It is cast to a list
                        // whose first two elements are joined, so a value of [Power, On] makes the
                        // name read "Power : On". The map's iteration order decides which entry
                        // comes first.
                        List displayPair = (List) new ArrayList<>(task.getActionDisplayNew().values()).get(0);
                        ((TaskViewHolder) viewHolder).tvActionName.setText((String) displayPair.get(0) + " : " + (String) displayPair.get(1));
                    }
                } else if (task.getActionExecutor().equals("ruleEnable")) {
                    ((TaskViewHolder) viewHolder).tvAction.setText(context.getString(R.string.normal_enable));
                } else if (task.getActionExecutor().equals("ruleDisable")) {
                    ((TaskViewHolder) viewHolder).tvAction.setText(context.getString(R.string.normal_disable));
                } else
                    ((TaskViewHolder) viewHolder).tvAction.setText(context.getString(R.string.scenepage_execute));
            }
            ((TaskViewHolder) viewHolder).rlAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the task is passed here, while deleteTask below also gets the bound
                    // position.
                    addAutomationViewListener.taskItemClick(task);
                }
            });
            ((TaskViewHolder) viewHolder).tvDeleteTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAutomationViewListener.deleteTask(task, i);
                }
            });
        }
    }

    /**
     * The count includes the header, the marker strings and the footer as well as the conditions
     * and tasks.
     */
    @Override
    public int getItemCount() {
        return list.size();

    }

    /**
     * Holder for an empty-state row; its layout needs no view lookups and is never bound.
     */
    class TaskEmptyViewHolder extends RecyclerView.ViewHolder {

        public TaskEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class ConditionEmptyViewHolder extends RecyclerView.ViewHolder {

        public ConditionEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the delete row so each footer bind can toggle its visibility and click handler.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llDeleteSmart;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            llDeleteSmart = (LinearLayout) itemView.findViewById(R.id.delete_smart_layout);
        }
    }

    class TaskHeadViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAddAction;

        public TaskHeadViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAddAction = (ImageView) itemView.findViewById(R.id.iv_add_action);
        }
    }

    /**
     * Looks up the header views once per holder so later binds reuse them; ivSceneIcon shows the
     * image, and ivEditIcon is the separate control that opens the icon editor.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSceneIcon, ivEditName, ivEditIcon, ivAddCondition;
        TextView tvSceneName, tvType;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneIcon = (ImageView) itemView.findViewById(R.id.iv_scene_icon);
            tvSceneName = (TextView) itemView.findViewById(R.id.tv_scene_name);
            ivEditName = (ImageView) itemView.findViewById(R.id.iv_scene_edit);
            ivEditIcon = (ImageView) itemView.findViewById(R.id.iv_scene_icon_edit);
            tvType = (TextView) itemView.findViewById(R.id.tv_condition_type);
            ivAddCondition = (ImageView) itemView.findViewById(R.id.iv_add_condition);
        }
    }

    /**
     * Caches the task-row views once so each bind writes text, visibility and handlers straight
     * into them.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView ivActionIcon;
        TextView tvActionName;
        TextView tvActionStatus;
        TextView tvAction;
        TextView tvActionAuto;
        TextView tvDeleteTask;
        RelativeLayout rlAction;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            ivActionIcon = (ImageView) itemView.findViewById(R.id.action_device_icon);
            tvActionName = (TextView) itemView.findViewById(R.id.action_device_name);
            tvActionStatus = (TextView) itemView.findViewById(R.id.action_device_status);
            tvAction = (TextView) itemView.findViewById(R.id.actoin_device_action);
            tvActionAuto = (TextView) itemView.findViewById(R.id.action_device_auto);
            tvDeleteTask = (TextView) itemView.findViewById(R.id.tv_actions_delete);
            rlAction = (RelativeLayout) itemView.findViewById(R.id.action_layout);
        }
    }

    /**
     * Caches the condition-row views; tvConditioinTime is made visible only for type 6 timer
     * conditions.
     */
    class ConditionViewHolder extends RecyclerView.ViewHolder {
        ImageView ivConditionIcon;
        TextView tvConditionName;
        TextView tvConditioinTime;
        TextView tvConditionContent;
        TextView tvDeleteCondition;
        LinearLayout rlCondition;

        public ConditionViewHolder(@NonNull View itemView) {
            super(itemView);
            ivConditionIcon = (ImageView) itemView.findViewById(R.id.scene_condition_icon);
            tvConditionName = (TextView) itemView.findViewById(R.id.scene_condition_name);
            tvConditioinTime = (TextView) itemView.findViewById(R.id.scene_condition_time);
            tvConditionContent = (TextView) itemView.findViewById(R.id.scene_condition_content);
            tvDeleteCondition = (TextView) itemView.findViewById(R.id.tv_conditions_delete);
            rlCondition = (LinearLayout) itemView.findViewById(R.id.condition_layout);
        }
    }

    /**
     * Set once in the constructor and called directly from every click handler this adapter
     * attaches.
     */
    private AddAutomationViewListener addAutomationViewListener;

    /**
     * The host screen implements these callbacks. The adapter only reports clicks through them, so
     * the host must change the list and notify the adapter; the positions it receives come from
     * the row's last bind.
     */
    public interface AddAutomationViewListener {
        void addTask();

        void deleteScene();

        void taskItemClick(SceneTask task);

        void deleteTask(SceneTask task, int i);

        void conditionItemClick(SceneCondition condition, int i);

        void deleteCondition(SceneCondition condition, int i);

        void editBgIcon(int i);

        void editSceneName(String name);

        void addCondition();

        void selectType();
    }
}
