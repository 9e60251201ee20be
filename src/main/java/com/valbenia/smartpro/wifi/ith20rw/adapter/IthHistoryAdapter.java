/*
 * Binds each IthHistoryBean to a list row that shows its time, temperature, an optional external
 * temperature, humidity and a remark icon. For each group of readings the row shows the entry with
 * the earliest dateline. Its trend arrow compares that entry with the earliest entry of the same
 * group in the next list item, so the order of the list decides which arrows appear. Remarks are
 * read from SharedPreferences under a key built from the device id, the channel number and the
 * item's dateline. A tap on either remark icon passes that dateline and the remark text to the
 * IthHistoryCallback.
 */
package com.valbenia.smartpro.wifi.ith20rw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.wifi.bbq.bean.HistoryBean;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthHistoryBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class IthHistoryAdapter extends BaseAdapter{
    private Context context;
    private List<IthHistoryBean> list;
    /**
     * Temperature unit label. Only the exact string "℃" keeps Celsius output; any other value
     * makes getView convert to Fahrenheit.
     */
    private String unit;
    /**
     * Together with chNum and each item's dateline, this forms the SharedPreferences key of that
     * row's remark.
     */
    private String devId;
    private int chNum;
    /**
     * Called with no null check when a remark icon is tapped, so it must be non-null by then.
     */
    private IthHistoryCallback callback;

    /**
     * Keeps the given list by reference, so later changes to it appear once notifyDataSetChanged
     * is called.
     */
    public IthHistoryAdapter(Context context, List<IthHistoryBean> list, String unit,String devId,int chNum,IthHistoryCallback callback){
        this.context = context;
        this.list = list;
        this.unit = unit;
        this.devId = devId;
        this.chNum = chNum;
        this.callback = callback;
    }

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public Object getItem(int position){

        return list.get(position);
    }

    @Override
    public long getItemId(int position){

        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup){

        ViewHolder vh;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // ViewHolder stored as the view's tag.
        if(convertView == null) {
            vh = new ViewHolder();
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ith_trend_histroy, null);
            vh.tempLayout = (LinearLayout) convertView.findViewById(R.id.ll_history_temp);
            vh.humLayout = (LinearLayout)convertView.findViewById(R.id.ll_history_hum);
            vh.exTempLayout = (LinearLayout)convertView.findViewById(R.id.ll_history_extemp);
            vh.exHumLayout = (LinearLayout)convertView.findViewById(R.id.ll_history_exhum);

            vh.tempImage = (ImageView)convertView.findViewById(R.id.iv_history_temp_icon);
            vh.humImage = (ImageView)convertView.findViewById(R.id.iv_history_hum_icon);

            vh.tempText = (TextView)convertView.findViewById(R.id.tv_history_temp);
            vh.humText = (TextView)convertView.findViewById(R.id.tv_history_hum);
            vh.exTempText = (TextView)convertView.findViewById(R.id.tv_history_extemp);
            vh.exHumText = (TextView)convertView.findViewById(R.id.tv_history_exhum);
            vh.unitText = (TextView)convertView.findViewById(R.id.tv_history_temp_unit);
            vh.exUnitText = (TextView)convertView.findViewById(R.id.tv_history_extemp_unit);
            vh.humUnitText = (TextView)convertView.findViewById(R.id.tv_history_hum_unit);
            vh.timeText = (TextView) convertView.findViewById(R.id.tv_history_time);

            vh.tempTrend = (ImageView)convertView.findViewById(R.id.iv_history_temp_trend);
            vh.humTrend = (ImageView) convertView.findViewById(R.id.iv_history_hum_trend);
            vh.exTempTrend = (ImageView)convertView.findViewById(R.id.iv_history_extemp_trend);
            vh.exHumTrend = (ImageView)convertView.findViewById(R.id.iv_history_exhum_trend);

            vh.remarkImage1 = (ImageView)convertView.findViewById(R.id.iv_history_remarks1);
            vh.remarkImage2 = (ImageView)convertView.findViewById(R.id.iv_history_remarks2);

            vh.exLayout = (RelativeLayout)convertView.findViewById(R.id.rl_external_layout);
            convertView.setTag(vh);
        }
        else {
            vh=(ViewHolder)convertView.getTag();
        }
        final IthHistoryBean bean = list.get(position);
        // The key is plain string concatenation: devId "abc", chNum 1 and dateline 1000 give
        // "abc11000". An empty default means no remark.
        final String remarks = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE).getString(devId+chNum+bean.getDateline(),"");
        IthHistoryBean nextBean = null;
        // The last item has no successor, so its trend arrows stay hidden.
        if(position < list.size() - 1){
            nextBean= list.get(position + 1);
        }

        // HH:mm shows only the hour and minute, using the device's default time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        vh.timeText.setText(timeFormat.format(new Date(bean.getDateline())));
        // Used only for Fahrenheit. For example, 23.5 °C becomes 23.5 * 1.8 + 32 = 74.3.
        DecimalFormat df = new DecimalFormat("##0.0");
        // Colours, icons and arrow visibility are set on both branches because recycled rows still
        // carry the previous item's state.
        if(bean.getTemps().size() == 0){
            vh.unitText.setText(unit);
            vh.tempText.setText("—— ");
            vh.unitText.setTextColor(Color.parseColor("#CCCCCC"));
            vh.tempText.setTextColor(Color.parseColor("#CCCCCC"));
            vh.tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
            vh.tempTrend.setVisibility(View.INVISIBLE);
        }
        else{
            vh.unitText.setTextColor(Color.parseColor("#333333"));
            vh.tempText.setTextColor(Color.parseColor("#333333"));
            vh.tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
            // Picks the entry with the smallest dateline, which is the earliest reading in this
            // item, not the lowest value.
            HistoryBean curMinTemp = Collections.min(bean.getTemps(), new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return (int) (o1.getDateline() - o2.getDateline());
                }
            });
            HistoryBean nextMinTemp = null;
            // The arrow is shown only when the next item also has temperatures; otherwise it is
            // hidden.
            if(nextBean != null && nextBean.getTemps().size() != 0){
                nextMinTemp = Collections.min(nextBean.getTemps(), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return (int) (o1.getDateline() - o2.getDateline());
                    }
                });
            }
            vh.unitText.setText(unit);
            if(unit.equals("℃")){

                // With an integer value such as 2356, the first division gives 235 and the
                // division by 10.0 gives 23.5.
                vh.tempText.setText("" + curMinTemp.getDpValue() / 10 / 10.0);
            }
            else {
                vh.tempText.setText(df.format(curMinTemp.getDpValue() / 10 / 10.0 * 1.8 + 32));
            }
            if(nextMinTemp != null){
                // Compares values at the /10 scale: current above next shows the top icon, below
                // shows the down icon, and equal hides the arrow.
                if(curMinTemp.getDpValue() / 10 > nextMinTemp.getDpValue() / 10){
                    vh.tempTrend.setVisibility(View.VISIBLE);
                    vh.tempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                }
                else if(curMinTemp.getDpValue() / 10 < nextMinTemp.getDpValue() / 10){
                    vh.tempTrend.setVisibility(View.VISIBLE);
                    vh.tempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                }
                else {
                    vh.tempTrend.setVisibility(View.INVISIBLE);
                }
            }
            else{
                vh.tempTrend.setVisibility(View.INVISIBLE);
            }

        }

        // With no external temperatures the external block is removed and remarkImage1 is shown
        // instead; when they exist, remarkImage1 is hidden.
        if(bean.getExTemps().size() == 0){
            vh.exLayout.setVisibility(View.GONE);
            vh.remarkImage1.setVisibility(View.VISIBLE);
        }
        else{
            vh.exLayout.setVisibility(View.VISIBLE);
            vh.remarkImage1.setVisibility(View.INVISIBLE);
            // Applies the same earliest-entry selection, unit handling and trend rule as the
            // internal temperature, using getExTemps().
            HistoryBean curMinExTemp = Collections.min(bean.getExTemps(), new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return (int) (o1.getDateline() - o2.getDateline());
                }
            });
            HistoryBean nextMinExTemp = null;
            if(nextBean != null && nextBean.getExTemps().size() != 0){
                nextMinExTemp = Collections.min(nextBean.getExTemps(), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return (int) (o1.getDateline() - o2.getDateline());
                    }
                });
            }
            vh.exUnitText.setText(unit);
            if(unit.equals("℃")){
                vh.exTempText.setText("" + curMinExTemp.getDpValue() / 10 / 10.0);
            }
            else {
                vh.exTempText.setText(df.format(curMinExTemp.getDpValue() / 10 / 10.0 * 1.8 + 32));
            }
            if(nextMinExTemp != null){
                if(curMinExTemp.getDpValue() / 10 > nextMinExTemp.getDpValue() / 10){
                    vh.exTempTrend.setVisibility(View.VISIBLE);
                    vh.exTempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                }
                else if(curMinExTemp.getDpValue() / 10 < nextMinExTemp.getDpValue() / 10){
                    vh.exTempTrend.setVisibility(View.VISIBLE);
                    vh.exTempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                }
                else {
                    vh.exTempTrend.setVisibility(View.INVISIBLE);
                }
            }
            else{
                vh.exTempTrend.setVisibility(View.INVISIBLE);
            }
        }

        // Humidity follows the same pattern, but its value is never converted and its unit text is
        // only recoloured, not set.
        if(bean.getHums().size() == 0){
            vh.humText.setText("—— ");
            vh.humText.setTextColor(Color.parseColor("#CCCCCC"));
            vh.humUnitText.setTextColor(Color.parseColor("#CCCCCC"));
            vh.humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_uncheck);
            vh.humTrend.setVisibility(View.INVISIBLE);
        }
        else{
            vh.humText.setTextColor(Color.parseColor("#333333"));
            vh.humUnitText.setTextColor(Color.parseColor("#333333"));
            vh.humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
            HistoryBean curMinHum = Collections.min(bean.getHums(), new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean o1, HistoryBean o2) {
                    return (int) (o1.getDateline() - o2.getDateline());
                }
            });
            HistoryBean nextMinHum = null;
            if(nextBean != null && nextBean.getHums().size() != 0){
                nextMinHum = Collections.min(nextBean.getHums(), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        return (int) (o1.getDateline() - o2.getDateline());
                    }
                });
            }
            // With an integer value such as 5630, this gives 563, then 56.3.
            vh.humText.setText("" + curMinHum.getDpValue() / 10 / 10.0);
            if(nextMinHum != null){
                if(curMinHum.getDpValue() / 10 > nextMinHum.getDpValue() / 10){
                    vh.humTrend.setVisibility(View.VISIBLE);
                    vh.humTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                }
                else if(curMinHum.getDpValue() / 10 < nextMinHum.getDpValue() / 10){
                    vh.humTrend.setVisibility(View.VISIBLE);
                    vh.humTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                }
                else {
                    vh.humTrend.setVisibility(View.INVISIBLE);
                }
            }
            else{
                vh.humTrend.setVisibility(View.INVISIBLE);
            }
        }

        // TextUtils.isEmpty treats both null and "" as no remark and shows the edit icon; any
        // stored text shows the text icon.
        if(TextUtils.isEmpty(remarks)){
            vh.remarkImage1.setImageResource(R.mipmap.icon_ith_history_edit);
            vh.remarkImage2.setImageResource(R.mipmap.icon_ith_history_edit);
        }
        else {
            vh.remarkImage1.setImageResource(R.mipmap.icon_ith_history_text);
            vh.remarkImage2.setImageResource(R.mipmap.icon_ith_history_text);
        }

        // Each bind replaces the previous listeners, so a recycled row reports this item's
        // dateline. The remark passed is the one read during this bind.
        vh.remarkImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.remarkClick(bean.getDateline(),remarks);
            }
        });
        vh.remarkImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.remarkClick(bean.getDateline(),remarks);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only at inflation.
     */
    class ViewHolder{
        LinearLayout tempLayout;
        LinearLayout humLayout;
        LinearLayout exTempLayout;
        LinearLayout exHumLayout;

        ImageView tempImage;
        ImageView humImage;

        TextView timeText;
        TextView tempText;
        TextView humText;
        TextView exTempText;
        TextView exHumText;

        TextView unitText;
        TextView exUnitText;
        TextView humUnitText;

        ImageView tempTrend;
        ImageView humTrend;
        ImageView exTempTrend;
        ImageView exHumTrend;

        ImageView remarkImage1;
        ImageView remarkImage2;

        RelativeLayout exLayout;

    }

    /**
     * Implemented by the host to handle remark taps. dateline identifies the row and remarks is
     * the stored text, or "" when none exists.
     */
    public interface IthHistoryCallback{
        void remarkClick(long dateline,String remarks);

    }
}
