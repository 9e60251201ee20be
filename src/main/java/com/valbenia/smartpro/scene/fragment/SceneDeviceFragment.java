/*
 * Lists devices for one tab and turns a tap into a device-function request. onCreateView reads the
 * whole configuration from the arguments Bundle, so the fragment must be created with arguments
 * set: isAll with homeId or roomId, plus the optional issueTasks and isCondition. It fills devices
 * from the Tuya data cache and shares that list with the adapter and the click listener, so a row
 * position indexes both. A tap narrows issueTasks to the tapped device and starts
 * DeviceFunctionActivity through the host activity, so the result reaches the activity's
 * onActivityResult and never this fragment's.
 */
package com.valbenia.smartpro.scene.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.scene.activity.DeviceFunctionActivity;
import com.valbenia.smartpro.scene.adapter.SceneDeviceAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the action picker: the home's devices ("isAll") or one room's ("roomId"). A tapped
 * device opens its functions; the host activity receives the chosen task (request CHOOSE_DEVICE)
 * or condition (request SELECT_CONDITION).
 */
public class SceneDeviceFragment extends Fragment {
    /**
     * This list is cleared and refilled on every onCreateView, so a rebuilt view never shows stale
     * or duplicate devices.
     */
    private final List<DeviceBean> devices = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_device, container, false);
        ListView listView = view.findViewById(R.id.scene_device_list);
        final Bundle args = getArguments();
        // With isAll false, the room list is used; a missing roomId reads as Bundle's default of
        // 0.
        List<DeviceBean> list = args.getBoolean("isAll")
                ? TuyaHomeSdk.getDataInstance().getHomeDeviceList(args.getLong("homeId"))
                : TuyaHomeSdk.getDataInstance().getRoomDeviceList(args.getLong("roomId"));
        devices.clear();
        // A null answer from the cache leaves the list empty instead of failing.
        if (list != null) {
            devices.addAll(list);
        }
        listView.setAdapter(new SceneDeviceAdapter(getActivity(), devices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String devId = devices.get(position).getDevId();
                // the device's own tasks, so its functions already in the scene show as chosen
                ArrayList<SceneTask> deviceTasks = new ArrayList<>();
                // This is an unchecked cast of whatever Serializable was stored; when the key is
                // absent, the loop is skipped and an empty list is sent.
                List<SceneTask> issueTasks = (List<SceneTask>) args.getSerializable("issueTasks");
                if (issueTasks != null) {
                    for (SceneTask task : issueTasks) {
                        // Only tasks whose entity id equals the device id are kept; calling equals
                        // on devId means a task with a null entity id is skipped.
                        if (devId.equals(task.getEntityId())) {
                            deviceTasks.add(task);
                        }
                    }
                }
                boolean isCondition = args.getBoolean("isCondition");
                Intent intent = new Intent(getActivity(), DeviceFunctionActivity.class);
                intent.putExtra("devId", devId);
                intent.putExtra("issueTasks", (Serializable) deviceTasks);
                intent.putExtra("isCondition", isCondition);
                // The request code carries the mode back to the host: SELECT_CONDITION when
                // picking a condition, otherwise CHOOSE_DEVICE.
                requireActivity().startActivityForResult(intent, isCondition ? RequestCode.SELECT_CONDITION : RequestCode.CHOOSE_DEVICE);
            }
        });
        return view;
    }
}
