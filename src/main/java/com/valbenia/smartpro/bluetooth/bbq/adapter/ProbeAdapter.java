/*
 * Binds one list row per temperature probe of a Bluetooth grill device, showing the probe number
 * in a chosen color, current, high and low temperatures, the checked food preset and a countdown
 * alarm. onBindViewHolder reads each probe's settings from one shared-preferences file, keyed by
 * the device address plus probe number. It then picks the row's look from the probe's mode, its
 * fault flag and the device's connection status. It starts a CountDownTimer for a row position
 * only when none is stored there. Taps, color choices and finished countdowns go to the
 * ProbeCallback passed in, while countDownTimers and timerHolders let a running timer find the
 * holder currently showing its row.
 */
package com.valbenia.smartpro.bluetooth.bbq.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.wifi.bbq.bean.PresetBean;
import com.valbenia.smartpro.wifi.bbq.view.ColorPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rows are addressed by adapter position, and that same index is used into list, countDownTimers
 * and timerHolders.
 */
public class ProbeAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, read resources and shared preferences, and build the color pop-up.
     */
    private Context context;

    /**
     * Probe data for the rows; the item at the last index is the only row that shows bottomLayout.
     */
    private List<ProbeBean> list;

    private LayoutInflater inflater;

    /**
     * One slot per row position, pre-filled with null by the constructor; null means no countdown
     * is running for that row. It is public, so code outside the adapter can read or change these
     * timers. Every bound position must be below its size, or get(pos) throws
     * IndexOutOfBoundsException.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();

    /**
     * Holds the view holder last bound to each row position, so that a countdown updates the
     * holder now showing its row.
     */
    private final SparseArray<ProbeViewHolder> timerHolders = new SparseArray<>();

    /**
     * Indexed by a preset's iconId; index 11 is used for any iconId above 10.
     */
    private int[] images;

    /**
     * Default number colors, indexed by probe number minus one, and also the eight choices offered
     * by the color pop-up.
     */
    private int[] colors;

    /**
     * Prefix of every preference key read or written here, so settings are kept per device and per
     * probe.
     */
    private String address;

    private ProbeCallback callback;

    private ColorPopWindow popWindow;

    /**
     * Index of this device in SmartApplication.bleDeviceBeans, used to read its connection status;
     * onBindViewHolder's parameter of the same name shadows it, so the field is reached there as
     * this.pos.
     */
    private int pos;

    /**
     * Probe number of the row whose color pop-up was opened last; itemsOnClick reports the chosen
     * color for this probe.
     */
    private int number;

    /**
     * size seeds countDownTimers with that many null slots, so it must be at least the number of
     * rows that will be bound.
     */
    public ProbeAdapter(Context context, List<ProbeBean> list, String address, int size, int pos, ProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.address = address;
        this.pos = pos;
        this.callback = callback;

        inflater = LayoutInflater.from(context);

        // The order matches the iconId values 0 to 10 in the built-in preset list read in
        // onBindViewHolder, with index 11 as the custom icon.
        images = new int[]{R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey, R.mipmap.icon_bbq_fish,
                R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume, R.mipmap.icon_bbq_fire,
                R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom};

        // Eight entries, so probe numbers 1 to 8 map to indexes 0 to 7; a probe number outside
        // that range throws ArrayIndexOutOfBoundsException when the default color is looked up.
        colors = new int[]{
                context.getResources().getColor(R.color.bbqNumber1),
                context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3),
                context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5),
                context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7),
                context.getResources().getColor(R.color.bbqNumber8),

        };

        // Fills the slots so that countDownTimers.get(pos) and set(pos, ...) work before any timer
        // exists.
        for (int i = 0; i < size; i++) {
            countDownTimers.add(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        return new ProbeViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // Both branches set visibility because holders are recycled and would otherwise keep the
        // state of an earlier row.
        if (pos == list.size() - 1) {
            ((ProbeViewHolder) holder).bottomLayout.setVisibility(View.VISIBLE);
        } else {
            ((ProbeViewHolder) holder).bottomLayout.setVisibility(View.GONE);
        }

        ProbeBean bean = list.get(pos);
        // Records which holder now shows this position; a running timer looks it up here instead
        // of keeping a holder that may be reused for another row.
        timerHolders.put(pos, (ProbeViewHolder) holder);

        // Saved presets for this probe, falling back to the built-in food list
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        // Presets are stored as a JSON list of foods, each with doneness levels carrying tempH and
        // tempL. With nothing stored, the built-in list of eleven foods is used, with the first
        // food and its first level checked.
        String jsonStr = sharedPreferences.getString(address + bean.getProbeNum(),
                "[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false," +
                        "\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false," +
                        "\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false," +
                        "\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\"," +
                        "\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140}," +
                        "{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false," +
                        "\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false," +
                        "\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false," +
                        "\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\"," +
                        "\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\"," +
                        "\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120}," +
                        "{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false," +
                        "\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false," +
                        "\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false," +
                        "\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\"," +
                        "\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150}," +
                        "{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false," +
                        "\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false," +
                        "\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true," +
                        "\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120," +
                        "\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\"," +
                        "\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130}," +
                        "{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false," +
                        "\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false," +
                        "\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false," +
                        "\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\"," +
                        "\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}]," +
                        "\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":" +
                        "[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false," +
                        "\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\"," +
                        "\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\"," +
                        "\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}]," +
                        "\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":" +
                        "[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\"" +
                        ":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\"," +
                        "\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\"," +
                        "\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":" +
                        "false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true," +
                        "\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167," +
                        "\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7}," +
                        "{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":" +
                        "false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false," +
                        "\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true," +
                        "\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176," +
                        "\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9}," +
                        "{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":" +
                        "false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false," +
                        "\"foodName\":\"Cold Smoke\",\"iconId\":10}]");
        Gson gson = new Gson();
        // A TypeToken is needed because a plain List.class would lose the PresetBean element type.
        List<PresetBean> presetList = gson.fromJson(jsonStr, new TypeToken<List<PresetBean>>() {
        }.getType());

        // Alarm clock stored as {"HHmmss": content}
        SharedPreferences clockPref = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        // Stored under the probe key plus "clock" as one entry, whose key holds the time as HHmmss
        // and whose value is a tag. For example, {"013000":"Flip"} means 1 h 30 min 0 s with the
        // tag "Flip". The default is a zero time with an empty tag.
        String clockStr = clockPref.getString(address + bean.getProbeNum() + "clock", "{\"000000\":\"\"}");

        // Only the first key is used, and it must be at least six digits, since substring(0, 6)
        // and Integer.valueOf read it as hours, minutes and seconds.
        JSONObject object = JSONObject.parseObject(clockStr);
        List<String> keysToRemove = new ArrayList<>(object.keySet());
        // The value under that key, handed to showAlarm when the countdown ends.
        String alarmTag = object.getString(keysToRemove.get(0));
        // When no timer is running for this row, the progress bar is reset to its full 90 dp width
        // and the stored time is shown, e.g. "013000" becomes "01:30:00". A running timer's onTick
        // updates these views instead.
        if (countDownTimers.get(pos) == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
            layoutParams.leftMargin = dpToPx(3);
            layoutParams.rightMargin = dpToPx(3);
            layoutParams.topMargin = dpToPx(3);
            layoutParams.bottomMargin = dpToPx(3);
            ((ProbeViewHolder) holder).clockWhite.setLayoutParams(layoutParams);
            ((ProbeViewHolder) holder).clockText.setText(keysToRemove.get(0).substring(0, 2) + ":" +
                    keysToRemove.get(0).substring(2, 4) + ":" + keysToRemove.get(0).substring(4, 6));
        }


        SharedPreferences colorPref = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        // The key is "color" plus address plus probe number; the default is this probe's color
        // from colors, as a hex string that Color.parseColor accepts.
        String color = colorPref.getString("color" + address + bean.getProbeNum(),
                StringUtils.toHexColor(colors[bean.getProbeNum() - 1]));

        ((ProbeViewHolder) holder).numberText.setText(String.valueOf(bean.getProbeNum()));
        ((ProbeViewHolder) holder).numberText.setTextColor(Color.parseColor(color));
        ((ProbeViewHolder) holder).numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Screen coordinates of the number text, used to place the pop-up next to it.
                int[] location = new int[2];
                ((ProbeViewHolder) holder).numberText.getLocationOnScreen(location);
                // The pop-up is built with the color captured at bind time, so it opens with the
                // color shown on the row.
                popWindow = new ColorPopWindow(context, color, itemsOnClick);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                // When the number sits within 300 dp of the top of the screen, the pop-up opens at
                // its position; lower down it opens 150 dp higher. For example, at density 2 the
                // limit is 600 px, so y = 500 opens at y = 500 and y = 900 opens at y = 600.
                // setBackgroud gets true or false to match the chosen placement.
                if (location[1] < dpToPx(150) * 2) {
                    popWindow.showAtLocation(((ProbeViewHolder) holder).numberText, Gravity.NO_GRAVITY, location[0], location[1]);
                    popWindow.setBackgroud(true);
                } else {
                    popWindow.showAtLocation(((ProbeViewHolder) holder).numberText, Gravity.NO_GRAVITY, location[0], location[1] - dpToPx(150));
                    popWindow.setBackgroud(false);
                }
                // Remembers the probe so that itemsOnClick, which is shared by all rows, reports
                // the color for the right one.
                number = bean.getProbeNum();
            }
        });

        // Temperatures arrive in tenths of a degree Fahrenheit
        if ("℉".equals(bean.getUnit())) {
            ((ProbeViewHolder) holder).tempText.setText((int) (bean.getCurrentTemp() / 10d + 0.5) + "");
            ((ProbeViewHolder) holder).highText.setText((int) (bean.getHighTemp() / 10d + 0.5) + "");
            ((ProbeViewHolder) holder).lowText.setText((int) (bean.getLowTemp() / 10d + 0.5) + "");
        } else if ("℃".equals(bean.getUnit())) {
            ((ProbeViewHolder) holder).tempText.setText((int) ((bean.getCurrentTemp() / 10d - 32) / 1.8 + 0.5) + "");
            ((ProbeViewHolder) holder).highText.setText((int) ((bean.getHighTemp() / 10d - 32) / 1.8 + 0.5) + "");
            ((ProbeViewHolder) holder).lowText.setText((int) ((bean.getLowTemp() / 10d - 32) / 1.8 + 0.5) + "");
        }

        // Unit labels are left unchanged when the unit is null. Before this, temperatures were
        // rounded half up, for example 1655 tenths gives 165.5 + 0.5, which shows 166 ℉, or (165.5
        // − 32) / 1.8 = 74.2, which shows 74 ℃.
        if (bean.getUnit() != null) {
            ((ProbeViewHolder) holder).tempUnitText.setText(bean.getUnit());
            ((ProbeViewHolder) holder).highUnitText.setText(bean.getUnit());
            ((ProbeViewHolder) holder).lowUnitText.setText(bean.getUnit());
        }

        // Shows the icon, name and checked doneness of the food marked as checked. If several
        // foods or levels are checked, the last one in the list wins.
        for (int i = 0; i < presetList.size(); i++) {
            if (presetList.get(i).isFoodCheck()) {
                // Any iconId above 10 has no icon of its own in images, so the custom icon at
                // index 11 is used.
                if (presetList.get(i).getIconId() > 10) {
                    ((ProbeViewHolder) holder).iconImage.setImageResource(images[11]);
                } else {
                    ((ProbeViewHolder) holder).iconImage.setImageResource(images[presetList.get(i).getIconId()]);
                }
                ((ProbeViewHolder) holder).nameText.setText(presetList.get(i).getFoodName());
                // titleText is only changed when some level is checked; otherwise it keeps its
                // previous text.
                for (int j = 0; j < presetList.get(i).getDegreeBeans().size(); j++) {
                    if (presetList.get(i).getDegreeBeans().get(j).isDegreeCheck()) {
                        ((ProbeViewHolder) holder).titleText.setText(presetList.get(i).getDegreeBeans().get(j).getDegreeName());
                    }
                }
            }
        }
        // Mode "00" means no preset, so it replaces the preset name and icon set above. "10" shows
        // the right panel with the low-temperature placeholder, and "11" shows the low-temperature
        // row. Any other mode leaves these layouts as they were on the recycled holder.
        if ("00".equals(bean.getMode())) {
            ((ProbeViewHolder) holder).norightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).rightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) holder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
            ((ProbeViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            ((ProbeViewHolder) holder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
        } else if ("10".equals(bean.getMode())) {
            ((ProbeViewHolder) holder).norightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) holder).rightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).noLowLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).lowLayout.setVisibility(View.GONE);
        } else if ("11".equals(bean.getMode())) {
            ((ProbeViewHolder) holder).norightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) holder).rightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).noLowLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) holder).lowLayout.setVisibility(View.VISIBLE);
        }

        ((ProbeViewHolder) holder).chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The probe number is taken from the bean captured at bind time.
                callback.trendChart(bean.getProbeNum());
            }
        });

        ((ProbeViewHolder) holder).clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback decides how the alarm is set; the adapter only reads the result
                // from preferences on the next bind.
                callback.alarmClock(bean.getProbeNum());
            }
        });

        ((ProbeViewHolder) holder).tempImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole bean rather than its number, so the callback gets the probe's
                // unit, mode and temperatures as well.
                callback.preset(bean);
            }
        });

        // The connection state is only read when this device's index is inside bleDeviceBeans;
        // otherwise the enabled or disabled look stays as it was on the recycled holder.
        if (this.pos < SmartApplication.bleDeviceBeans.size()) {
            // A disconnected device or a faulty probe gets the disabled look, and all four tap
            // targets are turned off.
            if (SmartApplication.bleDeviceBeans.get(this.pos).getStatus().equals("Disconnect") || bean.isFault()) {
                // A faulty probe also gets a grey number and the no-probe layout instead of
                // temperatures. Both branches set the clock text to "00:00:00", which also stops a
                // countdown from starting below.
                if (bean.isFault()) {
                    ((ProbeViewHolder) holder).numberText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((ProbeViewHolder) holder).numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);
                    ((ProbeViewHolder) holder).titleText.setVisibility(View.INVISIBLE);
                    ((ProbeViewHolder) holder).noProbeImage.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) holder).tempLayout.setVisibility(View.GONE);
                    ((ProbeViewHolder) holder).noProbeLayout.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) holder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
                    ((ProbeViewHolder) holder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
                    ((ProbeViewHolder) holder).clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                    ((ProbeViewHolder) holder).clockText.setText("00:00:00");
                } else {
                    ((ProbeViewHolder) holder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
                    ((ProbeViewHolder) holder).titleText.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) holder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
                    ((ProbeViewHolder) holder).noProbeImage.setVisibility(View.GONE);
                    ((ProbeViewHolder) holder).tempLayout.setVisibility(View.VISIBLE);
                    ((ProbeViewHolder) holder).noProbeLayout.setVisibility(View.GONE);
                    ((ProbeViewHolder) holder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
                    ((ProbeViewHolder) holder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
                    ((ProbeViewHolder) holder).clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                    ((ProbeViewHolder) holder).clockText.setText("00:00:00");
                }
                ((ProbeViewHolder) holder).norightLayout.setVisibility(View.VISIBLE);
                ((ProbeViewHolder) holder).rightLayout.setVisibility(View.GONE);
                ((ProbeViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                ((ProbeViewHolder) holder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                ((ProbeViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                ((ProbeViewHolder) holder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
                ((ProbeViewHolder) holder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
                ((ProbeViewHolder) holder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);
                ((ProbeViewHolder) holder).chartImage.setEnabled(false);
                ((ProbeViewHolder) holder).clockImage.setEnabled(false);
                ((ProbeViewHolder) holder).tempImage.setEnabled(false);
                ((ProbeViewHolder) holder).numberText.setEnabled(false);
            } else {
                // Connected and not faulty: icons and taps are enabled, and the name text is black
                // only when a preset is set.
                if (!"00".equals(bean.getMode())) {
                    ((ProbeViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
                } else {
                    ((ProbeViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
                    ((ProbeViewHolder) holder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
                    ((ProbeViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
                }
                ((ProbeViewHolder) holder).titleText.setVisibility(View.VISIBLE);
                ((ProbeViewHolder) holder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
                ((ProbeViewHolder) holder).noProbeImage.setVisibility(View.GONE);
                ((ProbeViewHolder) holder).tempLayout.setVisibility(View.VISIBLE);
                ((ProbeViewHolder) holder).noProbeLayout.setVisibility(View.GONE);
                ((ProbeViewHolder) holder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_normal);
                ((ProbeViewHolder) holder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_normal);
                ((ProbeViewHolder) holder).clockText.setTextColor(context.getResources().getColor(R.color.bbqwordcolor));
                ((ProbeViewHolder) holder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart);
                ((ProbeViewHolder) holder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock);
                ((ProbeViewHolder) holder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature);
                ((ProbeViewHolder) holder).chartImage.setEnabled(true);
                ((ProbeViewHolder) holder).clockImage.setEnabled(true);
                ((ProbeViewHolder) holder).tempImage.setEnabled(true);
                ((ProbeViewHolder) holder).numberText.setEnabled(true);
            }
        }
        // A countdown starts only when the clock text still shows a stored nonzero time, and no
        // timer is stored for this position.
        if (!((ProbeViewHolder) holder).clockText.getText().toString().equals("00:00:00")) {
            if (countDownTimers.get(pos) == null) {
                // Converts HHmmss to milliseconds. For example, "013000" gives 3,600,000 +
                // 1,800,000 + 0 = 5,400,000 ms.
                long h = (Integer.valueOf(keysToRemove.get(0).substring(0, 2)) * 1000) * 3600;
                long m = (Integer.valueOf(keysToRemove.get(0).substring(2, 4)) * 1000) * 60;
                long s = Integer.valueOf(keysToRemove.get(0).substring(4, 6)) * 1000;

                // start is today's midnight, so adding the remaining milliseconds to it and
                // formatting as HH:mm:ss shows the time left as a clock time.
                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                final Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                final Calendar end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, Integer.valueOf(keysToRemove.get(0).substring(0, 2)));
                end.set(Calendar.MINUTE, Integer.valueOf(keysToRemove.get(0).substring(2, 4)));
                end.set(Calendar.SECOND, Integer.valueOf(keysToRemove.get(0).substring(4, 6)));

                // Total duration, kept so that each tick can work out how much of the bar is used
                // up.
                final long time = h + m + s;

                // Ticks every 1000 ms. The timer is stored at this position so that later binds of
                // the row see it and do not start a second one.
                countDownTimers.set(pos, new CountDownTimer(h + m + s, 1000) {
                    @Override
                    public void onTick(long l) {
                        // Skips the tick when no holder was recorded, or when that holder has
                        // since been rebound to another position.
                        ProbeViewHolder vh = timerHolders.get(pos);
                        if (vh == null || vh.getAdapterPosition() != pos) {
                            return;
                        }
                        vh.clockText.setText(sdf.format(new Date(start.getTimeInMillis() + l)));

                        // Bar width shrinks from 90 dp in line with elapsed time. For example,
                        // with a total of 5,400,000 ms and l = 2,700,000 ms, 90 × 2,700,000 /
                        // 5,400,000 = 45, giving a width of 90 − 45 = 45 dp, each part rounded by
                        // dpToPx.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90) - dpToPx(90 * (time - l) / time), dpToPx(7));
                        layoutParams.leftMargin = dpToPx(3);
                        layoutParams.rightMargin = dpToPx(3);
                        layoutParams.topMargin = dpToPx(3);
                        layoutParams.bottomMargin = dpToPx(3);
                        vh.clockWhite.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the slot lets a later bind of this position start a new
                        // countdown.
                        countDownTimers.set(pos, null);
                        ProbeViewHolder vh = timerHolders.get(pos);
                        // The view reset only happens when the holder still shows this row.
                        if (vh != null && vh.getAdapterPosition() == pos) {
                            vh.clockText.setText("00:00:00");
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
                            layoutParams.leftMargin = dpToPx(3);
                            layoutParams.rightMargin = dpToPx(3);
                            layoutParams.topMargin = dpToPx(3);
                            layoutParams.bottomMargin = dpToPx(3);
                            vh.clockWhite.setLayoutParams(layoutParams);
                        }
                        // The alarm is reported whether or not the row is on screen, with the
                        // stored tag.
                        callback.showAlarm(bean.getProbeNum(), alarmTag);
                    }
                });
                // Setting the value to null removes the stored alarm, so later binds read the zero
                // default and show "00:00:00" once this timer finishes, instead of starting it
                // again.
                SharedPreferences preferences = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(address + bean.getProbeNum() + "clock", null);
                // commit writes to disk synchronously before the timer starts.
                editor.commit();

                // Started after it is stored, so the slot is never null while it runs.
                countDownTimers.get(pos).start();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from list alone, and countDownTimers must hold at least this many
        // slots.
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values.
     */
    class ProbeViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage;

        TextView nameText;

        TextView numberText;

        TextView tempText;

        TextView tempUnitText;

        TextView highText;

        TextView highUnitText;

        TextView lowText;

        TextView lowUnitText;

        TextView titleText;

        ImageView chartImage;

        ImageView clockImage;

        ImageView tempImage;

        LinearLayout rightLayout;

        LinearLayout norightLayout;

        LinearLayout lowLayout;

        LinearLayout noLowLayout;

        LinearLayout tempLayout;

        LinearLayout noProbeLayout;

        TextView clockText;

        RelativeLayout clockProgress;

        LinearLayout clockWhite;

        ImageView noProbeImage;

        RelativeLayout bottomLayout;

        /**
         * Every id must exist in the inflated row layout, or the field stays null and binding
         * fails when it is used.
         */
        public ProbeViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = itemView.findViewById(R.id.tv_bbq_food_name);
            numberText = itemView.findViewById(R.id.tv_bbq_number);
            tempText = itemView.findViewById(R.id.tv_bbq_food_temp);
            tempUnitText = itemView.findViewById(R.id.tv_bbq_food_temp_unit);
            highText = itemView.findViewById(R.id.iv_bbq_food_highest_temp);
            highUnitText = itemView.findViewById(R.id.iv_bbq_food_highest_unit);
            lowText = itemView.findViewById(R.id.iv_bbq_food_lowest_temp);
            lowUnitText = itemView.findViewById(R.id.iv_bbq_food_lowest_unit);
            titleText = itemView.findViewById(R.id.tv_bbq_temp_title);
            chartImage = itemView.findViewById(R.id.iv_bbq_trend_chart);
            clockImage = itemView.findViewById(R.id.iv_bbq_alarm_clock);
            tempImage = itemView.findViewById(R.id.iv_bbq_temperature);
            rightLayout = itemView.findViewById(R.id.ll_bbq_probe_right_info);
            norightLayout = itemView.findViewById(R.id.ll_bbq_probe_right_nosetting);
            lowLayout = itemView.findViewById(R.id.ll_bbq_food_lowest);
            noLowLayout = itemView.findViewById(R.id.ll_low_temp_nosetting);
            tempLayout = itemView.findViewById(R.id.ll_bbq_food_temp);
            noProbeLayout = itemView.findViewById(R.id.ll_bbq_noprobe);
            clockText = itemView.findViewById(R.id.tv_bbq_alarm_clock);
            clockProgress = itemView.findViewById(R.id.iv_bbq_alarm_clock_progress);
            clockWhite = itemView.findViewById(R.id.ll_clock_white);
            noProbeImage = itemView.findViewById(R.id.iv_bbq_noprobe_icon);
            bottomLayout = itemView.findViewById(R.id.bbq_item_bottom_layout);
        }
    }

    /**
     * Implemented by the adapter's owner, which handles the actions the adapter does not perform
     * itself.
     */
    public interface ProbeCallback {
        void trendChart(int num);

        void alarmClock(int num);

        void preset(ProbeBean probeBean);

        /**
         * Gets the probe number and the chosen color as a hex string. The adapter does not store
         * it; it only reads the "color" key on the next bind.
         */
        void setColor(int num, String color);

        /**
         * Gets the probe number and the value stored under the alarm's key, once a countdown
         * finishes.
         */
        void showAlarm(int num, String time);
    }

    /**
     * Scales by screen density and rounds half away from zero. For example, at density 2.75, 7 dp
     * gives 19.25 + 0.5, which is 19 px.
     */
    private int dpToPx(double dp) {
        double d = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * d) + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * Dismisses the pop-up first, then maps the tapped swatch to the color at the same index and
     * reports it for the probe stored in number. Any other id only dismisses.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.bbq_color1_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[0]));
                    break;
                case R.id.bbq_color2_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[1]));
                    break;
                case R.id.bbq_color3_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[2]));
                    break;
                case R.id.bbq_color4_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[3]));
                    break;
                case R.id.bbq_color5_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[4]));
                    break;
                case R.id.bbq_color6_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[5]));
                    break;
                case R.id.bbq_color7_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[6]));
                    break;
                case R.id.bbq_color8_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[7]));
                    break;
            }
        }
    };
}
