/*
 * Renders the edit screen of an automation as one RecyclerView, where a single mixed list holds
 * marker strings, an AutomationInfo header, SceneCondition and SceneTask entries and a Boolean
 * footer. getItemViewType maps each element's runtime type to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Device conditions and device tasks
 * become readable text by looking up each data point in the static scene map of WifiActivity,
 * scaling numbers by its zoom, converting temperatures to the user's unit and mapping true/false
 * to on/off strings. Every click is forwarded to the AddAutomationViewListener given at
 * construction, and the adapter itself never changes the list.
 */
package com.valbenia.smartpro.base.scene.adapter;

import android.content.Context;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.scene.bean.AutomationInfo;
import com.valbenia.smartpro.base.scene.utils.GlideCircleTransform;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw RecyclerView.Adapter, so holders arrive as the base ViewHolder type and onBindViewHolder
 * picks the branch with instanceof checks on the holder class.
 */
public class AddAutomationAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Mixed-type rows in display order: the strings "CONDITIONS_EMPTY", "TASK_HEAD" and
     * "TASK_EMPTY" act as markers, AutomationInfo is the header, SceneCondition and SceneTask are
     * rows, and a Boolean is the footer whose value decides whether the delete row shows.
     */
    private List<Object> list;

    /**
     * Localized day names indexed from Sunday at 0 to Saturday at 6, matching the character
     * positions of a timer condition's loops string.
     */
    private String[] weeks;

    /**
     * View type constants: the values only need to be distinct, since getItemViewType produces
     * them and onCreateViewHolder switches on them.
     */
    private static final int CONDITION_EMPTY = 0;

    private static final int TASK_EMPTY = 1;

    private static final int SCENE_INFO = 2;

    private static final int TASK_HEAD = 3;

    private static final int AUTO_CONDITION = 4;

    private static final int AUTO_TASK = 5;

    private static final int AUTO_FOOT = 6;

    /**
     * Devices of the home, used only to find the product id for a device condition's entity id;
     * may be null, in which case no product id is found.
     */
    private List<DeviceBean> deviceBeans;

    private AddAutomationAdapter.AddAutomationViewListener addAutomationViewListener;

    /**
     * Stores the caller's list reference rather than a copy, so changes the caller makes to it
     * show up after the usual notify call.
     */
    public AddAutomationAdapter(Context context, List<Object> list, AddAutomationViewListener addAutomationViewListener, List<DeviceBean> deviceBeans) {
        this.context = context;
        this.list = list;
        this.deviceBeans = deviceBeans;
        this.addAutomationViewListener = addAutomationViewListener;
        this.inflater = LayoutInflater.from(context);
        // Built once here because getString needs the context; the order must stay Sunday first so
        // loops characters line up.
        weeks = new String[]{
                context.getString(R.string.normal_sunday),
                context.getString(R.string.normal_monday),
                context.getString(R.string.normal_tuesday),
                context.getString(R.string.normal_wednesday),
                context.getString(R.string.normal_thursday),
                context.getString(R.string.normal_friday),
                context.getString(R.string.normal_saturday)
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as AUTO_FOOT, so a Boolean footer and any element that matches no branch below
        // both get the footer type.
        int viewType = AUTO_FOOT;
        // Marker strings are compared by exact text; a string other than the three markers keeps
        // the default footer type.
        if (list.get(position) instanceof String) {
            String ID = list.get(position).toString();
            if (ID.equals("TASK_EMPTY")) {
                //不存在自动化任务
                viewType = TASK_EMPTY;
            } else if (ID.equals("CONDITIONS_EMPTY")) {
                //不存在自动化条件
                viewType = CONDITION_EMPTY;
            } else if (ID.equals("TASK_HEAD")) {
                //自动化任务头部
                viewType = TASK_HEAD;
            }
        } else {
            // Order of these checks does not matter, because the four classes are distinct and a
            // single element matches one branch at most.
            if (list.get(position) instanceof AutomationInfo) {
                //自动化信息实体类
                viewType = SCENE_INFO;
            } else if (list.get(position) instanceof SceneCondition) {
                //自动化条件实体类
                viewType = AUTO_CONDITION;
            } else if (list.get(position) instanceof SceneTask) {
                //自动化任务实体类
                viewType = AUTO_TASK;
            } else if (list.get(position) instanceof Boolean) {
                //自动化底部
                viewType = AUTO_FOOT;
            }
        }

        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each value getItemViewType can return has a branch here, so holder is non-null for all
        // types this adapter produces.
        RecyclerView.ViewHolder holder = null;
        if(viewType == CONDITION_EMPTY){
            holder = new ConditionEmptyViewHolder(inflater.inflate(R.layout.item_add_auto_condition_empty,parent,false));
        }else if(viewType == TASK_EMPTY){
            holder = new TaskEmptyViewHolder(inflater.inflate(R.layout.item_add_scene_action_empty,parent,false));
        }else if(viewType == TASK_HEAD){
            holder = new TaskHeadViewHolder(inflater.inflate(R.layout.item_add_automation_task_head,parent,false));
        }else if(viewType == AUTO_FOOT){
            holder = new FootViewHolder(inflater.inflate(R.layout.item_add_automation_foot,parent,false));
        }else if(viewType == SCENE_INFO){
            holder = new InfoViewHolder(inflater.inflate(R.layout.item_add_automation_head,parent,false));
        }else if(viewType == AUTO_CONDITION){
            holder = new ConditionViewHolder(inflater.inflate(R.layout.item_add_scene_condition,parent,false));
        }else if(viewType == AUTO_TASK){
            holder = new TaskViewHolder(inflater.inflate(R.layout.item_add_scene_action,parent,false));
        }
        return holder;
    }

    /**
     * Listeners are set again on each bind, replacing those of the row the recycled holder last
     * showed, and each closure captures the position and element current at bind time.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TaskHeadViewHolder){
            ((TaskHeadViewHolder) holder).ivAddAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAutomationViewListener.addTask();
                }
            });
        }else if(holder instanceof FootViewHolder){
            // Unboxes the footer's Boolean: true shows the delete row and wires it to deleteScene,
            // false hides it with GONE so it takes no space.
            if((boolean) list.get(position)){
                ((FootViewHolder) holder).llDeleteSmart.setVisibility(View.VISIBLE);
                ((FootViewHolder) holder).llDeleteSmart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAutomationViewListener.deleteScene();
                    }
                });
            }else{
                ((FootViewHolder) holder).llDeleteSmart.setVisibility(View.GONE);
            }
        }else if(holder instanceof InfoViewHolder){
            // The header row carries the icon, name, match type and the buttons for editing name,
            // icon and conditions.
            AutomationInfo info = (AutomationInfo) list.get(position);
            // The transform is configured before Glide runs it, and it is applied after
            // CenterCrop, so the image is cropped first and then shaped.
            GlideCircleTransform glideCircleTransform = new GlideCircleTransform(context, R.color.black_overlay, 20.0F);
            glideCircleTransform.setExceptCorner(false, false, true, true);
            Glide.with(context)
                    .load(info.getUrl())
                    .apply(new RequestOptions().transform(new CenterCrop(),glideCircleTransform))
                    .into(((InfoViewHolder) holder).ivSceneIcon);
            // An empty or null name leaves the text view unchanged, so it keeps the layout's
            // default or the text from the holder's previous bind.
            if(!TextUtils.isEmpty(info.getName())){
                ((InfoViewHolder) holder).tvSceneName.setText(info.getName());
            }

            // Only match types 1 and 2 have a label; any other value leaves tvType as it was.
            if (info.getMatchType() == 1)
            {
                ((InfoViewHolder) holder).tvType.setText(context.getString(R.string.scenepage_scene_condition_title1));
            }
            else if (info.getMatchType() == 2)
            {
                ((InfoViewHolder) holder).tvType.setText(context.getString(R.string.scenepage_scene_condition_title2));
            }

            ((InfoViewHolder) holder).ivEditName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the name as it is now in the bound AutomationInfo, not the text shown
                    // in the view.
                    addAutomationViewListener.editSceneName(info.getName());
                }
            });

            ((InfoViewHolder) holder).ivEditIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAutomationViewListener.editBgIcon(position);
                }
            });

            ((InfoViewHolder) holder).ivAddCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAutomationViewListener.addCondition();
                }
            });

            ((InfoViewHolder) holder).tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAutomationViewListener.selectType();
                }
            });
        }else if(holder instanceof ConditionViewHolder){
            // Entity types 1, 3 and 6 each fill the row differently; for any other type only the
            // click listeners below are set.
            SceneCondition condition = (SceneCondition) list.get(position);
            if(condition.getEntityType() == 1){
                //设备条件
                ((ConditionViewHolder) holder).tvConditioinTime.setVisibility(View.GONE);
                Glide.with(context)
                        .load(R.mipmap.scene_control_device)
                        .into(((ConditionViewHolder) holder).ivConditionIcon);
                ((ConditionViewHolder) holder).tvConditionContent.setText(condition.getEntityName());

                // These start empty and are then filled from the first element of expr, read as
                // [dp code, operator, value].
                String functionCode = "";
                String logicName = "";
                String exprValue = "";
                List<Object> expr = condition.getExpr();
                String productId = null;
                // Scans all devices and keeps the last one whose id equals the condition's entity
                // id; with no match productId stays null.
                if(deviceBeans != null){
                    for(int j=0;j<deviceBeans.size();j++){
                        if(deviceBeans.get(j).getDevId().equals(condition.getEntityId())){
                            productId = deviceBeans.get(j).getProductId();
                        }
                    }
                }

                // The expression element can be either a java.util.ArrayList or a fastjson
                // JSONArray; JSONArray is a List but not an ArrayList, so it needs its own cast.
                // The "" + prefix turns each entry, whatever its type, into a string.
                if(expr.get(0) instanceof ArrayList){
                    ArrayList list = (ArrayList) expr.get(0);

                    functionCode = ""+list.get(0);
                    logicName = ""+list.get(1);
                    exprValue = ""+list.get(2);

                }else{
                    JSONArray array = (JSONArray) expr.get(0);

                    functionCode = ""+array.get(0);
                    logicName = ""+ array.get(1);
                    exprValue =  ""+ array.get(2);

                }

                // Strips the "dp" prefix so the code matches the keys of the scene map, for
                // example "dp101" becomes "101".
                String code = functionCode.split("dp")[1];
                String symbol = logicName.trim();
                String value = exprValue.trim();

                // Only ==, > and < are turned into localized words with a leading space; any other
                // operator is shown as trimmed raw text.
                if (symbol.equals("=="))
                {
                    symbol = " "+context.getString(R.string.scene_temp_equal);
                }
                else if (symbol.equals(">"))
                {
                    symbol = " "+context.getString(R.string.scene_temp_above);
                }
                else if (symbol.equals("<"))
                {
                    symbol = " "+context.getString(R.string.scene_temp_below);
                }

                // WifiActivity.getSceneMap() is keyed by product id, then by dp code, and each
                // entry is a map with "name" and optionally "zoom" and "unit". When productId is
                // not a key of that map, dpMap stays null.
                Map productMap = (Map) WifiActivity.getSceneMap().get(productId);
                Map<String,Object> dpMap  = productMap == null ? null : (Map<String, Object>) productMap.get(code);

                // With no entry for this product and dp, the row falls back to the raw code,
                // operator and value in the text built below.
                if(dpMap != null){
                    if(dpMap.containsKey("zoom")){
                        // zoom is the divisor that turns the stored integer into the shown number;
                        // the cast requires the map to hold it as an Integer.
                        int zoom = (int) dpMap.get("zoom");
                        if(dpMap.containsKey("unit")){
                            String unit = dpMap.get("unit").toString();

                            String tempUnit ;
                            // The user's unit setting of 1 selects Celsius, and any other value
                            // selects Fahrenheit.
                            if (TuyaHomeSdk.getUserInstance().getUser().getTempUnit() == 1){
                                tempUnit = "℃";
                            }
                            else {
                                tempUnit = "℉";
                            }
                            // Converted temperatures always show one decimal place, with at least
                            // one digit before the point.
                            DecimalFormat df = new DecimalFormat("##0.0");
                            // Converts only when the device's unit differs from the user's; if
                            // they match, the value is just scaled by zoom.
                            if (!unit.equals(tempUnit))
                            {
                                if (tempUnit.equals("℃"))
                                {
                                    int intValue = Integer.valueOf(value);
                                    // Device unit is Fahrenheit and the user wants Celsius: with
                                    // value 770 and zoom 10, 770/10.0 is 77.0, minus 32 is 45.0,
                                    // divided by 1.8 gives 25.0, shown as "25.0℃".
                                    Double doubleValue =  Double.valueOf((intValue/(double)zoom - 32)/1.8);
                                    value = df.format(doubleValue)+tempUnit;
                                }
                                else
                                {
                                    int intValue = Integer.valueOf(value);
                                    // Device unit is Celsius and the user wants Fahrenheit: with
                                    // value 250 and zoom 10, 25.0 × 1.8 + 32 gives 77.0, shown as
                                    // "77.0℉".
                                    Double doubleValue =  Double.valueOf(intValue/(double)zoom * 1.8 + 32);
                                    value = df.format(doubleValue)+tempUnit;
                                }
                            }
                            else
                            {
                                // Units match, so the stored integer is divided by zoom and the
                                // device's own unit string is appended, for example 300 with zoom
                                // 10 and unit "℃" gives "30℃".
                                value = (Integer.valueOf(value)/zoom)+unit;
                            }
                        }else{
                            // No unit in the entry: the scaled number is shown alone.
                            value = ""+(Integer.valueOf(value)/zoom);
                        }
                    }else{
                        // An entry without zoom is treated as a switch-like dp: "true" and "false"
                        // become localized on/off strings, and other values pass through
                        // unchanged.
                        if(value.equals("true")){
                            // For these two product id and dp code pairs the boolean shows as "f"
                            // for true and "c" for false instead of on/off; these pairs are
                            // matched against the product id found above.
                            if ((productId.equals("uhfbevmti9jwoymb") && code.equals("101")) || (productId.equals("s6xz314im2e1glep") && code.equals("110"))) {
                                value = "f";
                            }else {
                                value = context.getString(R.string.c929_power_on);
                            }
                        }else if(value.equals("false")){
                            if ((productId.equals("uhfbevmti9jwoymb") && code.equals("101")) || (productId.equals("s6xz314im2e1glep") && code.equals("110"))) {
                                value = "c";
                            }else {
                                value = context.getString(R.string.c929_power_off);
                            }
                        }
                        // The operator is cleared so switch conditions read as "name: value"
                        // without a comparison word.
                        symbol = "";
                    }
                }

                // Joins the dp name, or the bare code when no entry exists, with the operator and
                // value, for example name plus " " plus the localized "above" word plus " 25.0℃".
                String showDp = (dpMap != null ? dpMap.get("name").toString() : code)+":"+symbol+" "+value;

                ((ConditionViewHolder) holder).tvConditionName.setText(showDp);
            }else if(condition.getEntityType() == 3){
                ((ConditionViewHolder) holder).tvConditioinTime.setVisibility(View.GONE);
                Glide.with(context)
                        .load(condition.getIconUrl())
                        .into(((ConditionViewHolder) holder).ivConditionIcon);
                ((ConditionViewHolder) holder).tvConditionName.setText(condition.getExprDisplay());
                ((ConditionViewHolder) holder).tvConditionContent.setText(condition.getEntityName());
            }else if(condition.getEntityType() == 6){
                ((ConditionViewHolder) holder).tvConditioinTime.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.mipmap.scene_timer)
                        .into(((ConditionViewHolder) holder).ivConditionIcon);
                ((ConditionViewHolder) holder).tvConditionContent.setText(context.getString(R.string.scene_schedule));

                // Timer data is read from the first expr element, which is either a HashMap or a
                // fastjson JSONObject, with keys date, loops and time.
                List<Object> expr = condition.getExpr();
                String date="";
                String loops = "";
                String time = "";
                if(expr.get(0) instanceof HashMap){
                    HashMap map = (HashMap) expr.get(0);
                    date = ""+map.get("date");
                    loops = ""+map.get("loops");
                    time = ""+map.get("time");
                }else{
                    JSONObject object = (JSONObject) expr.get(0);
                    date = ""+object.get("date");
                    loops = ""+object.get("loops");
                    time = ""+object.get("time");
                }

                String dateStr = date.trim();
                String loopStr = loops.trim();
                String timeStr = time.trim();
                // loops has one character per weekday starting on Sunday; all zeros means a
                // one-time timer, so a date is shown instead of days.
                if(loopStr.equals("0000000")){
                    // Takes the last four characters of the date string: for an eight-character
                    // string, day gets characters five and six and week gets seven and eight,
                    // shown joined by a slash.
                    String day = dateStr.substring(dateStr.length()-4,dateStr.length()-2);
                    String week = dateStr.substring(dateStr.length()-2,dateStr.length());
                    ((ConditionViewHolder) holder).tvConditionName.setText(day+"/"+week);

                }else if(loopStr.equals("1111111")){
                    ((ConditionViewHolder) holder).tvConditionName.setText(context.getString(R.string.normal_every));
                }else{
                    //每一位对应一周中的一天，从周日开始
                    StringBuffer sb = new StringBuffer();
                    // Appends the day name for each '1', for example "0100010" gives Monday and
                    // Friday, each followed by a comma.
                    for(int i=0;i<loopStr.length();i++){
                        if(loopStr.charAt(i) == '1'){
                            sb.append(weeks[i]);
                            sb.append(",");
                        }
                    }
                    // Drops the trailing comma added after the last day name.
                    String content = sb.substring(0,sb.length()-1);
                    ((ConditionViewHolder) holder).tvConditionName.setText(content);
                }

                ((ConditionViewHolder) holder).tvConditioinTime.setText(timeStr);
            }

            ((ConditionViewHolder) holder).rlCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners get the condition and the position captured at bind time.
                    addAutomationViewListener.conditionItemClick(condition,position);
                }
            });

            ((ConditionViewHolder) holder).tvDeleteCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAutomationViewListener.deleteCondition(condition,position);
                }
            });

        }else if(holder instanceof TaskViewHolder){

            SceneTask task = (SceneTask) list.get(position);
            // Push-notification tasks skip all display updates below and only get the click
            // listeners, so their views keep whatever the holder showed before.
            if(!task.getActionExecutor().equals("appPushTrigger")){

                // The device icon is cropped to fill and then given rounded corners of 20 pixels.
                Glide.with(context)
                        .load(task.getDevIcon())
                        .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20)))
                        .into(((TaskViewHolder) holder).ivActionIcon);
                ((TaskViewHolder) holder).tvActionName.setText(task.getEntityName());

                // Device tasks show online or offline status and hide the action line; rule tasks
                // and any other executor show the action line and hide the status.
                if (task.getActionExecutor().equals("dpIssue"))
                {
                    if (task.isDevOnline())
                    {
                        ((TaskViewHolder) holder).tvActionStatus.setText(context.getString(R.string.normal_online));
                    }
                    else
                    {
                        ((TaskViewHolder) holder).tvActionStatus.setText(context.getString(R.string.normal_offline));
                    }
                    ((TaskViewHolder) holder).tvActionAuto.setText(task.getEntityName());
                    ((TaskViewHolder) holder).tvAction.setVisibility(View.GONE);
                    ((TaskViewHolder) holder).tvActionStatus.setVisibility(View.VISIBLE);
                }
                else if (task.getActionExecutor().equals("ruleTrigger"))
                {
                    ((TaskViewHolder) holder).tvAction.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).tvActionAuto.setText(context.getString(R.string.scenepage_list_title1));
                    ((TaskViewHolder) holder).tvActionStatus.setVisibility(View.GONE);
                }
                else
                {
                    ((TaskViewHolder) holder).tvAction.setVisibility(View.VISIBLE);
                    ((TaskViewHolder) holder).tvActionAuto.setText(context.getString(R.string.scenepage_list_title2));
                    ((TaskViewHolder) holder).tvActionStatus.setVisibility(View.GONE);
                }
                //动作描述
                if (task.getActionExecutor().equals("dpIssue"))
                {
                    // Looks the device up in the SDK's cached data; if it is not found, an empty
                    // schema map makes the loop below do nothing and the entity name stays as the
                    // title.
                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(task.getEntityId());
                    Map<String, SchemaBean> schemaMap = deviceBean == null ? new HashMap<String, SchemaBean>() : deviceBean.getSchemaMap();

                    List<SchemaBean> schemaBeanList = new ArrayList<>();
                    // Copies the schema values into a list so they can be walked by index.
                    for (Map.Entry<String, SchemaBean> entry : schemaMap.entrySet())//遍历map中的值
                    {
                        schemaBeanList.add(entry.getValue());
                    }

                    // Walks every dp of the device's schema and skips those not set by this task,
                    // those whose product has no scene map entry, and those with no entry for the
                    // dp id.
                    for (int k = 0; k < schemaBeanList.size(); k++)
                    {
                        // executorProperty holds the dp values this task sends, keyed by dp id.
                        if (!task.getExecutorProperty().containsKey((schemaBeanList.get(k).getId()))) {
                            continue;
                        }
                        if (!WifiActivity.getSceneMap().containsKey(deviceBean.getProductId())) {
                            continue;
                        }
                        if (((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBeanList.get(k).getId()) == null) {
                            continue;
                        }
                        // Every dp that passes the checks overwrites the title, so with several
                        // matches the last one in schema iteration order is what shows.
                        String actionName = ((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBeanList.get(k).getId())).get("name").toString();
                        String actionValue = task.getExecutorProperty().get(schemaBeanList.get(k).getId())+"";
                        // Numeric dps are divided by the entry's zoom with integer division, for
                        // example 300 with zoom 10 shows as "name: 30".
                        if(TextUtils.equals(schemaBeanList.get(k).getSchemaType(),"value")){
                            int zoom = (int) ((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBeanList.get(k).getId())).get("zoom");
                            ((TaskViewHolder) holder).tvActionName.setText(actionName + ": " + Integer.valueOf(actionValue)/zoom);
                        }else{
                            // Non-numeric dps use the same true/false mapping as device
                            // conditions, including the "f"/"c" case for the two product and dp
                            // pairs; any other value is shown as its raw text.
                            if(actionValue.equals("true")){
                                if ((deviceBean.getProductId().equals("uhfbevmti9jwoymb") && schemaBeanList.get(k).getId().equals("101")) ||
                                        (deviceBean.getProductId().equals("s6xz314im2e1glep") && schemaBeanList.get(k).getId().equals("110"))) {
                                    actionValue = "f";
                                }
                                else {
                                    actionValue = context.getString(R.string.c929_power_on);
                                }
                            }else if(actionValue.equals("false")){
                                if ((deviceBean.getProductId().equals("uhfbevmti9jwoymb") && schemaBeanList.get(k).getId().equals("101")) ||
                                        (deviceBean.getProductId().equals("s6xz314im2e1glep") && schemaBeanList.get(k).getId().equals("110"))) {
                                    actionValue = "c";
                                }
                                else {
                                    actionValue = context.getString(R.string.c929_power_off);
                                }
                            }
                            ((TaskViewHolder) holder).tvActionName.setText(actionName + ": " + actionValue);
                        }
                    }
                }
                else if (task.getActionExecutor().equals("ruleEnable"))
                {
                    ((TaskViewHolder) holder).tvAction.setText(context.getString(R.string.normal_enable));
                }
                else if (task.getActionExecutor().equals("ruleDisable"))
                {
                    ((TaskViewHolder) holder).tvAction.setText(context.getString(R.string.normal_disable));
                }
                else
                {
                    ((TaskViewHolder) holder).tvAction.setText(context.getString(R.string.scenepage_execute));
                }
            }

            ((TaskViewHolder) holder).rlAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike deleteTask, the item click passes only the task, not its position.
                    addAutomationViewListener.taskItemClick(task);
                }
            });

            ((TaskViewHolder) holder).tvDeleteTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAutomationViewListener.deleteTask(task,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per list element; markers, header and footer count as rows too.
        return list.size();
    }

    /**
     * Marker row shown when there are no conditions; it has no views to bind and onBindViewHolder
     * leaves it alone.
     */
    class ConditionEmptyViewHolder extends RecyclerView.ViewHolder {

        public ConditionEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Marker row shown when there are no tasks; like the condition marker, nothing is bound to it.
     */
    class TaskEmptyViewHolder extends RecyclerView.ViewHolder {

        public TaskEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Header holder; the view lookups happen once here so onBindViewHolder does not search the
     * view tree on each bind.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSceneIcon;
        TextView tvSceneName;
        ImageView ivEditName;
        ImageView ivEditIcon;
        TextView tvType;
        ImageView ivAddCondition;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);

            ivSceneIcon = (ImageView)itemView.findViewById(R.id.iv_scene_icon);
            tvSceneName = (TextView)itemView.findViewById(R.id.tv_scene_name);
            ivEditName = (ImageView)itemView.findViewById(R.id.iv_scene_edit);
            ivEditIcon = (ImageView)itemView.findViewById(R.id.iv_scene_icon_edit);
            tvType = (TextView)itemView.findViewById(R.id.tv_condition_type);
            ivAddCondition = (ImageView)itemView.findViewById(R.id.iv_add_condition);
        }
    }

    /**
     * Row for one condition, used for device, type 3 and timer conditions alike; the branches hide
     * or show the time line to suit each kind.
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

            ivConditionIcon = (ImageView)itemView.findViewById(R.id.scene_condition_icon);
            tvConditionName = (TextView)itemView.findViewById(R.id.scene_condition_name);
            tvConditioinTime = (TextView)itemView.findViewById(R.id.scene_condition_time);
            tvConditionContent = (TextView)itemView.findViewById(R.id.scene_condition_content);
            tvDeleteCondition = (TextView)itemView.findViewById(R.id.tv_conditions_delete);
            rlCondition = (LinearLayout)itemView.findViewById(R.id.condition_layout);
        }
    }

    /**
     * Task section header whose only control is the add-task button.
     */
    class TaskHeadViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAddAction;

        public TaskHeadViewHolder(@NonNull View itemView) {
            super(itemView);

            ivAddAction = (ImageView) itemView.findViewById(R.id.iv_add_action);
        }
    }

    /**
     * Row for one task; the bind code toggles tvAction and tvActionStatus so only the one that
     * suits the executor type is visible.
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

            ivActionIcon = (ImageView)itemView.findViewById(R.id.action_device_icon);
            tvActionName = (TextView)itemView.findViewById(R.id.action_device_name);
            tvActionStatus = (TextView)itemView.findViewById(R.id.action_device_status);
            tvAction = (TextView)itemView.findViewById(R.id.actoin_device_action);
            tvActionAuto = (TextView)itemView.findViewById(R.id.action_device_auto);
            tvDeleteTask = (TextView)itemView.findViewById(R.id.tv_actions_delete);

            rlAction = (RelativeLayout)itemView.findViewById(R.id.action_layout);
        }
    }

    /**
     * Footer whose delete layout is shown or hidden by the Boolean element at its position.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llDeleteSmart;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);

            llDeleteSmart = (LinearLayout)itemView.findViewById(R.id.delete_smart_layout);
        }
    }

    /**
     * Callbacks that the screen hosting the adapter implements; the adapter only reports clicks,
     * and any change to the list must come from the implementer.
     */
    public interface AddAutomationViewListener{

        /**
         * Called when the match type label in the header is tapped.
         */
        void selectType();

        /**
         * Receives the current name from the bound AutomationInfo, which may be empty or null.
         */
        void editSceneName(String name);

        /**
         * Receives the header row's position at bind time.
         */
        void editBgIcon(int position);

        /**
         * Called from the add button in the header, not from the task section header.
         */
        void addCondition();

        /**
         * 自动化条件点击
         * @param condition     自动化条件实体类
         * @param postion       坐标
         */
        void conditionItemClick(SceneCondition condition,int postion);

        /**
         * 添加任务
         */
        void addTask();

        /**
         * 自动化任务点击
         * @param task      自动化任务实体类
         */
        void taskItemClick(SceneTask task);

        /**
         * 删除自动化条件
         * @param condition     自动化条件实体类
         * @param position      坐标
         */
        void deleteCondition(SceneCondition condition,int position);

        /**
         * 删除自动化任务
         * @param task          自动化任务实体类
         * @param position      坐标
         */
        void deleteTask(SceneTask task,int position);

        /**
         * 删除自动化
         */
        void deleteScene();
    }
}
