/*
 * Shows and edits the linkage rules stored on one device in data points 112 and 113, each a
 * 500-character string of 25 fixed 20-character slots. initData and onDpUpdate clear the shared
 * list and refill it through parseLinkage, which groups slots by label and refreshes the adapter.
 * The edit, delete, add and switch actions either rebuild both strings and send them with
 * DeviceUtils.sendCommand, or open AddLinkageActivity with the current list. initView must run
 * before any parse, because parseLinkage notifies the adapter it creates.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sLinkageBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.activity.AddLinkageActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter.M1sLinkageAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class IbsM1sLinkageFragment extends Fragment implements View.OnClickListener, M1sLinkageAdapter.M1sLinkageClickListener {

    private RelativeLayout head1, head2;
    private ImageView backImage, addImage, editImage;
    private TextView doneText, deleteText;

    private String devId;
    private DeviceBean deviceBean;

    private RecyclerView recyclerView;
    private ArrayList<IbsM1sLinkageBean> list = new ArrayList<>();
    private M1sLinkageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ibs_m1s_linkage, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            devId = bundle.getString("devId");
        }
        // initView comes first because initData ends in parseLinkage, which calls
        // adapter.notifyDataSetChanged on the adapter built here.
        initView(root);
        initData();
        return root;
    }

    private void initView(View root) {
        head1 = (RelativeLayout) root.findViewById(R.id.m1s_linkage_head1);
        head2 = (RelativeLayout) root.findViewById(R.id.m1s_linkage_head2);
        backImage = (ImageView) root.findViewById(R.id.m1s_linkage_iv_back);
        addImage = (ImageView) root.findViewById(R.id.m1s_linkage_iv_add);
        editImage = (ImageView) root.findViewById(R.id.m1s_linkage_iv_edit);
        doneText = (TextView) root.findViewById(R.id.m1s_linkage_iv_done);
        deleteText = (TextView) root.findViewById(R.id.m1s_linkage_iv_delete);

        recyclerView = (RecyclerView) root.findViewById(R.id.m1s_linkage_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (list.size() == 0) {
                    return 2;//列表为空时，该item占两列位置
                }
                return 1;//否则每个item占一列位置
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is given this same list object; every later change is an in-place clear,
        // add, remove or sort, followed by a notify.
        adapter = new M1sLinkageAdapter(getActivity(), list, devId, this);
        recyclerView.setAdapter(adapter);

        backImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        doneText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    private void initData() {
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean != null) {
            list.clear();
            // Concatenating with "" turns a missing point into the text "null", which has length
            // 4, so an absent point is skipped rather than throwing.
            String dp112 = deviceBean.getDps().get("112") + "";
            if (dp112.length() == 500) {
                //数据长度为500位时解析
                parseLinkage(dp112);
            }
            // The list is not cleared between the two parses, so a label group that ends point 112
            // can keep growing with the first slots of point 113.
            String dp113 = deviceBean.getDps().get("113") + "";
            if (dp113.length() == 500) {
                //数据长度为500位时解析
                parseLinkage(dp113);
            }
        }
    }

    /**
     * Splits one 500-character point into 25 slots of 20 characters and merges neighbouring slots
     * that share a label into one bean. For example, slots labelled 03, 03, 05 give two beans:
     * label 3 with count 2 and 40 characters, and label 5 with count 1.
     */
    private void parseLinkage(String linkage) {
        for (int i = 0; i < 25; i++) {
            String s = linkage.substring(i * 20, (i + 1) * 20);
            // Slots starting with "0000" are treated as empty and never make a bean.
            if (s.startsWith("0000")) {
                continue;
            }
            // The label is the last two characters read as hex, so it ranges from 0 to 255; a
            // non-hex pair throws NumberFormatException.
            int label = Integer.valueOf(s.substring(s.length() - 2), 16);
            // Only the last bean is compared, so a label continues a group only when its slots are
            // adjacent in the string.
            if (list.size() != 0 && list.get(list.size() - 1).getLabel() == label) {
                list.get(list.size() - 1).setCount(list.get(list.size() - 1).getCount() + 1);
                list.get(list.size() - 1).setLinkageStr(list.get(list.size() - 1).getLinkageStr() + s);
            } else {
                IbsM1sLinkageBean linkageBean = new IbsM1sLinkageBean();
                // The on/off state comes from the first two characters of the group's first slot
                // only; later slots of the same label do not change it.
                if (s.substring(0, 2).equals("01")) {
                    linkageBean.setLinkageSwitch(true);
                } else {
                    linkageBean.setLinkageSwitch(false);
                }
                linkageBean.setCount(1);
                linkageBean.setLinkageStr(s);
                linkageBean.setLabel(label);
                list.add(linkageBean);
            }
        }
        // Sorting by label keeps the highest label last, which the add button relies on to pick
        // the next free label.
        Collections.sort(list, new Comparator<IbsM1sLinkageBean>() {
            @Override
            public int compare(IbsM1sLinkageBean o1, IbsM1sLinkageBean o2) {
                return o1.getLabel() - o2.getLabel();
            }
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m1s_linkage_iv_back:
                getActivity().finish();
                break;
            case R.id.m1s_linkage_iv_add:
                Intent intent = new Intent(getActivity(), AddLinkageActivity.class);
                if (list.size() == 0) {
                    intent.putExtra("label", 1);
                } else {
                    // The next label is one past the current highest, e.g. labels 1, 2 and 5 give
                    // 6; an empty list starts at 1.
                    intent.putExtra("label", list.get(list.size() - 1).getLabel() + 1);
                }
                intent.putExtra("devId", devId);
                intent.putExtra("linkageBeans", list);
                startActivity(intent);
                break;
            case R.id.m1s_linkage_iv_edit:
                head1.setVisibility(View.GONE);
                head2.setVisibility(View.VISIBLE);
                adapter.setDelete(true);
                break;
            case R.id.m1s_linkage_iv_done:
                head1.setVisibility(View.VISIBLE);
                head2.setVisibility(View.GONE);
                adapter.setDelete(false);
                break;
            case R.id.m1s_linkage_iv_delete:
                // deleteLinkage runs before edit mode is left, so it still reads the check states
                // the adapter gathered while deleting was enabled.
                deleteLinkage();
                head1.setVisibility(View.VISIBLE);
                head2.setVisibility(View.GONE);
                adapter.setDelete(false);
                break;
        }
    }

    /**
     * Removes every checked label from the list, joins the remaining slot strings in label order
     * and writes them back across both points. For example, 30 remaining slots make 600
     * characters: the first 500 go to 112 and the last 100 go to 113 through strToLen with 500.
     * The adapter is not notified here; the list is re-parsed when onDpUpdate sees 112 or 113.
     */
    private void deleteLinkage() {
        Map<Integer, Boolean> maps = adapter.getChecks();
        for (int i = 0; i < list.size(); i++) {
            if (maps.containsKey(list.get(i).getLabel()) && maps.get(list.get(i).getLabel())) {
                list.remove(i);
                // Stepping back one keeps the loop from skipping the element that slid into the
                // removed position.
                i--;
            }
        }
        String str = "";
        for (int j = 0; j < list.size(); j++) {
            str += list.get(j).getLinkageStr();
        }
        String s112, s113;
        if (!TextUtils.isEmpty(str)) {
            // Up to 25 slots fit in point 112, so in that case 113 is sent as "30".
            if (str.length() <= 500) {
                s112 = StringUtils.strToLen(str, 500);
                s113 = "30";
            } else {
                s112 = str.substring(0, 500);
                s113 = StringUtils.strToLen(str.substring(500), 500);
            }
        } else {
            // With nothing left, both points get the same "30" value that an unused 113 gets
            // above.
            s112 = "30";
            s113 = "30";
        }
        //联动信息保存到设备
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("112", s112);
        hashMap.put("113", s113);
        DeviceUtils.sendCommand(hashMap, TuyaHomeSdk.newDeviceInstance(devId));
    }

    @Override
    public void editOnClick(int label) {
        Intent intent = new Intent(getActivity(), AddLinkageActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("label", label);
        intent.putExtra("linkageBeans", list);
        startActivity(intent);
    }

    @Override
    public void switchOnClick(int label, boolean on) {
        String dps112 = deviceBean.getDps().get("112") + "";
        StringBuilder builder112 = new StringBuilder(dps112);
        if (builder112.length() == 500) {
            //获取LABEL
            for (int i = 0; i < 25; i++) {
                String s = dps112.substring(i * 20, (i + 1) * 20);
                // substring(18) takes the same last two hex characters that parseLinkage uses as
                // the label.
                int l = Integer.valueOf(s.substring(18), 16);
                if (label == l) {
                    builder112.replace(i * 20, (i + 1) * 20, on ? "01" + s.substring(2) : "00" + s.substring(2));
                }
            }
        }

        String dps113 = deviceBean.getDps().get("113") + "";
        StringBuilder builder113 = new StringBuilder(dps113);
        if (builder113.length() == 500) {
            //获取LABEL
            for (int i = 0; i < 25; i++) {
                String s = dps113.substring(i * 20, (i + 1) * 20);
                int l = Integer.valueOf(s.substring(18), 16);
                if (label == l) {
                    builder113.replace(i * 20, (i + 1) * 20, on ? "01" + s.substring(2) : "00" + s.substring(2));
                }
            }
        }
        //修改联动开关
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("112", builder112.toString());
        hashMap.put("113", builder113.toString());
        DeviceUtils.sendCommand(hashMap, TuyaHomeSdk.newDeviceInstance(devId));
    }

    /**
     * Reacts only when the report includes 112 or 113, then reloads both from the device bean,
     * because one report may carry only one of them while the list is built from both.
     */
    public void onDpUpdate(String devId, String dpStr) {
        JSONObject dps = JSONObject.parseObject(dpStr);
        if (dps.get("112") != null || dps.get("113") != null) {
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            if (deviceBean != null) {
                list.clear();
                String dp112 = deviceBean.getDps().get("112") + "";
                if (dp112.length() == 500) {
                    //数据长度为500位时解析
                    parseLinkage(dp112);
                }
                String dp113 = deviceBean.getDps().get("113") + "";
                if (dp113.length() == 500) {
                    //数据长度为500位时解析
                    parseLinkage(dp113);
                }
            }
        }

    }
}
