/*
 * Binds a list of scene tasks to rows that show each action's name, its target value and whether
 * it has run. Device-property tasks ("dpIssue") look up the cached device and build their label
 * from the task's property values and the per-product table returned by
 * WifiActivity.getSceneMap(). They then show a spinner and register a device listener; a data
 * point report marks the row done, while removal, going offline, network loss or an info update
 * marks it failed, and each of these unregisters the listener. Rule enable and disable tasks are
 * shown as done straight away. Each ViewHolder keeps the device it listens to, so rebinding a
 * recycled row first drops the old listener.
 */
package com.valbenia.smartpro.base.scene.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExecuteListAdapter extends BaseAdapter {
    private Context context;
    private List<SceneTask> list;

    public ExecuteListAdapter(Context context, List<SceneTask> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView nameText;
        TextView actionText;
        ImageView iconImage;
        ProgressBar actionProgress;
        ImageView statusImage;
        /**
         * The device whose listener is currently updating this row; null when the row shows no
         * device task.
         */
        ITuyaDevice device;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_scene_action, null);
            holder.nameText = view.findViewById(R.id.tv_action_name);
            holder.iconImage = view.findViewById(R.id.iv_action_icon);
            holder.actionText = view.findViewById(R.id.tv_actoin);
            holder.actionProgress = view.findViewById(R.id.pb_execute_action);
            holder.statusImage = view.findViewById(R.id.iv_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row may still be listening to the device of the task it showed before;
        // without this, that device's callback would overwrite this row's status image.
        if (holder.device != null) {
            holder.device.unRegisterDevListener();
            holder.device = null;
        }
        SceneTask sceneTask = list.get(i);
        holder.nameText.setText(sceneTask.getEntityName());
        // Only three executor kinds are handled: device property tasks, and rule enable and rule
        // disable tasks.
        if (sceneTask.getActionExecutor().equals("dpIssue")) {
            DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(sceneTask.getEntityId());
            if (deviceBean == null) {
                // A device removed from the home, or not cached, can't take the task, so the row
                // shows it failed.
                holder.actionProgress.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.mipmap.scene_execute_ill);
                return view;
            }
            Map<String, SchemaBean> schemabeanMap = deviceBean.getSchemaMap();
            List<SchemaBean> schemaBeanList = new ArrayList<>();
            // Flattens the schema map so each data point can be tested against the task's property
            // keys.
            for (Map.Entry<String, SchemaBean> entry : schemabeanMap.entrySet()) {
                schemaBeanList.add(entry.getValue());
            }
            // Each schema entry whose id is among the task's properties rewrites the action text,
            // so with several matching data points the last one in map iteration order is what the
            // row shows.
            for (int i1 = 0; i1 < schemaBeanList.size(); i1++) {
                if (sceneTask.getExecutorProperty().containsKey(schemaBeanList.get(i1).getId())) {
                    // The label is looked up by product id and then data point id in the scene
                    // map; that entry must exist and hold a "name".
                    String dpName = ((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBeanList.get(i1).getId())).get("name").toString();
                    String dpValue = sceneTask.getExecutorProperty().get(schemaBeanList.get(i1).getId()) + "";
                    if (TextUtils.equals(schemaBeanList.get(i1).getSchemaType(), "value")) {
                        // Numeric data points are divided by the entry's "zoom" with integer
                        // division, e.g. a raw value of 255 with zoom 10 shows as 25.
                        int zoom = (int) (((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBeanList.get(i1).getId())).get("zoom"));
                        holder.actionText.setText(dpName + ": " + (Integer.valueOf(dpValue) / zoom));
                    } else {
                        // Booleans show the localized on or off text, except for the two product
                        // and data point pairs listed here, which show "f" and "c"; any other
                        // value shows as its string form.
                        if (dpValue.equals("true")) {
                            if ((deviceBean.getProductId().equals("uhfbevmti9jwoymb") && schemaBeanList.get(i1).getId().equals("101")) || (deviceBean.getProductId().equals("s6xz314im2e1glep") && schemaBeanList.get(i1).getId().equals("110"))) {
                                dpValue = "f";
                            } else {
                                dpValue = context.getString(R.string.c929_power_on);
                            }
                        } else if (dpValue.equals("false")) {
                            if ((deviceBean.getProductId().equals("uhfbevmti9jwoymb") && schemaBeanList.get(i1).getId().equals("101")) || (deviceBean.getProductId().equals("s6xz314im2e1glep") && schemaBeanList.get(i1).getId().equals("110"))) {
                                dpValue = "c";
                            } else {
                                dpValue = context.getString(R.string.c929_power_off);
                            }
                        }
                        holder.actionText.setText(dpName + ": " + dpValue);
                    }
                    // The device icon is loaded only when at least one data point matches.
                    Glide.with(context).load(deviceBean.getIconUrl()).centerCrop().into(holder.iconImage);
                }
            }
            // The spinner stays up until one of the listener callbacks below reports back.
            holder.actionProgress.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
            // A final copy is needed so the anonymous listener can capture the holder. The
            // listener is removed when this holder is bound again, so it only writes to this row.
            ViewHolder finalViewHolder = holder;
            // A new device instance is made on every bind and stored in the holder, so the next
            // bind of this row can unregister it.
            ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(deviceBean.devId);
            holder.device = device;
            device.registerDevListener(new IDevListener() {
                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    // Any data point report from the device is taken as the action having run.
                    finalViewHolder.actionProgress.setVisibility(View.GONE);
                    finalViewHolder.statusImage.setVisibility(View.VISIBLE);
                    finalViewHolder.statusImage.setImageResource(R.mipmap.scene_execute_ok);
                    device.unRegisterDevListener();
                }

                @Override
                public void onRemoved(String devId) {
                    finalViewHolder.actionProgress.setVisibility(View.GONE);
                    finalViewHolder.statusImage.setVisibility(View.VISIBLE);
                    finalViewHolder.statusImage.setImageResource(R.mipmap.scene_execute_ill);
                    device.unRegisterDevListener();
                }

                @Override
                public void onStatusChanged(String devId, boolean online) {
                    // Only going offline counts as failure; coming back online leaves the spinner
                    // and the listener in place.
                    if (!online) {
                        finalViewHolder.actionProgress.setVisibility(View.GONE);
                        finalViewHolder.statusImage.setVisibility(View.VISIBLE);
                        finalViewHolder.statusImage.setImageResource(R.mipmap.scene_execute_ill);
                        device.unRegisterDevListener();
                    }
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                    if (!status) {
                        finalViewHolder.actionProgress.setVisibility(View.GONE);
                        finalViewHolder.statusImage.setVisibility(View.VISIBLE);
                        finalViewHolder.statusImage.setImageResource(R.mipmap.scene_execute_ill);
                        device.unRegisterDevListener();
                    }
                }

                @Override
                public void onDevInfoUpdate(String devId) {
                    // An info update for the device is treated as a failure rather than a success.
                    finalViewHolder.actionProgress.setVisibility(View.GONE);
                    finalViewHolder.statusImage.setVisibility(View.VISIBLE);
                    finalViewHolder.statusImage.setImageResource(R.mipmap.scene_execute_ill);
                    device.unRegisterDevListener();
                }
            });
        } else if (sceneTask.getActionExecutor().equals("ruleEnable")) {
            // Rule tasks have no device to wait for, so they are shown as done at once, with the
            // icon cropped and rounded by 20 pixels.
            holder.actionText.setText(context.getString(R.string.normal_enable));
            Glide.with(context).load(sceneTask.getDevIcon()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20))).into(holder.iconImage);
            holder.actionProgress.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageResource(R.mipmap.scene_execute_ok);
        } else if (sceneTask.getActionExecutor().equals("ruleDisable")) {
            holder.actionText.setText(context.getString(R.string.normal_disable));
            Glide.with(context).load(sceneTask.getDevIcon()).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20))).into(holder.iconImage);
            holder.actionProgress.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageResource(R.mipmap.scene_execute_ok);
        }

        return view;
    }
}
