/*
 * Shows a device channel's alarm history from the last seven days as a newest-first list of alarm
 * and release entries. onCreate shows a loading dialog, binds the adapter to the shared alarmBeans
 * list, reads devId, productId and chNum from the intent, and starts a background thread that
 * sends a JSON query with PUT through httpRequest. The response string goes back to the main
 * thread through handler. The handler expands each record's dp_value into one entry per alarm bit
 * set for the channel, pairs each alarm with the record that ends it, and refreshes the adapter.
 * An empty response or any error while parsing dismisses the dialog and closes the screen.
 */
package com.valbenia.smartpro.wifi.ith20rw.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.base.utils.HttpRequest;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.wifi.ith20rw.adapter.IthAlarmAdapter;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthAlertBean;
import com.valbenia.smartpro.wifi.ith20rw.utils.IthParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ITHAlarmHistoryActivity extends BaseActivity{

    /**
     * Row index into IthParams.CH_ALARM. The seven masks in that row pick this channel's alarm
     * bits out of each record's dp_value.
     */
    private int chNum;
    private IthAlarmAdapter adapter;
    /**
     * Filled in place by the handler and never reassigned. The adapter built over it in initViews
     * is notified after each refill.
     */
    private List<IthAlertBean> alarmBeans = new ArrayList<>();
    private LoadingDialog loadingDialog;

    private String devId;
    private String productId;
    private final static int GET_ALARM_HISTORY_SUCCESS = 1;
    /**
     * Created during field initialisation, so it uses the looper of the thread building the
     * activity, which is the main thread. The worker in requestAlarmHistory posts here, so all
     * list and view changes happen on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == GET_ALARM_HISTORY_SUCCESS){
                try{
                    String data = (String) msg.obj;
                    // httpRequest returns an empty string on any failure, so no data closes the
                    // screen rather than showing an empty list.
                    if(data==null||data.length()==0){
                        loadingDialog.dismiss();
                        finish();
                        return false;
                    }
                    alarmBeans.clear();
                    JSONObject obj = JSONObject.parseObject(data);
                    JSONArray array = null;
                    if(obj!=null){
                        array = obj.getJSONArray("list");
                    }
                    // With no "list" array all processing is skipped; the list stays cleared and
                    // the adapter is notified with nothing to show.
                    if(array!=null){
                        // One record can yield several beans. Indices 0 to 5 of the channel's row
                        // give types 0, 1 and 2, with the even index as high and the odd index as
                        // low; index 6 gives type 3 with high false. For example, a dp_value
                        // holding masks 0 and 4 yields a type 0 high bean and a type 2 high bean
                        // with the same time and value.
                        for(int a=0;a<array.size();a++){
                            JSONObject ithObject = array.getJSONObject(a);
                            if((ithObject.getIntValue("dp_value")&IthParams.CH_ALARM[chNum][0])!=0){
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setAlarmValue(IthParams.CH_ALARM[chNum][0]);
                                bean.setType(0);
                                bean.setHigh(true);
                                bean.setRelease(false);
                                alarmBeans.add(bean);
                            }
                            if((ithObject.getIntValue("dp_value")&IthParams.CH_ALARM[chNum][1])!=0){
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setAlarmValue(IthParams.CH_ALARM[chNum][1]);
                                bean.setType(0);
                                bean.setHigh(false);
                                bean.setRelease(false);
                                alarmBeans.add(bean);
                            }
                            if((ithObject.getIntValue("dp_value")&IthParams.CH_ALARM[chNum][2])!=0){
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setAlarmValue(IthParams.CH_ALARM[chNum][2]);
                                bean.setType(1);
                                bean.setHigh(true);
                                bean.setRelease(false);
                                alarmBeans.add(bean);
                            }
                            if((ithObject.getIntValue("dp_value")&IthParams.CH_ALARM[chNum][3])!=0){
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setAlarmValue(IthParams.CH_ALARM[chNum][3]);
                                bean.setType(1);
                                bean.setHigh(false);
                                bean.setRelease(false);
                                alarmBeans.add(bean);
                            }
                            if((ithObject.getIntValue("dp_value")&IthParams.CH_ALARM[chNum][4])!=0){
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setAlarmValue(IthParams.CH_ALARM[chNum][4]);
                                bean.setType(2);
                                bean.setHigh(true);
                                bean.setRelease(false);
                                alarmBeans.add(bean);
                            }
                            if((ithObject.getIntValue("dp_value")&IthParams.CH_ALARM[chNum][5])!=0){
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setAlarmValue(IthParams.CH_ALARM[chNum][5]);
                                bean.setType(2);
                                bean.setHigh(false);
                                bean.setRelease(false);
                                alarmBeans.add(bean);
                            }
                            if((ithObject.getIntValue("dp_value")&IthParams.CH_ALARM[chNum][6])!=0){
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setAlarmValue(IthParams.CH_ALARM[chNum][6]);
                                bean.setType(3);
                                bean.setHigh(false);
                                alarmBeans.add(bean);
                            }
                            //全部解除
                            if((ithObject.getIntValue("dp_value")&(IthParams.CH_ALARM[chNum][0]))==0
                                    &&(ithObject.getIntValue("dp_value")&(IthParams.CH_ALARM[chNum][1]))==0
                                    &&(ithObject.getIntValue("dp_value")&(IthParams.CH_ALARM[chNum][2]))==0
                                    &&(ithObject.getIntValue("dp_value")&(IthParams.CH_ALARM[chNum][3]))==0
                                    &&(ithObject.getIntValue("dp_value")&(IthParams.CH_ALARM[chNum][4]))==0
                                    &&(ithObject.getIntValue("dp_value")&(IthParams.CH_ALARM[chNum][5]))==0
                                    &&(ithObject.getIntValue("dp_value")&(IthParams.CH_ALARM[chNum][6]))==0){
                                // A record with none of the seven bits becomes a release bean and
                                // gets no alarm mask here. The pairing loop below only adopts
                                // release beans whose mask is 0.
                                IthAlertBean bean = new IthAlertBean();
                                bean.setTime(ithObject.getLongValue("dateline"));
                                bean.setValue(ithObject.getIntValue("dp_value"));
                                bean.setRelease(true);
                                alarmBeans.add(bean);
                            }
                        }

                        //LinkedHashSet 是set的一个具体实现，其最大的特点是集合可以保持放进去的顺序
                        Set<IthAlertBean> set = new LinkedHashSet<IthAlertBean>();
                        // Duplicates, as IthAlertBean's equals and hashCode define them, collapse
                        // to their first occurrence before sorting.
                        set.addAll(alarmBeans);
                        alarmBeans.clear();
                        alarmBeans.addAll(set);

                        //先把所有数据按照时间顺序排序
                        if(alarmBeans!=null&&alarmBeans.size()>0)
                        Collections.sort(alarmBeans, new Comparator<IthAlertBean>() {//正序排序
                            @Override
                            public int compare(IthAlertBean o1, IthAlertBean o2) {
                                // Ascending time order lets the pairing loop scan forward from
                                // each alarm to the records that follow it.
                                return (int) (o1.getTime()-o2.getTime());
                            }
                        });

                        // Pair each alarm with the first later record whose value no longer has
                        // that alarm's bit. A matching unpaired release record takes over the alarm's bit,
                        // type and high flag. Otherwise a release entry is added at the end of the
                        // list; it is put in place by the final sort.
                        for(int i=0;i<alarmBeans.size();i++){
                            // Trace: alarm A at t=1, alarm A at t=2, release at t=3. For i=0, j=1
                            // still has A's bit. j=2 lacks it and is an unadopted release, so it
                            // takes A's mask, type and high flag. The t=2 repeat has the same type
                            // and high flag, so it is removed. This leaves the alarm at t=1 and
                            // the release at t=3.
                            if(!alarmBeans.get(i).isRelease()){//是告警
                                for(int j=i+1;j<alarmBeans.size();j++){
                                    // Any later bean whose record lacks this alarm's bit ends the
                                    // alarm, whether it is a release record or an alarm of another
                                    // kind. Beans made from the same record share its value, so
                                    // they never end each other.
                                    if((alarmBeans.get(i).getAlarmValue()&alarmBeans.get(j).getValue())==0){
                                        // Once adopted, a release bean's mask is nonzero. A second
                                        // alarm ended by the same record therefore gets a newly
                                        // appended release bean instead.
                                        if(alarmBeans.get(j).isRelease()&&alarmBeans.get(j).getAlarmValue()==0){
                                            alarmBeans.get(j).setAlarmValue(alarmBeans.get(i).getAlarmValue());
                                            alarmBeans.get(j).setType(alarmBeans.get(i).getType());
                                            alarmBeans.get(j).setHigh(alarmBeans.get(i).isHigh());
                                        }else{
                                            // Appended beans are release beans, so the outer loop
                                            // never treats them as alarm starts.
                                            IthAlertBean bean = new IthAlertBean();
                                            bean.setTime(alarmBeans.get(j).getTime());
                                            bean.setValue(alarmBeans.get(j).getValue());
                                            bean.setAlarmValue(alarmBeans.get(i).getAlarmValue());
                                            bean.setType(alarmBeans.get(i).getType());
                                            bean.setHigh(alarmBeans.get(i).isHigh());
                                            bean.setRelease(true);
                                            alarmBeans.add(bean);
                                        }
                                        //移除i,j之间的相同类型的告警
                                        for(int a=i+1;a<j;a++){
                                            if(alarmBeans.get(a).getType()==alarmBeans.get(i).getType()&&alarmBeans.get(a).isHigh()==alarmBeans.get(i).isHigh()){
                                                // Each removal shifts later items down by one, so a
                                                // and j step back to stay on the same beans. For
                                                // example, with i=0, j=3 and a match at a=1, the
                                                // bean that was at 2 is checked next at 1, and j
                                                // becomes 2.
                                                alarmBeans.remove(a);
                                                a--;
                                                j--;
                                            }
                                        }
                                        // Only the first ending record is paired with this alarm;
                                        // later records are left for the alarms after it.
                                        break;
                                    }
                                }
                            }
                        }
                        //删除解除全部值为0的数据
                        for(int b=0;b<alarmBeans.size();b++){
                            // An alarm bean's mask is never 0, because a zero mask cannot pass the
                            // bit test. Only release records that no alarm adopted are dropped
                            // here.
                            if(alarmBeans.get(b).getAlarmValue()==0){
                                alarmBeans.remove(b);
                                b--;
                            }
                        }
                        //保持队列中头部数据为最新的数据
                        if(alarmBeans!=null&&alarmBeans.size()>0)
                            Collections.sort(alarmBeans, new Comparator<IthAlertBean>() {//倒序排序
                                @Override
                                public int compare(IthAlertBean o1, IthAlertBean o2) {
                                    return (int) (o2.getTime()-o1.getTime());
                                }
                            });
                    }
                    // Runs for every response that parses, so the dialog closes even when no
                    // entries remain.
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                }catch (Exception e){
                    // Any exception while parsing or pairing closes the screen instead of showing
                    // the list.
                    loadingDialog.dismiss();
                    finish();
                }
            }
            // Returning false leaves the message to be passed on to the Handler's own
            // handleMessage as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ithalarm_history);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        initData();
    }


    /**
     * Runs before initData starts the request, so adapter is set by the time the handler notifies
     * it.
     */
    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.alarm_list);
        adapter = new IthAlarmAdapter(this,alarmBeans);
        listView.setAdapter(adapter);
    }


    private void initData() {
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        // With no extra, chNum is 0, which selects the first row of CH_ALARM.
        chNum = getIntent().getIntExtra("chNum", 0);
        requestAlarmHistory();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Shows the dialog only if it is not already showing, so the show in onCreate is not repeated.
     */
    private void requestAlarmHistory() {
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // The network call runs off the main thread, and its result comes back only through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = "";
                List<Integer> alarmId = new ArrayList<>();
                // dp_id_list is sent as a list holding only this id.
                alarmId.add(102);
                long currentTime = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String format = simpleDateFormat.format(currentTime);
                // endTime is dateToStamp of today's yyyyMMdd string followed by 000000, plus
                // 86,400,000 ms (one day).
                long endTime = StringUtils.dateToStamp(format + "000000") + (24 * 60 * 60 * 1000);
                JSONObject object = new JSONObject();
                object.put("product_id", productId);
                object.put("dev_id", devId);
                object.put("dp_id_list", alarmId);
                // 7*24*60*60*1000 is 604,800,000, which fits in an int before it is subtracted
                // from the long endTime. The query therefore spans seven day-lengths up to
                // endTime.
                object.put("dateline_begin", endTime - 7 * 24 * 60 * 60 * 1000);
                object.put("dateline_end", endTime);
                // Blocks this worker thread until the call finishes.
                response = httpRequest(WifiActivity.getApiUrl()+"dp_history_list",object);
                Message msg = new Message();
                msg.what = GET_ALARM_HISTORY_SUCCESS;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Sends params as the JSON body of a PUT request and returns the response body as a string.
     * The 8000 ms timeout applies to making the connection.
     */
    public String httpRequest(String url, JSONObject params) {
        String result = "";
        try {
            HttpRequest request = HttpRequest.put(url)
                    .accept("application/json")
                    .contentType("application/json")
                    .header("API-KEY", "YOUR_API_KEY")
                    .header("API-SECRET-KEY", "YOUR_API_SECRET_KEY")
                    .connectTimeout(8000)
                    .progress(new HttpRequest.UploadProgress() {
                        @Override
                        public void onUpload(final long uploaded, final long total) {
                            // Upload progress is reported during send on the worker thread, so the
                            // dialog text is set on the UI thread. For example, 512 of 2048 bytes
                            // shows 25%.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog.isShowing()) {
                                        long a = uploaded * 100L / total;
                                        loadingDialog.setDialogText(a + "%");
                                    }
                                }
                            });
                        }
                    });
            request.send(params.toString());
            // Any exception leaves result as "", which the handler treats as a failed request.
            result = request.body();
        } catch (Exception e) {

        }
        return result;
    }
}
