/*
 * Shows the kinds of scene condition and opens the sub-screen that builds the tapped kind. The
 * rows start as two local entries, "Schedule" and "Device". When the SDK condition list arrives,
 * the rows are replaced by the SDK entries followed by those two again. "Schedule" opens
 * ScheduleConditionActivity and "Device" opens SelectActionActivity in condition mode. Any other
 * entry opens SelectWeatherConditionActivity with that bean. Whatever "condition" the sub-screen
 * returns is passed back unchanged as this screen's result.
 */
package com.valbenia.smartpro.scene.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectConditionActivity extends BaseActivity {

    private long homeId;
    private ListView listView;
    /**
     * Shared by the adapter and the click handler; a tapped position indexes this list directly.
     */
    private List<ConditionListBean> listBeans = new ArrayList<>();
    private ConditionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_condition);
        homeId = getIntent().getLongExtra("homeId", 0);
        initViews();
        initData();
    }

    private void initViews(){
        listView = findViewById(R.id.condition_list);

        // Local entries shown before the SDK responds, and kept as the only rows if it fails.
        ConditionListBean bean1 = new ConditionListBean();
        bean1.setEntityName("Schedule");
        ConditionListBean bean2 = new ConditionListBean();
        bean2.setEntityName("Device");
        listBeans.add(bean1);
        listBeans.add(bean2);

        adapter = new ConditionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch goes by entity name, not position, because after a refresh the SDK
                // entries come before the two local ones.
                if(listBeans.get(position).getEntityName().equals("Schedule")){
                    Intent intent = new Intent(SelectConditionActivity.this, ScheduleConditionActivity.class);
                    intent.putExtra("homeId", homeId);
                    startActivityForResult(intent, RequestCode.SELECT_CONDITION);
                }else if(listBeans.get(position).getEntityName().equals("Device")){
                    Intent intent = new Intent(SelectConditionActivity.this, SelectActionActivity.class);
                    // Reuses the action picker, flagged so that it returns a condition.
                    intent.putExtra("isCondition", true);
                    intent.putExtra("homeId", homeId);
                    startActivityForResult(intent, RequestCode.SELECT_CONDITION);
                }else{
                    Intent intent = new Intent(SelectConditionActivity.this, SelectWeatherConditionActivity.class);
                    intent.putExtra("homeId", homeId);
                    // Hands the tapped SDK bean to the weather screen so it knows which condition
                    // type to build.
                    intent.putExtra("ConditionListBean", (Serializable) listBeans.get(position));
                    startActivityForResult(intent, RequestCode.SELECT_CONDITION);
                }
            }
        });
    }

    private void initData(){
        // Reads the same extra that onCreate already stored, so homeId does not change.
        homeId = getIntent().getLongExtra("homeId", 0);
        TuyaHomeSdk.getSceneManagerInstance().getConditionList(false, new ITuyaResultCallback<List<ConditionListBean>>() {
            @Override
            public void onSuccess(List<ConditionListBean> fresh) {
                // Clearing first drops the two placeholders before they are re-added; three SDK
                // entries give five rows, ending with Schedule and Device.
                listBeans.clear();
                listBeans.addAll(fresh);

                ConditionListBean bean1 = new ConditionListBean();
                bean1.setEntityName("Schedule");
                ConditionListBean bean2 = new ConditionListBean();
                bean2.setEntityName("Device");
                listBeans.add(bean1);
                listBeans.add(bean2);
                adapter.notifyDataSetChanged();
            }

            // Errors are ignored, and the two placeholder rows stay on screen.
            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Finishes with no result, so the caller gets RESULT_CANCELED.
     */
    public void goBack(View view){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three sub-screens use request code SELECT_CONDITION, so any OK result is forwarded as
        // this screen's result no matter which one produced it.
        if(resultCode == Activity.RESULT_OK && requestCode == RequestCode.SELECT_CONDITION){
            // The sub-screen must put a SceneCondition under "condition"; it is copied into a
            // fresh Intent under the same key.
            SceneCondition condition = (SceneCondition) data.getSerializableExtra("condition");
            Intent intent = new Intent();
            intent.putExtra("condition", condition);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reads listBeans from the enclosing activity on every call, so notifyDataSetChanged on the
     * outer list is enough to refresh it.
     */
    class ConditionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return listBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row view is inflated only when there is none to recycle; the ViewHolder stored
            // in the tag saves repeated findViewById calls.
            if(convertView == null){
                holder = new ViewHolder();
                view = LayoutInflater.from(SelectConditionActivity.this).inflate(R.layout.item_condition_list, null);
                holder.nameText = view.findViewById(R.id.condition_name);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            ConditionListBean bean = listBeans.get(position);
            holder.nameText.setText(bean.getEntityName());
            return view;
        }

        class ViewHolder{
            TextView nameText;
        }
    }
}
