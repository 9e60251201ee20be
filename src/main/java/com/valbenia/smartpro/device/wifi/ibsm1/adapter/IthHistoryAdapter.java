/*
 * Builds rows of history readings, each showing a time, the internal temperature, an optional
 * external temperature and humidity. Each reading gets a trend arrow comparing it with the entry
 * that follows it in the list. The display unit fixed at construction decides whether temperatures
 * are shown as stored or converted to Fahrenheit. Each row also reads a remark saved in
 * SharedPreferences under devId + chNum + dateline. That remark switches the remark icons between
 * an edit and a text picture, and clicks on them pass the dateline and remark to the callback.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.adapter;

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
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IthHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the trend for a row depends on the item at the next position.
     */
    private List<IthHistoryBean> list;
    /**
     * Compared with "℃" exactly; any other string sends temperatures through the Fahrenheit
     * conversion, and a null value would throw on the first non-null reading.
     */
    private String unit;
    /**
     * Called from the remark icons' click listeners, so it must be non-null by the time a user
     * taps one.
     */
    private IthHistoryCallback callback;
    /**
     * devId and chNum form the prefix of the SharedPreferences key for each row's remark.
     */
    private String devId;
    private int chNum;

    public IthHistoryAdapter(Context context, List<IthHistoryBean> list, String unit, String devId, int chNum, IthHistoryCallback callback){
        this.context = context;
        this.list = list;
        this.unit = unit;
        this.devId = devId;
        this.chNum = chNum;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a fresh row; recycled rows reuse the tagged
        // holder.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ith_trend_histroy, null);
            holder.tempLayout = convertView.findViewById(R.id.ll_history_temp);
            holder.humLayout = convertView.findViewById(R.id.ll_history_hum);
            holder.exTempLayout = convertView.findViewById(R.id.ll_history_extemp);
            holder.exHumLayout = convertView.findViewById(R.id.ll_history_exhum);
            holder.tempImage = convertView.findViewById(R.id.iv_history_temp_icon);
            holder.humImage = convertView.findViewById(R.id.iv_history_hum_icon);
            holder.tempText = convertView.findViewById(R.id.tv_history_temp);
            holder.humText = convertView.findViewById(R.id.tv_history_hum);
            holder.exTempText = convertView.findViewById(R.id.tv_history_extemp);
            holder.exHumText = convertView.findViewById(R.id.tv_history_exhum);
            holder.unitText = convertView.findViewById(R.id.tv_history_temp_unit);
            holder.exUnitText = convertView.findViewById(R.id.tv_history_extemp_unit);
            holder.humUnitText = convertView.findViewById(R.id.tv_history_hum_unit);
            holder.timeText = convertView.findViewById(R.id.tv_history_time);
            holder.tempTrend = convertView.findViewById(R.id.iv_history_temp_trend);
            holder.humTrend = convertView.findViewById(R.id.iv_history_hum_trend);
            holder.exTempTrend = convertView.findViewById(R.id.iv_history_extemp_trend);
            holder.exHumTrend = convertView.findViewById(R.id.iv_history_exhum_trend);
            holder.remarkImage1 = convertView.findViewById(R.id.iv_history_remarks1);
            holder.remarkImage2 = convertView.findViewById(R.id.iv_history_remarks2);
            holder.exLayout = convertView.findViewById(R.id.rl_external_layout);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        IthHistoryBean historyBean = list.get(position);
        // The preferences file is named after the package and opened with mode 0 (private). The
        // key is plain concatenation: devId "a1", chNum 2 and dateline 1000 give "a121000". A
        // missing key yields "".
        String remarks = context.getSharedPreferences(context.getPackageName(), 0).getString(devId +chNum+ historyBean.getDateline(), "");
        IthHistoryBean lastHistoryBean = null;
        // Only the following entry is used for trends; the last row has none, so all of its arrows
        // stay hidden.
        if (position < list.size()-1){
            lastHistoryBean = list.get(position+1);
        }


        // Only hours and minutes are shown, in the default time zone; the dateline is treated as
        // epoch milliseconds.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        holder.timeText.setText(sf.format(new Date(historyBean.getDateline())));

        // A missing temperature shows grey dashes and the unchecked icon and hides the arrow, so a
        // recycled row does not keep an old value.
        if (historyBean.getTemp() == null){
            holder.unitText.setText(unit);
            holder.tempText.setText("—— ");
            holder.unitText.setTextColor(Color.parseColor("#CCCCCC"));
            holder.tempText.setTextColor(Color.parseColor("#CCCCCC"));
            holder.tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
            holder.tempTrend.setVisibility(View.INVISIBLE);
        }else {
            holder.unitText.setTextColor(Color.parseColor("#333333"));
            holder.tempText.setTextColor(Color.parseColor("#333333"));
            holder.tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);

            HistoryBean temp = historyBean.getTemp();
            HistoryBean lastTemp = null;
            if (lastHistoryBean != null && lastHistoryBean.getTemp() != null) {
                lastTemp = lastHistoryBean.getTemp();
            }
            holder.unitText.setText(unit);
            // For Celsius, 2530 becomes 253, then 25.3, and is printed through string
            // concatenation. Other units print with one decimal: 25.3 becomes 77.54, shown as
            // 77.5.
            if (unit.equals("℃")) {
                holder.tempText.setText(temp.getDpValue()/10 / 10.0 + "");
            } else {
                holder.tempText.setText(String.format(Locale.ENGLISH,"%.1f", (temp.getDpValue()/ 10) / 10.0 * 1.8 + 32));
            }
            if (lastTemp != null) {
                // The arrow compares both readings after dividing by 10: 2530 against 2520 gives
                // 253 > 252 and an up arrow. Equal values hide it.
                if (temp.getDpValue()/10 > lastTemp.getDpValue()/10) {
                    holder.tempTrend.setVisibility(View.VISIBLE);
                    holder.tempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                } else if (temp.getDpValue()/10 < lastTemp.getDpValue()/10) {
                    holder.tempTrend.setVisibility(View.VISIBLE);
                    holder.tempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                } else {
                    holder.tempTrend.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.tempTrend.setVisibility(View.INVISIBLE);
            }
        }


        // remarkImage1 is shown only when there is no external reading and hidden while the
        // external block is visible; remarkImage2's visibility is never changed here.
        if (historyBean.getExTemp() == null){
            holder.exLayout.setVisibility(View.GONE);
            holder.remarkImage1.setVisibility(View.VISIBLE);
        }else {
            holder.exLayout.setVisibility(View.VISIBLE);
            holder.remarkImage1.setVisibility(View.INVISIBLE);
            HistoryBean extemp = historyBean.getExTemp();
            HistoryBean lastExTemp = null;
            if (lastHistoryBean != null && lastHistoryBean.getExTemp() != null) {
                lastExTemp = lastHistoryBean.getExTemp();
            }
            holder.exUnitText.setText(unit);
            // The external temperature uses the same scaling and unit rule as the internal one.
            if (unit.equals("℃")) {
                holder.exTempText.setText((extemp.getDpValue()/10) / 10.0 + "");
            } else {
                holder.exTempText.setText(String.format(Locale.ENGLISH,"%.1f", (extemp.getDpValue()/10) / 10.0 * 1.8 + 32));
            }

            // The external trend is taken only when the following entry also has an external
            // reading; otherwise the arrow is hidden.
            if (lastExTemp != null) {
                if (extemp.getDpValue()/10 > lastExTemp.getDpValue()/10) {
                    holder.exTempTrend.setVisibility(View.VISIBLE);
                    holder.exTempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                } else if (extemp.getDpValue()/10 < lastExTemp.getDpValue()/10) {
                    holder.exTempTrend.setVisibility(View.VISIBLE);
                    holder.exTempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                } else {
                    holder.exTempTrend.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.exTempTrend.setVisibility(View.INVISIBLE);
            }
        }



        // Humidity has no unit conversion, and its unit text is only recoloured here, never
        // rewritten.
        if (historyBean.getHum() == null){
            holder.humText.setText("—— ");
            holder.humText.setTextColor(Color.parseColor("#CCCCCC"));
            holder.humUnitText.setTextColor(Color.parseColor("#CCCCCC"));
            holder.humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_uncheck);
            holder.humTrend.setVisibility(View.INVISIBLE);
        }else {
            holder.humText.setTextColor(Color.parseColor("#333333"));
            holder.humUnitText.setTextColor(Color.parseColor("#333333"));
            holder.humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
            HistoryBean hum = historyBean.getHum();
            HistoryBean lastHum = null;
            if (lastHistoryBean != null && lastHistoryBean.getHum() != null) {
                lastHum = lastHistoryBean.getHum();
            }
            // Same scaling as temperature: 4560 becomes 456, then 45.6.
            holder.humText.setText((hum.getDpValue()/10)/ 10.0 + "");

            // The trend compares humidity values after dividing by 10, as for temperature.
            if (lastHum != null) {
                if (hum.getDpValue()/10 > lastHum.getDpValue()/10) {
                    holder.humTrend.setVisibility(View.VISIBLE);
                    holder.humTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                } else if (hum.getDpValue()/10 < lastHum.getDpValue()/10) {
                    holder.humTrend.setVisibility(View.VISIBLE);
                    holder.humTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                } else {
                    holder.humTrend.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.humTrend.setVisibility(View.INVISIBLE);
            }
        }


        // The picture reflects whether a remark was saved for this row's key when it was bound;
        // both icons always get the same picture.
        if (TextUtils.isEmpty(remarks)){
            holder.remarkImage1.setImageResource(R.mipmap.icon_ith_history_edit);
            holder.remarkImage2.setImageResource(R.mipmap.icon_ith_history_edit);

        }else {
            holder.remarkImage1.setImageResource(R.mipmap.icon_ith_history_text);
            holder.remarkImage2.setImageResource(R.mipmap.icon_ith_history_text);
        }
        // Listeners are replaced on every bind, so a recycled row reports this row's dateline and
        // the remark read at bind time.
        holder.remarkImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.remarkClick(historyBean.getDateline(), remarks);
            }
        });
        holder.remarkImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.remarkClick(historyBean.getDateline(), remarks);
            }
        });
        return convertView;
    }

    class ViewHolder{
        LinearLayout tempLayout;
        LinearLayout humLayout;
        RelativeLayout exLayout;
        LinearLayout exTempLayout;
        LinearLayout exHumLayout;
        ImageView tempImage;
        ImageView humImage;
        TextView tempText;
        TextView humText;
        TextView exTempText;
        TextView exHumText;
        TextView unitText;
        TextView exUnitText;
        TextView humUnitText;
        TextView timeText;
        ImageView tempTrend;
        ImageView humTrend;
        ImageView exTempTrend;
        ImageView exHumTrend;
        ImageView remarkImage1;
        ImageView remarkImage2;
    }

    /**
     * Receives remark-icon taps; the long argument is the row's dateline, and the string is the
     * stored remark or "".
     */
    public interface IthHistoryCallback{
        void remarkClick(long location, String remarks);
    }
}
