/*
 * Shows current readings in a RecyclerView where each bean's type picks the layout: 1 for
 * temperature, 2 for humidity, and any other value for a final item. The final item shows its
 * trend and setting buttons only when the type is 3. Temperature text uses the unit stored in
 * SharedPreferences under devId + "unit", read again on every bind and defaulting to ℃. Values are
 * stored in tenths and shown with one decimal. Button taps are forwarded to the listener.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.Iht20rValueBean;

import java.util.List;
import java.util.Locale;

public class Iht20rValueAdapter extends RecyclerView.Adapter {
    private List<Iht20rValueBean> list;
    private LayoutInflater inflater;
    private Iht20rValueClickListener listener;
    private SharedPreferences sharedPreferences;
    private String devId;

    public Iht20rValueAdapter(Context context, String devId, List<Iht20rValueBean> list, Iht20rValueClickListener listener) {
        this.list = list;
        this.devId = devId;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // The preferences are opened once, from a file named after the package; the unit is read
        // from it on each bind.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    class TempHolder extends RecyclerView.ViewHolder {
        private ImageView picImage;
        private TextView valueText;
        private TextView unitText;

        public TempHolder(@NonNull View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.iht_20r_iv_temp);
            valueText = itemView.findViewById(R.id.iht_20r_tv_temp_value);
            unitText = itemView.findViewById(R.id.iht_20r_tv_temp_unit);
        }
    }

    class HumHolder extends RecyclerView.ViewHolder {
        private ImageView picImage;
        private TextView valueText;

        public HumHolder(@NonNull View itemView) {
            super(itemView);
            picImage = itemView.findViewById(R.id.iht_20r_iv_hum);
            valueText = itemView.findViewById(R.id.iht_20r_tv_hum_value);
        }
    }

    class LastHolder extends RecyclerView.ViewHolder {
        private ImageView trendImage;
        private ImageView settingImage;

        public LastHolder(@NonNull View itemView) {
            super(itemView);
            trendImage = itemView.findViewById(R.id.iht_20r_iv_trend);
            settingImage = itemView.findViewById(R.id.iht_20r_iv_setting);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type becomes the view type, so onCreateViewHolder receives exactly this
        // number.
        return list.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1: temperature, 2: humidity, otherwise the last item
        if (viewType == 1) {
            return new TempHolder(inflater.inflate(R.layout.item_iht_20r_temp_value, parent, false));
        } else if (viewType == 2) {
            return new HumHolder(inflater.inflate(R.layout.item_iht_20r_hum_value, parent, false));
        } else {
            return new LastHolder(inflater.inflate(R.layout.item_iht_20r_last_value, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Iht20rValueBean bean = list.get(position);
        if (holder instanceof LastHolder) {
            // The final-item layout also serves any type other than 1, 2 or 3, and then both
            // buttons are hidden; INVISIBLE keeps their space.
            if (bean.getType() == 3) {
                ((LastHolder) holder).trendImage.setVisibility(View.VISIBLE);
                ((LastHolder) holder).settingImage.setVisibility(View.VISIBLE);
                ((LastHolder) holder).trendImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called directly, so it must be non-null whenever this
                        // button can be tapped.
                        listener.onItemIHT20RTrendClick();
                    }
                });

                ((LastHolder) holder).settingImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemIHT20RSettingClick();
                    }
                });
            } else {
                ((LastHolder) holder).trendImage.setVisibility(View.INVISIBLE);
                ((LastHolder) holder).settingImage.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof  TempHolder) {
            // External readings get a shared external icon instead of the sensor-specific one.
            if (bean.isExternal()) {
                ((TempHolder) holder).picImage.setImageResource(R.mipmap.icon_ith_history_external);
            } else {
                ((TempHolder) holder).picImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
            }
            // Because the unit is read on every bind, a changed unit takes effect only when rows
            // are rebound.
            String unitStr = sharedPreferences.getString(devId + "unit", "℃");
            ((TempHolder) holder).unitText.setText(unitStr);
            // Only the exact "℉" converts; any other stored unit is shown as Celsius. For example,
            // 235 → 23.5 × 1.8 + 32 = "74.3", while with ℃ it gives "23.5".
            if (unitStr.equals("℉")) {
                ((TempHolder) holder).valueText.setText(String.format(Locale.ENGLISH, "%.1f", (double) bean.getValue()/10.0 * 1.8 + 32));
            } else {
                ((TempHolder) holder).valueText.setText(String.format(Locale.ENGLISH, "%.1f", (double) bean.getValue()/10.0));
            }
        } else if (holder instanceof HumHolder) {
            // Uses the same icon choice as temperature: the external icon for external readings,
            // otherwise the humidity icon.
            if (bean.isExternal()) {
                ((HumHolder) holder).picImage.setImageResource(R.mipmap.icon_ith_history_external);
            } else {
                ((HumHolder) holder).picImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
            }
            ((HumHolder) holder).valueText.setText(String.format(Locale.ENGLISH, "%.1f", (double) bean.getValue()/10.0));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by the screen hosting the list; each method is called from the final item's
     * buttons, and only while they are visible.
     */
    public interface Iht20rValueClickListener {
        void onItemIHT20RTrendClick();
        void onItemIHT20RSettingClick();
    }
}
