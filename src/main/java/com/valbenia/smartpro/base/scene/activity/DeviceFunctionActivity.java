/*
 * Lists the datapoints of one device that can be used in a scene, either as an action or, when
 * isCondition is set, as a condition. Schema entries are filtered by type and by a per-product
 * scene map from WifiActivity, and datapoints already used by the passed tasks are moved to the
 * end. Tapping a row opens FunctionSetActivity. Its result is passed straight back to this
 * screen's caller and the screen closes: request code 8 carries a "sceneTask" and 11 a
 * "condition".
 */
package com.valbenia.smartpro.base.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.home.utils.Utils;
import com.valbenia.smartpro.base.scene.adapter.FunctionAdapter;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceFunctionActivity extends BaseActivity{
    private ListView listView;
    private FunctionAdapter adapter;
    /**
     * Tasks passed in, each naming a datapoint by the first key of its executor property; may be
     * null.
     */
    private List<SceneTask> issueTasks = new ArrayList<>();
    private boolean isCondition;
    private List<SchemaBean> schemaBeans = new ArrayList<>();
    private String devId;
    /**
     * Datapoint ids taken from issueTasks and handed to the adapter.
     */
    private List<String> dpIds = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_function);
        listView = findViewById(R.id.function_list);
        devId = getIntent().getStringExtra("devId");
        issueTasks = (List<SceneTask>) getIntent().getSerializableExtra("issueTasks");
        isCondition = getIntent().getBooleanExtra("isCondition", false);
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // The loop below follows the iteration order of the map that sortMapByKey returns.
        Map<String, SchemaBean> map = Utils.sortMapByKey(deviceBean.getSchemaMap());
        // Per-product map from datapoint id to settings; when the product has no entry it is null
        // and no datapoint is listed.
        Map<String,Map<String,String>> sceneMap = (Map<String,Map<String,String>>) WifiActivity.getSceneMap().get(deviceBean.getProductId());
        for (Map.Entry<String, SchemaBean> stringSchemaBeanEntry : map.entrySet()) {
            // Only enum, bool and value datapoints are offered.
            if (TextUtils.equals(stringSchemaBeanEntry.getValue().getSchemaType(),
                    "enum") || TextUtils.equals(stringSchemaBeanEntry.getValue().getSchemaType(),
                    "bool") || TextUtils.equals(stringSchemaBeanEntry.getValue().getSchemaType(),
                    "value")) {
                if (sceneMap != null && sceneMap.containsKey(stringSchemaBeanEntry.getValue().getId())){
                    if (isCondition){
                        schemaBeans.add(stringSchemaBeanEntry.getValue());
                    }else {
                        // Actions exclude datapoints flagged only_report. The +"" turns a missing
                        // flag into "null", which Boolean.valueOf reads as false, so a datapoint
                        // without the flag is kept; conditions keep report-only datapoints too.
                        if (!Boolean.valueOf(sceneMap.get(stringSchemaBeanEntry.getValue().getId()).get("only_report")+"")){
                            schemaBeans.add(stringSchemaBeanEntry.getValue());
                        }
                    }
                }
            }
        }
        if (issueTasks != null){
            for (int i = 0; i < issueTasks.size(); i++) {
                for (int j = 0; j < schemaBeans.size(); j++) {
                    // The id is added once for each schema checked up to a match, so an id can
                    // appear several times, and none is added when schemaBeans is empty.
                    String id = com.valbenia.smartpro.base.scene.utils.Utils.getFirstKey(issueTasks.get(i).getExecutorProperty());
                    dpIds.add(id);
                    // The matched schema moves to the end, so [1,2,3] with a task on datapoint 1
                    // becomes [2,3,1]; break stops at the first match, so each task moves at most
                    // one schema.
                    if (id.equals(schemaBeans.get(j).getId())){
                        SchemaBean schemaBean = schemaBeans.get(j);
                        schemaBeans.remove(j);
                        schemaBeans.add(schemaBean);
                        break;
                    }
                }
            }
        }
        // The adapter gets this same schemaBeans list, so click positions index it directly.
        adapter = new FunctionAdapter(this, schemaBeans, dpIds, sceneMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceFunctionActivity.this, FunctionSetActivity.class);
                intent.putExtra("devId", devId);
                intent.putExtra("schemaBean", (Serializable) schemaBeans.get(position));
                // Only conditions pass the flag on, and the request code tells the result handler
                // which extra to forward.
                if (isCondition){
                    intent.putExtra("isCondition", isCondition);
                    startActivityForResult(intent, 11);
                }else {
                    startActivityForResult(intent, 8);
                }
            }
        });
    }

    public void goBack(View view){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves this one open so another datapoint can be chosen.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 8:
                    SceneTask sceneTask = (SceneTask) data.getSerializableExtra("sceneTask");
                    Intent intent = new Intent();
                    intent.putExtra("sceneTask", sceneTask);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 11:
                    SceneCondition condition = (SceneCondition) data.getSerializableExtra("condition");
                    Intent intent1 = new Intent();
                    intent1.putExtra("condition", condition);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
            }
        }
    }
}
