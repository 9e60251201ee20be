/*
 * Shows the outcome of each task of a scene run as a list row, with a spinner while it runs and an
 * ok or failure icon once it ends. Per-task state sits in two lists that run parallel to the task
 * list and are indexed by position: isUpdates holds the outcome and devices holds the device
 * handle. getView reads that state to draw a row. For a running dpIssue task whose device is
 * cached, getView also registers a device listener once. That listener writes the outcome into
 * isUpdates and calls notifyDataSetChanged, which makes the list call getView again. ruleEnable
 * and ruleDisable tasks get no listener, so their rows keep the running state for as long as this
 * adapter holds them.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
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
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExecuteListAdapter extends BaseAdapter {

    private Context context;
    private List<SceneTask> list;
    // Per-task execution state: 0 = running, 1 = succeeded, 2 = failed
    private List<Integer> isUpdates;
    // Per-task device handle whose listener waits for the outcome; null until it is registered
    private List<ITuyaDevice> devices;


    /**
     * Both state lists are filled to list.size() here and never resized, so the task list must
     * keep its length after construction. Each task starts as running (0) with no handle.
     */
    public ExecuteListAdapter(Context context, List<SceneTask> list) {
        this.context = context;
        this.list = list;
        isUpdates = new ArrayList<>();
        devices = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            isUpdates.add(0);
            devices.add(null);
        }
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
        // Ids are row positions, which are also the indexes into isUpdates and devices.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a view is inflated and its children looked up only on first use, and
        // later binds reuse the holder kept in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_action, null);
            viewHolder.nameText = convertView.findViewById(R.id.tv_action_name);
            viewHolder.iconImage = convertView.findViewById(R.id.iv_action_icon);
            viewHolder.actionText = convertView.findViewById(R.id.tv_actoin);
            viewHolder.actionProgress = convertView.findViewById(R.id.pb_execute_action);
            viewHolder.statusImage = convertView.findViewById(R.id.iv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SceneTask bean = list.get(position);
        viewHolder.nameText.setText(bean.getEntityName());
        // A dpIssue task whose device was removed from the home, or is not cached, is not done.
        if (isUpdates.get(position) == 0 && bean.getActionExecutor().equals("dpIssue") && TuyaHomeSdk.getDataInstance().getDeviceBean(bean.getEntityId()) == null) {
            isUpdates.set(position, 2);
        }
        // The state decides the row's look: 0 shows the progress bar, while 1 and 2 hide it and
        // show the ok or failure icon. Both views are set on every bind because a recycled row may
        // still show another task's state.
        if (isUpdates.get(position) == 0) {
            viewHolder.actionProgress.setVisibility(View.VISIBLE);
            viewHolder.statusImage.setVisibility(View.GONE);
        } else if (isUpdates.get(position) == 1) {
            viewHolder.actionProgress.setVisibility(View.GONE);
            viewHolder.statusImage.setVisibility(View.VISIBLE);
            viewHolder.statusImage.setImageResource(R.mipmap.scene_execute_ok);
        } else if (isUpdates.get(position) == 2) {
            viewHolder.actionProgress.setVisibility(View.GONE);
            viewHolder.statusImage.setVisibility(View.VISIBLE);
            viewHolder.statusImage.setImageResource(R.mipmap.scene_execute_ill);
        }

        if (bean.getActionExecutor().equals("dpIssue")) {
            // The display map's first value is taken as a list of at least two strings, label then
            // value, joined with " : ". For a first value of ["Power", "On"] the text reads "Power
            // : On".
            if (bean.getActionDisplayNew() != null && bean.getActionDisplayNew().values() != null) {
                List<String> strings = (List<String>) new ArrayList<>((Collection<? extends List<String>>) bean.getActionDisplayNew().values()).get(0);
                viewHolder.actionText.setText(strings.get(0) + " : " + strings.get(1));
            }
            // For dpIssue tasks the entity id is used as the device id. A task without its device
            // is no longer running (see above), so it shows no icon and waits for no listener.
            DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(bean.getEntityId());
            // Passing null instead of calling getIconUrl on a missing bean keeps a removed device
            // from throwing here.
            Glide.with(context).load(deviceBean == null ? null : deviceBean.getIconUrl()).centerCrop().into(viewHolder.iconImage);

            // One listener per task, registered at its first bind while it still runs. The first
            // data-point update marks the task as succeeded. Removal, going offline, network loss
            // or a device-info update marks it as failed. Each of these unregisters the listener
            // from the same handle and redraws the rows from isUpdates, so the outcome shows on
            // the row that holds this task.
            if (isUpdates.get(position) == 0 && devices.get(position) == null) {
                // deviceBean cannot be null here, because a dpIssue task with no cached bean was
                // set to 2 above and so never reaches this branch with state 0. The handle is
                // stored before the listener is registered, so later binds of the same row skip
                // this block and scrolling does not stack listeners.
                final ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(deviceBean.getDevId());
                devices.set(position, device);
                device.registerDevListener(new IDevListener() {
                    @Override
                    public void onDpUpdate(String devId, String dpStr) {
                        isUpdates.set(position, 1);
                        device.unRegisterDevListener();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onRemoved(String devId) {
                        isUpdates.set(position, 2);
                        device.unRegisterDevListener();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onStatusChanged(String devId, boolean online) {
                        // Only the offline transition ends the wait; coming online leaves the task
                        // running and the listener in place.
                        if (!online) {
                            isUpdates.set(position, 2);
                            device.unRegisterDevListener();
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNetworkStatusChanged(String devId, boolean status) {
                        // Likewise, only a loss of network ends the wait; regaining it changes
                        // nothing.
                        if (!status) {
                            isUpdates.set(position, 2);
                            device.unRegisterDevListener();
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDevInfoUpdate(String devId) {
                        isUpdates.set(position, 2);
                        device.unRegisterDevListener();
                        notifyDataSetChanged();
                    }
                });
            }

        } else if (bean.getActionExecutor().equals("ruleEnable")) {
            viewHolder.actionText.setText(context.getString(R.string.normal_enable));
            Glide.with(context).load(bean.getDevIcon()).apply(new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(20))).into(viewHolder.iconImage);
        } else if (bean.getActionExecutor().equals("ruleDisable")) {
            viewHolder.actionText.setText(context.getString(R.string.normal_disable));
            Glide.with(context).load(bean.getDevIcon()).apply(new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(20))).into(viewHolder.iconImage);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView nameText;
        ImageView iconImage;
        TextView actionText;
        ProgressBar actionProgress;
        ImageView statusImage;
    }
}
