/*
 * Lists the rooms of one home, whose id comes from the "homeId" extra, and lets the user add,
 * reorder and delete them. The normal view is a container of inflated rows, rebuilt from the SDK's
 * cached room list on each resume. roomList holds the RoomBeans in the same order as those rows,
 * and each method that changes one changes the other. The text of editAndDoneText serves as the
 * mode flag. editAndDone opens edit mode by copying roomList into the drag list, and closing it
 * there sends the dragged order to the server; goBack in edit mode only drops, locally, the rooms
 * missing from the drag list.
 */
package com.valbenia.smartpro.base.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.personal.adapter.RoomsListAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RoomManageActivity extends BaseActivity {
    /**
     * Room id paired with room name, in drag-list order. The adapter is given this same list, so
     * initEditList only has to refill it and notify.
     */
    private ArrayList<Pair<Long, String>> mItemArray = new ArrayList<>();
    private RoomsListAdapter listAdapter;
    private DragListView editList;
    private long homeId;
    private TextView editAndDoneText;
    /**
     * Kept in the same order as the children of rooms_container, because syncRomveRoom removes a
     * room and its row by one shared index.
     */
    private List<RoomBean> roomList;
    private LinearLayout rooms_container;
    private RelativeLayout addLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_room_edit);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so the rows are rebuilt from the SDK
        // cache after returning from RoomSettingActivity or the add screen.
        initData();
    }

    private void initViews(){
        homeId = getIntent().getLongExtra("homeId",0);
        editList = (DragListView) findViewById(R.id.rooms_edit_list);
        editAndDoneText = (TextView) findViewById(R.id.edit_and_done_text);
        rooms_container = (LinearLayout) findViewById(R.id.rooms_edit_container);
        addLayout = (RelativeLayout) findViewById(R.id.room_edit_add);

        //房间编辑拖拽列表初始化设置
        editList.getRecyclerView().setVerticalScrollBarEnabled(false);
        editList.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new RoomsListAdapter(this,homeId,mItemArray,R.layout.item_rooms_edit_list,R.id.rooms_edit_drag,false);
        editList.setAdapter(listAdapter, true);
        editList.setCanDragHorizontally(false);

        //添加房间按钮点击事件初始化
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 4 is the one onActivityResult checks for.
                startActivityForResult(new Intent(RoomManageActivity.this,HomeAddOhterRoomActivity.class),4);
            }
        });
    }

    /**
     * 获取数据设置布局
     */
    private void initData(){
        //获取家庭房间信息
        List<RoomBean> roomRet = TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId);
        // Cleared first because onResume calls this repeatedly and would otherwise append
        // duplicate rows.
        rooms_container.removeAllViews();
        //设置房间布局
        for (int i =0; i < roomRet.size(); i++){
            int number = TuyaHomeSdk.getDataInstance().getRoomDeviceList(roomRet.get(i).getRoomId()).size();
            addRoomItem(roomRet.get(i).getName(),roomRet.get(i).getRoomId(),number);
        }
        // Assigned after the rows are built in the same order, which keeps the row-to-roomList
        // index pairing.
        roomList = roomRet;
    }


    /**
     * 返回箭头
     */
    public void goBack(View view) {
        // A "done" label means edit mode is open. Backing out of it removes locally the rooms no
        // longer in mItemArray but never calls roomSort; from the normal view it closes the
        // screen.
        if (getString(R.string.normal_done).equals(editAndDoneText.getText().toString())){
            //同步房间信息
            syncRomveRoom();
            editAndDoneText.setText(getString(R.string.normal_edit));
            addLayout.setVisibility(View.VISIBLE);
            rooms_container.setVisibility(View.VISIBLE);
            editList.setVisibility(View.GONE);
        } else if (getString(R.string.normal_edit).equals(editAndDoneText.getText().toString())){
            finish();
        }
    }

    /**
     * 编辑完成按钮
     */
    public void editAndDone(View view) {
        // In edit mode this sends the order through roomSort and switches back at once, before the
        // server replies. Otherwise it refills the drag list and shows it in place of the add
        // button and rows. A label matching neither string does nothing.
        if (getString(R.string.normal_done).equals(editAndDoneText.getText().toString())){
            //房间列表排序
            roomSort();
            editAndDoneText.setText(getString(R.string.normal_edit));
            addLayout.setVisibility(View.VISIBLE);
            rooms_container.setVisibility(View.VISIBLE);
            editList.setVisibility(View.GONE);
        } else if (getString(R.string.normal_edit).equals(editAndDoneText.getText().toString())){
            initEditList();
            editAndDoneText.setText(getString(R.string.normal_done));
            addLayout.setVisibility(View.GONE);
            rooms_container.setVisibility(View.GONE);
            editList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add screen (request 4) with a non-empty "roomName" creates a
        // room. An addRoom error is ignored.
        if (resultCode == RESULT_OK && requestCode == 4 && data != null) {
            final String name = data.getStringExtra("roomName");
            if (TextUtils.isEmpty(name) == false) {
                TuyaHomeSdk.newHomeInstance(homeId).addRoom(name, new ITuyaRoomResultCallback() {
                    @Override
                    public void onSuccess(RoomBean bean) {
                        // Row and bean are both appended at the end, so row index i still matches
                        // roomList index i.
                        addRoomItem(name,bean.getRoomId(),bean.getDeviceList()==null?0:bean.getDeviceList().size());
                        roomList.add(bean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                    }
                });
            }
        }
    }


    /**
     * 添加房间布局及点击功能
     */
    private void addRoomItem(final String name, final long id, int deviceCount){
        View roomView = LayoutInflater.from(this).inflate(R.layout.item_room_list, null);
        TextView roomName = (TextView) roomView.findViewById(R.id.edit_room_name);
        TextView roomDC = (TextView) roomView.findViewById(R.id.edit_room_device);
        RelativeLayout relativeLayout = (RelativeLayout) roomView.findViewById(R.id.edit_room_name_layout);
        roomName.setText(name);
        // With zero devices the count view keeps whatever the layout gives it; 3 devices shows "3
        // " followed by the normal_devices string.
        if (deviceCount!=0) {
            String dc=deviceCount+" "+getString(R.string.normal_devices);
            roomDC.setText(dc);
        }
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RoomManageActivity.this,RoomSettingActivity.class);
                intent.putExtra("roomName",name);
                intent.putExtra("homeId",homeId);
                intent.putExtra("roomId",id);
                startActivity(intent);
            }
        });
        rooms_container.addView(roomView);
    }

    /**
     * 初始化房间编辑列表信息
     */
    private void initEditList(){
        mItemArray.clear();
        for (int i = 0; i < roomList.size(); i++) {
            mItemArray.add(new Pair<>(roomList.get(i).getRoomId(), roomList.get(i).getName()));
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 同步删除房间
     */
    private void syncRomveRoom(){
        boolean flag = true;
        // A room whose id has no match in mItemArray loses both its bean and its row at index i.
        for (int i = 0; i < roomList.size(); i++){
            flag = true;
            for (int j = 0; j < mItemArray.size(); j++){
                if (roomList.get(i).getRoomId() == mItemArray.get(j).first){
                    flag = false;
                    break;
                }
            }
            if (flag){
                roomList.remove(i);
                rooms_container.removeViewAt(i);
                // Step back because the removal shifted the next room into index i. With rooms
                // [1,2,3] and only 3 left in mItemArray, both 1 and 2 are removed; without this
                // step, 2 would be skipped.
                i--;
            }
        }
    }


    /**
     * 房间排序及删除
     */
    private void roomSort(){
        // Ids in drag-list order, limited to rooms still in roomList. For example, roomList
        // [A=1,B=2,C=3] and mItemArray [(3,C),(1,A)] give ids [3,1], so B is left out.
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < mItemArray.size(); i++){
            for (int j = 0; j < roomList.size(); j++){
                if (roomList.get(j).getRoomId()==(mItemArray.get(i).first)){
                    ids.add(roomList.get(j).getRoomId());
                }
            }
        }
        TuyaHomeSdk.newHomeInstance(homeId).sortRoom(ids, new IResultCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(RoomManageActivity.this, getString(R.string.normal_save_success),Toast.LENGTH_SHORT).show();
                // On success the rows and roomList are rebuilt together in the new order: in the
                // example, rows C then A, and roomList [C,A]. A failure is silent and leaves the
                // old rows.
                rooms_container.removeAllViews();
                List<RoomBean> removeList = new ArrayList<>();
                for (int i =0 ;i < mItemArray.size(); i++){
                    for (int j = 0; j < roomList.size(); j++){
                        if (roomList.get(j).getRoomId() == mItemArray.get(i).first){
                            // Here the count comes from the bean's own device list, with null
                            // counting as 0, not from the cache as in initData.
                            addRoomItem(roomList.get(j).getName(),roomList.get(j).getRoomId(),roomList.get(j).getDeviceList()==null?0:roomList.get(j).getDeviceList().size());
                            removeList.add(roomList.get(j));
                        }
                    }
                }
                roomList = removeList;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }
}
