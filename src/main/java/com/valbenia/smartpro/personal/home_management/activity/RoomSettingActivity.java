/*
 * Edits one room: renames it, moves home devices into or out of it, and reorders its devices
 * through the Tuya SDK. After the home detail loads, mItemArray holds the room's devices, then a
 * separator item, then the home's other devices. roomDevice and homeDevice follow each add or
 * remove tap. Save compares roomDevice with the SDK's current room list to fill addList and
 * removeList, and builds sortList from the head of mItemArray. The handler then sends the adds one
 * by one, then the removes, then a single sort, each step queued from the previous step's success
 * callback.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.personal.home_management.adapter.RoomAndHomeDeviceListAdapter;
import com.valbenia.smartpro.personal.home_management.bean.RoomAndHomeDeviceBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RoomSettingActivity extends BaseActivity {

    /**
     * Message codes for the save chain; for ADD_DEVICE and REMOVE_DEVICE, arg1 carries the index
     * into addList or removeList.
     */
    private final static int ADD_DEVICE = 0x01;
    private final static int REMOVE_DEVICE = 0x02;
    private final static int SORT_DEVICE = 0x03;

    private LinearLayout nameLayout; // 点击可以进入房间重命名
    private TextView nameText; // 房间名

    private DragListView deviceList; // 拖拽列表


    private RoomAndHomeDeviceListAdapter listAdapter;
    private String roomName;
    private long homeId;
    private long roomId;

    /**
     * Pairs of a positional id and an item whose type, as set here, is 1 for a room device, 2 for
     * the separator and 3 for a home device outside the room. This instance is shared with the
     * adapter.
     */
    private List<Pair<Long, RoomAndHomeDeviceBean>> mItemArray = new ArrayList<>(); // 拖拽列表的list

    /**
     * Current, edited membership of the room; null until getHomeDetail succeeds, which is why save
     * returns early in that case.
     */
    private List<DeviceBean> roomDevice; // 房间内的设备列表
    /**
     * After initAdapterList this holds only home devices whose ids are not among the room's
     * devices.
     */
    private List<DeviceBean> homeDevice; // 家庭内的设备列表
    /**
     * addList, removeList and sortList are cleared and rebuilt by initSaveData on each save.
     */
    private List<DeviceBean> addList = new ArrayList<>(); // 添加设备列表
    private List<DeviceBean> removeList = new ArrayList<>(); // 移除设备列表
    private List<DeviceAndGroupInRoomBean> sortList = new ArrayList<>(); // 排序设备列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_room_setting);
        initViews();
        initData();
    }

    private void initViews(){
        roomName = getIntent().getStringExtra("roomName");
        homeId = getIntent().getLongExtra("homeId",0);
        roomId = getIntent().getLongExtra("roomId",0);

        nameLayout = (LinearLayout)findViewById(R.id.room_setting_name_layout);
        nameText = (TextView)findViewById(R.id.room_setting_name);
        deviceList = (DragListView)findViewById(R.id.room_setting_drag_list);

        deviceList.getRecyclerView().setVerticalScrollBarEnabled(false);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new RoomAndHomeDeviceListAdapter(this, R.layout.item_room_setting_list,mItemArray);
        deviceList.setAdapter(listAdapter,true);
        deviceList.setCanDragHorizontally(false);
        // The separator sits at index roomDevice.size(), so both checks confine drags and drops to
        // the room devices above it. With 3 room devices, positions 0–2 qualify and the separator
        // is at 3.
        deviceList.setDragListCallback(new DragListView.DragListCallbackAdapter(){
            @Override
            public boolean canDragItemAtPosition(int dragPosition) {
                // 限制只有房间内的设备可以被拖拽
                return dragPosition < roomDevice.size();
            }

            @Override
            public boolean canDropItemAtPosition(int dropPosition) {
                // 限制drop的时候也只能在roomDevice.size()前面才可以进行drop
                return dropPosition < roomDevice.size();
            }
        });

        listAdapter.setOnItemClickListener(new RoomAndHomeDeviceListAdapter.OnItemClickListener() {
            @Override
            public void onAddItemClick(View item, int position) {
                // 添加一个设备进入房间时 , 在mItemArray里面交换这个item位置
                // 并且在roomDevice添加到最后的位置，在homeDevice移除此元素
                RoomAndHomeDeviceBean bean = mItemArray.get(position).second;
                mItemArray.get(position).second.setType(1); // 房间内的设备
                homeDevice.remove(bean.getDevice());
                roomDevice.add(bean.getDevice());
                listAdapter.swapItems(position,roomDevice.size()-1);
                // 依次与前一项交换
                for (;position>roomDevice.size();position--){
                    listAdapter.swapItems(position,position-1);
                }
            }

            @Override
            public void onRemoveItemClick(View item, int position) {
                // 删除一个设备出房间时 , 在mItemArray里面交换这个item位置
                // 并且在homeDevice添加到最后的位置，在roomDevice移除此元素
                RoomAndHomeDeviceBean bean = mItemArray.get(position).second;
                // Bubbling the tapped item to the end lets the separator and later items shift up
                // by one. Example: [r0,r1,sep,h0] and tap on r0 gives [r1,sep,h0,r0], with the
                // separator at the new roomDevice.size() of 1.
                mItemArray.get(position).second.setType(3); // 房间外的家庭设备
                roomDevice.remove(bean.getDevice());
                homeDevice.add(bean.getDevice());
                // 一个个交换到最后一个
                while (position < mItemArray.size()-1){
                    listAdapter.swapItems(position,position+1);
                    position++;
                }
            }
        });

        nameText.setText(roomName);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoomRenameDialog();
            }
        });
    }

    // 初始化数据
    private void initData(){
        // The cached device lists are read only after the home detail request succeeds. On error
        // only a message is shown and roomDevice stays null.
        TuyaHomeSdk.newHomeInstance(
                homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                homeDevice = TuyaHomeSdk.
                        getDataInstance().getHomeDeviceList(homeId);
                roomDevice = TuyaHomeSdk.
                        getDataInstance().getRoomDeviceList(roomId);
                initAdapterList();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(RoomSettingActivity.this,errorMsg,Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initAdapterList(){
        if (roomDevice != null) {
            // Cleared before rebuilding so a repeated load does not stack items.
            mItemArray.clear();
            // 获得拖拽排序列表
            for (int i = 0; i < roomDevice.size(); i++) {
                // 获取此设备对应的房间ID
                RoomBean roomBean = TuyaHomeSdk.getDataInstance().
                        getDeviceRoomBean(roomDevice.get(i).getDevId());
                // otherRoom is null when the device already belongs to this room. Otherwise it is
                // the room the device is in.
                RoomBean otherRoom = roomBean;
                if (roomBean.getRoomId() == roomId) {
                    otherRoom = null;
                }
                mItemArray.add(new Pair<Long, RoomAndHomeDeviceBean>(
                        (long) i, new RoomAndHomeDeviceBean(roomDevice.get(i),
                        1, otherRoom)));
                // Removes the first home device with the same id, so each device appears only
                // once, in the room section.
                for (int j = 0; j < homeDevice.size(); j++) {
                    if (roomDevice.get(i).getDevId().equals(
                            homeDevice.get(j).getDevId())) {
                        homeDevice.remove(j);
                        break;
                    }

                }
            }

            // 分隔用的文字项
            mItemArray.add(new Pair<Long, RoomAndHomeDeviceBean>((long) roomDevice.size(),
                    new RoomAndHomeDeviceBean(null, 2, null)));

            // 将家庭内的的设备列表添加入list
            for (int i = 0; i < homeDevice.size(); i++) {
                // 获取此设备对应的房间ID
                RoomBean roomBean = TuyaHomeSdk.getDataInstance().
                        getDeviceRoomBean(homeDevice.get(i).getDevId());
                RoomBean otherRoom = roomBean;

                // otherRoom is null when the device has no room or is already in this room;
                // otherwise it carries the room the device is currently in.
                if (otherRoom != null && otherRoom.getRoomId() == roomId) {
                    otherRoom = null;
                }
                // Ids continue from the current size, so they keep counting past the separator.
                mItemArray.add(new Pair<Long, RoomAndHomeDeviceBean>((long) mItemArray.size(),
                        new RoomAndHomeDeviceBean(homeDevice.get(i), 3, otherRoom)));
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    public void goBack(View view){
        finish();
    }

    public void save(View view){
        // Nothing is saved when the device lists never loaded.
        if (roomDevice == null) {
            return;
        }
        // 初始化数据
        initSaveData();
        startSave();
    }

    private void startSave(){
        // Starts the chain at its first non-empty stage: adds, else removes, else the sort alone.
        // Each list stage starts at index 0.
        if (addList.size() == 0){
            if (removeList.size() == 0){
                handler.sendEmptyMessage(SORT_DEVICE);
            }else {
                Message message = new Message();
                message.what = REMOVE_DEVICE;
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }else {
            Message message = new Message();
            message.what = ADD_DEVICE;
            message.arg1 = 0;
            handler.sendMessage(message);
        }
    }

    /**
     * Diffs the edited roomDevice against the SDK's room list by device id. Example: SDK room
     * [A,B], edited [B,C] gives addList [C] and removeList [A]. sortList takes the first
     * roomDevice.size() items of mItemArray, which are the room devices in their displayed order,
     * and gives each type 6.
     */
    private void initSaveData(){
        addList.clear();
        removeList.clear();
        sortList.clear();

        // 再次获得好的房间内的设备列表，判断它是否存在原来的房间列表内，
        // 如果不存在则加入addList进行添加。
        // 房间内的设备遍历新的房间列表，如果在原有的列表中找不到则加入removeList进行移除
        List<DeviceBean> inRoomDevice = TuyaHomeSdk.getDataInstance().
                getRoomDeviceList(roomId);
        if (roomDevice != null && inRoomDevice != null) {
            for (int i = 0; i < roomDevice.size(); i++) {
                boolean found = false;
                for (int j = 0; j < inRoomDevice.size(); j++) {
                    if (inRoomDevice.get(j).getDevId().equals(roomDevice.get(i).getDevId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addList.add(roomDevice.get(i));
                }
            }
            for (int i = 0; i < inRoomDevice.size(); i++) {
                boolean found = false;
                for (int j = 0; j < roomDevice.size(); j++) {
                    if (roomDevice.get(j).getDevId().equals(inRoomDevice.get(i).getDevId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    removeList.add(inRoomDevice.get(i));
                }
            }
            // 初始化排序列表
            for (int i = 0; i < roomDevice.size(); i++) {
                DeviceAndGroupInRoomBean deviceAndGroupInRoomBean = new DeviceAndGroupInRoomBean();
                // Relies on the separator being exactly at index roomDevice.size(), so every index
                // read here holds a device.
                deviceAndGroupInRoomBean.setId(mItemArray.get(i).second.getDevice().getDevId());
                deviceAndGroupInRoomBean.setType(6);
                sortList.add(deviceAndGroupInRoomBean);
            }
        }
    }

    /**
     * Sends the new name to the SDK; the stored name and label change only on success, so the
     * dialog reopens with the last saved name.
     */
    private void roomRename(final String name){
        TuyaHomeSdk.newRoomInstance(
                roomId).updateRoom(name, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(RoomSettingActivity.this,error,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                roomName = name;
                nameText.setText(name);
            }
        });
    }

    private void showRoomRenameDialog() {
        final Dialog dialog = new Dialog(RoomSettingActivity.this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_room_change_name,null));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width dialog with wrapped
        // height.
        dialog.getWindow().setLayout(-1, -2);
        dialog.show();

        final EditText editText = dialog.findViewById(R.id.room_rename_edittext);
        editText.setText(roomName);
        // Puts the cursor after the current name.
        editText.setSelection(editText.getText().length());

        dialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the rename result arrives; a failure is reported only
                // by a toast.
                dialog.dismiss();
                roomRename(editText.getText().toString());
            }
        });
    }


    // 移除和添加设备逻辑
    private Handler handler = new Handler(new Handler.Callback() {
        // Created as a field initializer, so it uses the looper of the thread that builds the
        // activity, and every stage runs there.
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                case ADD_DEVICE: // 添加设备
                    final int addPos = msg.arg1;
                    TuyaHomeSdk.newRoomInstance(roomId).addDevice(addList.get(addPos).getDevId(), new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Moves on only after the last add. With addList of size 2, index 0
                            // queues index 1, and index 1 queues the removes or, if there are
                            // none, the sort.
                            if (addPos >= addList.size()-1){
                                if (removeList.size() == 0) {
                                    handler.sendEmptyMessage(SORT_DEVICE);
                                }else {
                                    Message message = new Message();
                                    message.what = REMOVE_DEVICE;
                                    message.arg1 = 0;
                                    handler.sendMessage(message);
                                }
                            }else {
                                Message message = new Message();
                                message.what = ADD_DEVICE;
                                message.arg1 = addPos+1;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onError(String code, String error) {
                            // An error stops the chain; later adds, all removes and the sort are
                            // not sent, and the activity stays open.
                            Toast.makeText(RoomSettingActivity.this,error,Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case REMOVE_DEVICE:
                    final int removePos = msg.arg1;
                    TuyaHomeSdk.newRoomInstance(roomId).removeDevice(removeList.get(removePos).getDevId(), new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Same stepping as the adds; after the last removal the sort is
                            // queued.
                            if (removePos >= removeList.size()-1){
                                handler.sendEmptyMessage(SORT_DEVICE);
                            }else {
                                Message message = new Message();
                                message.what = REMOVE_DEVICE;
                                message.arg1 = removePos+1;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onError(String code, String error) {
                            // A failed removal also stops the chain before the sort.
                            Toast.makeText(RoomSettingActivity.this,error,Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case SORT_DEVICE: // 排序逻辑
                    // Sent once, at the end. Success closes the activity and shows the saved
                    // message; failure leaves it open.
                    TuyaHomeSdk.newRoomInstance(roomId).sortDevInRoom(sortList, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(RoomSettingActivity.this,error,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            finish();
                            Toast.makeText(RoomSettingActivity.this,getString(R.string.normal_save_success),Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }
            // Returning false passes the message on to Handler.handleMessage, which this Handler
            // does not override.
            return false;
        }
    });

}
