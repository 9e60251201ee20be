/*
 * Fills each row of a history list with one record: its time, its temperature, an optional
 * external temperature, its humidity, an optional external humidity and a remark icon. getView
 * reads the device bean's sensor flags to decide which readings appear, and its limits to decide
 * whether a reading is coloured normally or in the alert red. Each reading is compared with the
 * record at the next list position to pick a trend arrow. Remarks are read from the app's
 * SharedPreferences under a key built from devId, the channel number and the record timestamp.
 * Tapping the remark icon passes that timestamp and the stored text to the callback.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Iht20rHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<IthHistoryBean> list;
    /**
     * Shown verbatim as the unit label; only the exact string "℃" keeps temperatures in Celsius,
     * and any other value converts them to Fahrenheit.
     */
    private String unit;
    /**
     * First part of the SharedPreferences key under which remarks are looked up.
     */
    private String devId;
    /**
     * Supplies which sensors exist, the low/high limits for each reading and the channel number
     * used in the remark key.
     */
    private IbsM1sDeviceBean ibsM1sDeviceBean;
    /**
     * Receives remark-icon taps from every row; it must be non-null, because the click handler
     * calls it directly.
     */
    private Iht20rHistoryCallback callback;

    public Iht20rHistoryAdapter(Context context, List<IthHistoryBean> list, String unit, String devId,
                                IbsM1sDeviceBean ibsM1sDeviceBean, Iht20rHistoryCallback callback) {
        this.context = context;
        // Only the reference is kept, so getCount and getView always read the caller's current
        // list contents.
        this.list = list;
        this.unit = unit;
        this.devId = devId;
        this.ibsM1sDeviceBean = ibsM1sDeviceBean;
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
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so layout_ attributes on the item's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_iht20r_trend_history, null);
            viewHolder.tempLayout = (LinearLayout) convertView.findViewById(R.id.ll_history_temp);
            viewHolder.humLayout = (LinearLayout) convertView.findViewById(R.id.ll_history_hum);
            viewHolder.exTempLayout = (LinearLayout) convertView.findViewById(R.id.ll_history_extemp);
            viewHolder.exHumLayout = (LinearLayout) convertView.findViewById(R.id.ll_history_exhum);
            viewHolder.tempImage = (ImageView) convertView.findViewById(R.id.iv_history_temp_icon);
            viewHolder.humImage = (ImageView) convertView.findViewById(R.id.iv_history_hum_icon);
            viewHolder.tempText = (TextView) convertView.findViewById(R.id.tv_history_temp);
            viewHolder.humText = (TextView) convertView.findViewById(R.id.tv_history_hum);
            viewHolder.exTempText = (TextView) convertView.findViewById(R.id.tv_history_extemp);
            viewHolder.exHumText = (TextView) convertView.findViewById(R.id.tv_history_exhum);
            viewHolder.unitText = (TextView) convertView.findViewById(R.id.tv_history_temp_unit);
            viewHolder.exUnitText = (TextView) convertView.findViewById(R.id.tv_history_extemp_unit);
            viewHolder.humUnitText = (TextView) convertView.findViewById(R.id.tv_history_hum_unit);
            viewHolder.exHumUnitText = (TextView) convertView.findViewById(R.id.tv_history_exhum_unit);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_history_time);
            viewHolder.tempTrend = (ImageView) convertView.findViewById(R.id.iv_history_temp_trend);
            viewHolder.humTrend = (ImageView) convertView.findViewById(R.id.iv_history_hum_trend);
            viewHolder.exTempTrend = (ImageView) convertView.findViewById(R.id.iv_history_extemp_trend);
            viewHolder.exHumTrend = (ImageView) convertView.findViewById(R.id.iv_history_exhum_trend);
            viewHolder.remarkImage = (ImageView) convertView.findViewById(R.id.iv_history_remarks);
            // Caching the holder in the tag lets recycled rows skip every findViewById lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IthHistoryBean historyBean = list.get(position);

        // The key is devId, the channel number and the dateline joined with no separator; a
        // missing entry yields "", which later selects the edit icon.
        String remarks = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).
                getString(devId + ibsM1sDeviceBean.getChNum() + historyBean.getDateline(), "");
        IthHistoryBean nextBean = null;
        // Only rows before the last one have a following record; the last row gets no trend
        // arrows.
        if (position < list.size() -1) {
            nextBean = list.get(position + 1) ;
        }
        // The dateline is taken as epoch milliseconds and printed as month-day hour:minute in the
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        viewHolder.timeText.setText(format.format(new Date(historyBean.getDateline())));

        //温度
        if (ibsM1sDeviceBean.isHaveTemp()) {
            // Both bounds are exclusive and are compared against the raw stored value; with a high
            // limit of 350, a value of 350 is shown in red.
            if (historyBean.getTemp().getDpValue() > ibsM1sDeviceBean.getLowTemp() && historyBean.getTemp().getDpValue() < ibsM1sDeviceBean.getHighTemp()) {
                viewHolder.unitText.setTextColor(Color.parseColor("#333333"));
                viewHolder.tempText.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHolder.unitText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
                viewHolder.tempText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
            }
            viewHolder.tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
            HistoryBean tempBean = historyBean.getTemp();
            HistoryBean nextTemp = null;
            if (null != nextBean && null != nextBean.getTemp()) {
                nextTemp = nextBean.getTemp();
            }
            viewHolder.unitText.setText(unit);
            //目前温度单位，摄氏度
            if (unit.equals("℃")) {
                // Values are stored in tenths, and string concatenation of the double gives, for
                // example, 235 → "23.5" and 230 → "23.0".
                viewHolder.tempText.setText("" + (double) tempBean.getDpValue() / 10.0);
            } else {
                // Converts tenths of °C to °F with one decimal: 235 → 23.5 × 1.8 + 32 = 74.3;
                // Locale.ENGLISH keeps the decimal point a dot.
                viewHolder.tempText.setText(String.format(Locale.ENGLISH, "%.1f", (double) tempBean.getDpValue() / 10.0 * 1.8 + 32));
            }

            //设置温度变化的图标
            if (null != nextTemp) {
                // If this reading is above the next record's, the "top" icon shows; if it is
                // below, the "down" icon shows; equal values hide the arrow. INVISIBLE keeps the
                // arrow's space, so the columns stay aligned.
                if (tempBean.getDpValue() > nextTemp.getDpValue()) {
                    viewHolder.tempTrend.setVisibility(View.VISIBLE);
                    viewHolder.tempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                } else if (tempBean.getDpValue() < nextTemp.getDpValue()) {
                    viewHolder.tempTrend.setVisibility(View.VISIBLE);
                    viewHolder.tempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                } else {
                    viewHolder.tempTrend.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.tempTrend.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no temperature sensor, the unit label stays but the value becomes a grey dash
            // placeholder with the unchecked icon.
            viewHolder.unitText.setText(unit);
            viewHolder.tempText.setText("—— ");
            viewHolder.unitText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.tempText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
        }

        //external sensor
        if (ibsM1sDeviceBean.isHaveExTemp()) {
            // Uses the same exclusive-bounds rule as the internal sensor, but with the external
            // limits.
            if (historyBean.getExTemp().getDpValue() > ibsM1sDeviceBean.getExLowTemp() && historyBean.getExTemp().getDpValue() < ibsM1sDeviceBean.getExHighTemp()) {
                viewHolder.exUnitText.setTextColor(Color.parseColor("#333333"));
                viewHolder.exTempText.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHolder.exUnitText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
                viewHolder.exTempText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
            }
            // Visibility is set on every bind because a recycled row may have been hidden by an
            // earlier record.
            viewHolder.exTempLayout.setVisibility(View.VISIBLE);
            HistoryBean exTempBean = historyBean.getExTemp();
            HistoryBean nextExTemp = null;
            if (null != nextBean && null != nextBean.getExTemp()) {
                nextExTemp = nextBean.getExTemp();
            }
            viewHolder.exUnitText.setText(unit);

            //目前温度单位，摄氏度
            if (unit.equals("℃")) {
                viewHolder.exTempText.setText("" + (double) exTempBean.getDpValue() / 10.0);
            } else {
                viewHolder.exTempText.setText(String.format(Locale.ENGLISH, "%.1f", (double) exTempBean.getDpValue() / 10.0 * 1.8 + 32));
            }

            //设置温度变化的图标
            if (null != nextExTemp) {
                if (exTempBean.getDpValue() > nextExTemp.getDpValue()) {
                    viewHolder.exTempTrend.setVisibility(View.VISIBLE);
                    viewHolder.exTempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                } else if (exTempBean.getDpValue() < nextExTemp.getDpValue()) {
                    viewHolder.exTempTrend.setVisibility(View.VISIBLE);
                    viewHolder.exTempTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                } else {
                    viewHolder.exTempTrend.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.exTempTrend.setVisibility(View.INVISIBLE);
            }
        } else {
            // GONE removes the external block's space entirely, unlike the INVISIBLE trend arrows.
            viewHolder.exTempLayout.setVisibility(View.GONE);
        }

        //湿度
        if (ibsM1sDeviceBean.isHaveHum()) {
            // Humidity uses the same exclusive bounds as temperature; a value equal to either
            // limit is shown in red.
            if (historyBean.getHum().getDpValue() > ibsM1sDeviceBean.getLowHum() && historyBean.getHum().getDpValue() < ibsM1sDeviceBean.getHighHum()) {
                viewHolder.humText.setTextColor(Color.parseColor("#333333"));
                viewHolder.humUnitText.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHolder.humText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
                viewHolder.humUnitText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
            }
            viewHolder.humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
            HistoryBean humBean = historyBean.getHum();
            HistoryBean nextHum = null;
            if (null != nextBean && null != nextBean.getHum()) {
                nextHum = nextBean.getHum();
            }
            // Humidity is never unit-converted; the stored value is divided by ten, so 556 →
            // "55.6".
            viewHolder.humText.setText("" + (double) humBean.getDpValue() / 10.0);

            //设置湿度变化的图标
            if (null != nextHum) {
                if (humBean.getDpValue() > nextHum.getDpValue()) {
                    viewHolder.humTrend.setVisibility(View.VISIBLE);
                    viewHolder.humTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                } else if (humBean.getDpValue() < nextHum.getDpValue()) {
                    viewHolder.humTrend.setVisibility(View.VISIBLE);
                    viewHolder.humTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                } else {
                    viewHolder.humTrend.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.humTrend.setVisibility(View.INVISIBLE);
            }
        } else {
            // The placeholder greys the value and its unit label but leaves the unit label's text
            // unchanged.
            viewHolder.humText.setText("—— ");
            viewHolder.humText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.humUnitText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_uncheck);
        }

        //external Humidity sensor
        if (ibsM1sDeviceBean.isHaveExHum()) {
            // Exclusive bounds again, checked against the external humidity limits.
            if (historyBean.getExHum().getDpValue() > ibsM1sDeviceBean.getExLowHum() && historyBean.getExHum().getDpValue() < ibsM1sDeviceBean.getExHighHum()) {
                viewHolder.exHumText.setTextColor(Color.parseColor("#333333"));
                viewHolder.exHumUnitText.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHolder.exHumText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
                viewHolder.exHumUnitText.setTextColor(context.getResources().getColor(R.color.noticeRedColor));
            }
            viewHolder.exHumLayout.setVisibility(View.VISIBLE);
            HistoryBean exHumBean = historyBean.getExHum();
            HistoryBean nextExHum = null;
            if (null != nextBean && null != nextBean.getExHum()) {
                nextExHum = nextBean.getExHum();
            }
            viewHolder.exHumText.setText("" + (double) exHumBean.getDpValue() / 10.0);

            //设置湿度变化的图标
            if (null != nextExHum) {
                if (exHumBean.getDpValue() > nextExHum.getDpValue()) {
                    viewHolder.exHumTrend.setVisibility(View.VISIBLE);
                    viewHolder.exHumTrend.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                } else if (exHumBean.getDpValue() < nextExHum.getDpValue()) {
                    viewHolder.exHumTrend.setVisibility(View.VISIBLE);
                    viewHolder.exHumTrend.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                } else {
                    viewHolder.exHumTrend.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.exHumTrend.setVisibility(View.INVISIBLE);
            }

        } else {
            // The block is removed from the layout when the device reports no external humidity
            // sensor.
            viewHolder.exHumLayout.setVisibility(View.GONE);
        }

        //备注
        if (TextUtils.isEmpty(remarks)) {
            viewHolder.remarkImage.setImageResource(R.mipmap.icon_ith_history_edit);
        } else {
            viewHolder.remarkImage.setImageResource(R.mipmap.icon_ith_history_text);
        }

        // A new listener is set on every bind so that a recycled icon reports this row's timestamp
        // and remark, not those of the row it last showed.
        viewHolder.remarkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.remarkClick(historyBean.getDateline(), remarks);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views so that rebinding a recycled row needs no lookups.
     */
    class ViewHolder {
        LinearLayout tempLayout;
        LinearLayout humLayout;
        ImageView tempImage;
        ImageView humImage;
        TextView timeText;
        TextView unitText;
        TextView tempText;
        TextView humText;
        TextView exTempText;
        TextView exHumText;
        ImageView tempTrend;
        ImageView humTrend;
        ImageView remarkImage;

        LinearLayout exTempLayout;
        LinearLayout exHumLayout;
        TextView exUnitText;
        TextView humUnitText;
        TextView exHumUnitText;
        ImageView exTempTrend;
        ImageView exHumTrend;
    }

    /**
     * Implemented by the caller; remarkClick receives the record's dateline and its current
     * remark, which is "" when none is stored.
     */
    public interface Iht20rHistoryCallback {
        void remarkClick(long time, String remarks);
    }
}
