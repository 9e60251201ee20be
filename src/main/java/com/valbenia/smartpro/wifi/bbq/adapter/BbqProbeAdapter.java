/*
 * Binds a list of probe beans to RecyclerView rows. Each row shows the probe's number in its
 * chosen colour, its current and target temperatures in the bean's unit, the food preset and a
 * countdown clock. onBindViewHolder reads each probe's countdown from shared preferences under a
 * key built from the signed-in user's uid, the device id and the probe number. It starts a
 * CountDownTimer for that countdown once and then removes the stored value. Timers are kept in
 * countDownTimers by adapter position and survive rebinds, so binding a row again does not restart
 * a running clock. Taps on row controls and colour choices in the popup leave the adapter only
 * through BbqProbeCallback.
 */
package com.valbenia.smartpro.wifi.bbq.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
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
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.wifi.bbq.view.ColorPopWindow;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BbqProbeAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;
    /**
     * Rows in display order; a position indexes both this list and countDownTimers.
     */
    private ArrayList<ProbeBean> list;
    private String devId;
    /**
     * names and images are indexed by the bean's icon index 0 to 10, and images[11] is the icon
     * for custom foods with a higher index; degrees is indexed by the degree index, which is
     * clamped to its last entry.
     */
    private String[] names, degrees;
    /**
     * The eight popup colours, in the same order as the bbq_color1 to bbq_color8 layouts that
     * itemsOnClick handles.
     */
    private int[] images, colors;
    private BbqProbeCallback callback;
    /**
     * Probe number of the row whose colour popup was opened last; itemsOnClick sends the chosen
     * colour for this number.
     */
    private int number;
    /**
     * Fixed at construction; when false, every row is drawn disabled whatever the bean reports.
     */
    private boolean isOnline;

    /**
     * One slot per adapter position, null until that row starts a countdown; it is public so the
     * owner can reach the timers. Only four slots are created, so only positions 0 to 3 have one.
     */
    public List<CountDownTimer> countDownTimers = new ArrayList<>();
    //弹窗
    private ColorPopWindow popWindow;

    public BbqProbeAdapter(Context context, ArrayList<ProbeBean> list, String devId, boolean isOnline, BbqProbeAdapter.BbqProbeCallback callback) {
        this.context = context;
        this.list = list;
        this.devId = devId;
        this.isOnline = isOnline;
        this.callback = callback;
        inflater = LayoutInflater.from(context);

        images = new int[]{R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey, R.mipmap.icon_bbq_fish,
                R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume, R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot,
                R.mipmap.icon_bbq_custom};
        names = new String[]{"Beef", "Veal", "Lamb", "Pork", "Chicken", "Turkey", "Fish", "Hamburger",
                "BBQ Smoke", "Hot Smoke", "Cold Smoke"};
        degrees = new String[]{"Rare", "M.Rare", "Medium", "M.Well", "Done"};

        // Pre-fills the four slots so that get and set by position work without growing the list.
        for (int i = 0; i < 4; i++) {
            countDownTimers.add(null);
        }

        colors = new int[]{context.getResources().getColor(R.color.bbqNumber1), context.getResources().getColor(R.color.bbqNumber2),
                context.getResources().getColor(R.color.bbqNumber3), context.getResources().getColor(R.color.bbqNumber4),
                context.getResources().getColor(R.color.bbqNumber5), context.getResources().getColor(R.color.bbqNumber6),
                context.getResources().getColor(R.color.bbqNumber7), context.getResources().getColor(R.color.bbqNumber8)};
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses the same layout, and the holder looks up its views once.
        return new ProbeViewHolder(inflater.inflate(R.layout.item_bbq_list, parent, false));
    }

    /**
     * Order matters here. The online/offline block runs after the mode and preset blocks, so an
     * offline or faulty probe overrides them. The countdown block runs last because it reads the
     * clock text that the earlier blocks leave behind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only the last row shows the bottom area.
        if (position == list.size() - 1) {
            ((ProbeViewHolder) holder).bottomLayout.setVisibility(View.VISIBLE);
        } else {
            ((ProbeViewHolder) holder).bottomLayout.setVisibility(View.GONE);
        }

        final ProbeBean bean = list.get(position);
        String uid = TuyaHomeSdk.getUserInstance().getUser().getUid();
        // The stored JSON holds one entry: its key is the time as six digits HHMMSS and its value
        // is the alarm content. When nothing is stored, the default yields "000000" and empty
        // content, which shows as 00:00:00 and starts no timer.
        String countDownString = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE)
                .getString(uid + devId + bean.getNumber() + "clock", "{\"000000\":\"\"}");
        final JSONObject jsonObject = JSONObject.parseObject(countDownString);
        List<String> key = new ArrayList(jsonObject.keySet());
        // Only the first key of the set is used, for both the time and its content.
        final String content = jsonObject.getString(key.get(0));

        // When no timer runs for this position, the progress bar is reset to its full 90 dp width
        // and the stored time is shown. While a timer runs, its ticks own both views.
        if (countDownTimers.get(position) == null) {
            RelativeLayout.LayoutParams whiteParams = new RelativeLayout.LayoutParams(dpToPx(90), dpToPx(7));
            whiteParams.leftMargin = dpToPx(3);
            whiteParams.rightMargin = dpToPx(3);
            whiteParams.topMargin = dpToPx(3);
            whiteParams.bottomMargin = dpToPx(3);

            ((ProbeViewHolder) holder).clockWhite.setLayoutParams(whiteParams);
            ((ProbeViewHolder) holder).clockText.setText(key.get(0).substring(0, 2) + ":" + key.get(0).substring(2, 4) + ":" + key.get(0).substring(4, 6));
        }

        ((ProbeViewHolder) holder).numberText.setText(bean.getNumber() + "");
        ((ProbeViewHolder) holder).numberText.setTextColor(Color.parseColor(bean.getColor()));
        ((ProbeViewHolder) holder).numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                ((ProbeViewHolder) holder).numberText.getLocationOnScreen(location);
                popWindow = new ColorPopWindow(context, bean.getColor(), itemsOnClick);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                // The popup opens at the number's own screen position when that position is less
                // than 300 dp from the top, and 150 dp higher otherwise. setBackgroud is told
                // which of the two placements was used.
                if (location[1] < dpToPx(150) * 2) {
                    popWindow.showAtLocation(((ProbeViewHolder) holder).numberText, Gravity.NO_GRAVITY,
                            location[0], location[1]);
                    popWindow.setBackgroud(true);
                } else {
                    popWindow.showAtLocation(((ProbeViewHolder) holder).numberText, Gravity.NO_GRAVITY,
                            location[0], location[1] - dpToPx(150));
                    popWindow.setBackgroud(false);
                }
                // Remembered for itemsOnClick, which runs later when a colour is tapped.
                number = bean.getNumber();
            }
        });

        // The bean's values are Fahrenheit in tenths, and the current temperature is divided by
        // ten twice, the first division before the cast. Each value is rounded half up by adding
        // 0.5 and truncating, so a high of 2255 shows 226. For ℃ the result is (F - 32) / 1.8: a
        // high of 2120 is 212 ℉, giving 100.5, shown as 100. Any other unit leaves these three
        // texts as they were.
        if ("℉".equals(bean.getUnit())) {
            ((ProbeViewHolder) holder).tempText.setText(((int) ((double) (bean.getTemp() / 10) / 10 + 0.5)) + "");
            ((ProbeViewHolder) holder).highText.setText(((int) ((double) bean.getHigh() / 10 + 0.5)) + "");
            ((ProbeViewHolder) holder).lowText.setText(((int) ((double) bean.getLow() / 10 + 0.5)) + "");
        } else if ("℃".equals(bean.getUnit())) {
            ((ProbeViewHolder) holder).tempText.setText(((int) (((double) (bean.getTemp() / 10) / 10 - 32) / 1.8 + 0.5)) + "");
            ((ProbeViewHolder) holder).highText.setText(((int) (((double) bean.getHigh() / 10 - 32) / 1.8 + 0.5)) + "");
            ((ProbeViewHolder) holder).lowText.setText(((int) (((double) bean.getLow() / 10 - 32) / 1.8 + 0.5)) + "");
        }

        ((ProbeViewHolder) holder).tempUnitText.setText(bean.getUnit());
        ((ProbeViewHolder) holder).highUnitText.setText(bean.getUnit());
        ((ProbeViewHolder) holder).lowUnitText.setText(bean.getUnit());

        // Mode "00" shows the no-settings panel, "10" shows targets without a low value, and "11"
        // shows targets with one. Any other mode keeps the visibility the recycled view already
        // had.
        if ("00".equals(bean.getMode())) {
            ((ProbeViewHolder) holder).norightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).rightLayout.setVisibility(View.GONE);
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

        if ("00".equals(bean.getMode())) {
            ((ProbeViewHolder) holder).nameText.setText(context.getString(R.string.device_bbq_no_settings));
            ((ProbeViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            ((ProbeViewHolder) holder).titleText.setText(context.getString(R.string.device_bbq_no_preset));
        } else {
            // Indexes above 10 are custom foods. The name is decoded by StringUtils, and only the
            // part before the first "#^#" is shown, with the custom icon.
            if (bean.getIconIndex() > 10) {
                String[] temp = StringUtils.decode(bean.getName()).split("#\\^#");
                ((ProbeViewHolder) holder).nameText.setText(temp[0]);
                ((ProbeViewHolder) holder).iconImage.setImageResource(images[11]);
            } else {
                ((ProbeViewHolder) holder).nameText.setText(names[bean.getIconIndex()]);
                ((ProbeViewHolder) holder).iconImage.setImageResource(images[bean.getIconIndex()]);
            }
            // Degree indexes past the end show the last entry, "Done".
            if (bean.getDegreeIndex() > degrees.length - 1) {
                ((ProbeViewHolder) holder).titleText.setText(degrees[degrees.length - 1]);
            } else {
                ((ProbeViewHolder) holder).titleText.setText(degrees[bean.getDegreeIndex()]);
            }
        }

        ((ProbeViewHolder) holder).chartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chart, clock and preset taps only forward the probe number or bean to the
                // callback.
                callback.trendChart(bean.getNumber());
            }
        });
        ((ProbeViewHolder) holder).clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.alarmClock(bean.getNumber());
            }
        });
        ((ProbeViewHolder) holder).tempImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.preset(bean);
            }
        });

        // A row is active only when the device is online and the probe reports no fault. Otherwise
        // the row is greyed out, shows 00:00:00 and disables all four controls. The mode layouts
        // set above are then replaced by the no-settings panel.
        if (isOnline && !bean.isFault()) {
            if (!"00".equals(bean.getMode())) {
                ((ProbeViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.normalBlack));
            } else {
                ((ProbeViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
            }
            ((ProbeViewHolder) holder).numberText.setBackgroundResource(R.drawable.bg_bbq_number);
            ((ProbeViewHolder) holder).titleText.setVisibility(View.VISIBLE);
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

        } else {
            ((ProbeViewHolder) holder).norightLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).rightLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) holder).numberText.setTextColor(Color.parseColor("#CCCCCC"));
            ((ProbeViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_bbq_food_nosetting);
            ((ProbeViewHolder) holder).nameText.setText("No settings");
            ((ProbeViewHolder) holder).nameText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
            ((ProbeViewHolder) holder).numberText.setBackgroundResource(R.drawable.bg_bbq_number_disenable);
            ((ProbeViewHolder) holder).titleText.setVisibility(View.INVISIBLE);
            ((ProbeViewHolder) holder).noProbeImage.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).tempLayout.setVisibility(View.GONE);
            ((ProbeViewHolder) holder).noProbeLayout.setVisibility(View.VISIBLE);
            ((ProbeViewHolder) holder).clockProgress.setBackgroundResource(R.drawable.bg_bbq_count_time_enable);
            ((ProbeViewHolder) holder).clockWhite.setBackgroundResource(R.drawable.icon_bbq_time_progressbar_enable);
            ((ProbeViewHolder) holder).clockText.setTextColor(context.getResources().getColor(R.color.dividingLineColor));
            ((ProbeViewHolder) holder).clockText.setText("00:00:00");

            ((ProbeViewHolder) holder).chartImage.setImageResource(R.mipmap.icon_bbq_trend_chart_disable);
            ((ProbeViewHolder) holder).clockImage.setImageResource(R.mipmap.icon_bbq_alarm_clock_disable);
            ((ProbeViewHolder) holder).tempImage.setImageResource(R.mipmap.icon_bbq_temperature_disable);

            ((ProbeViewHolder) holder).chartImage.setEnabled(false);
            ((ProbeViewHolder) holder).clockImage.setEnabled(false);
            ((ProbeViewHolder) holder).tempImage.setEnabled(false);
            ((ProbeViewHolder) holder).numberText.setEnabled(false);
        }

        // A timer starts only when the bound text is a non-zero time and none exists yet for this
        // position. Offline or faulty rows were set to 00:00:00 above, so they never start one.
        if (!((ProbeViewHolder) holder).clockText.getText().toString().equals("00:00:00")) {
            if (countDownTimers.get(position) == null) {
                // Milliseconds from the HHMMSS key: "013005" gives 3600000 + 1800000 + 5000 =
                // 5405000.
                final long time = Integer.valueOf(key.get(0).substring(0, 2)) * 1000 * 60 * 60 + Integer.valueOf(key.get(0).substring(2, 4)) * 1000 * 60
                        + Integer.valueOf(key.get(0).substring(4, 6)) * 1000;

                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                // c0 is today's local midnight. Adding the remaining milliseconds and formatting
                // as HH:mm:ss prints the remaining duration, so 5405000 ms prints 01:30:05.
                final Calendar c0 = Calendar.getInstance();
                c0.set(Calendar.HOUR_OF_DAY, 0);
                c0.set(Calendar.MINUTE, 0);
                c0.set(Calendar.SECOND, 0);

                final Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(key.get(0).substring(0, 2)));
                c.set(Calendar.MINUTE, Integer.valueOf(key.get(0).substring(2, 4)));
                c.set(Calendar.SECOND, Integer.valueOf(key.get(0).substring(4, 6)));

                // Ticks once a second for the stored duration. It writes to the holder captured at
                // this bind.
                countDownTimers.set(position, new CountDownTimer(time, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ((ProbeViewHolder) holder).clockText.setText(sdf.format(new Date(c0.getTimeInMillis() + millisUntilFinished)));
                        // The white bar shrinks in proportion to elapsed time using long division.
                        // With time 60000 and 30000 ms left, 30000 * 90 / 60000 = 45, so the bar
                        // is 90 dp minus 45 dp wide.
                        RelativeLayout.LayoutParams whiteParams = new RelativeLayout.
                                LayoutParams(dpToPx(90) - dpToPx((time - millisUntilFinished) * 90 / time), dpToPx(7));
                        whiteParams.leftMargin = dpToPx(3);
                        whiteParams.rightMargin = dpToPx(3);
                        whiteParams.topMargin = dpToPx(3);
                        whiteParams.bottomMargin = dpToPx(3);

                        ((ProbeViewHolder) holder).clockWhite.setLayoutParams(whiteParams);
                    }

                    @Override
                    public void onFinish() {
                        ((ProbeViewHolder) holder).clockText.setText("00:00:00");

                        // When the timer ends, the bar returns to full width and the callback
                        // receives the probe number and the content stored with the time.
                        RelativeLayout.LayoutParams whiteParams = new RelativeLayout.
                                LayoutParams(dpToPx(90), dpToPx(7));
                        whiteParams.leftMargin = dpToPx(3);
                        whiteParams.rightMargin = dpToPx(3);
                        whiteParams.topMargin = dpToPx(3);
                        whiteParams.bottomMargin = dpToPx(3);

                        ((ProbeViewHolder) holder).clockWhite.setLayoutParams(whiteParams);
                        callback.showAlarm(bean.getNumber(), content);
                    }
                });

                // Putting null removes the key, so a stored countdown is consumed once. Later
                // binds read the default 00:00:00 and rely on the timer kept in countDownTimers;
                // commit writes synchronously before the timer starts.
                SharedPreferences.Editor editor = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE).edit();
                editor.putString(uid + devId + bean.getNumber() + "clock", null);
                editor.commit();

                countDownTimers.get(position).start();
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views; the bind code casts every holder to this type.
     */
    class ProbeViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage, chartImage, clockImage, tempImage, noProbeImage;
        TextView nameText, numberText, tempText, tempUnitText, highText, titleText,
                highUnitText, lowText, lowUnitText, clockText;
        LinearLayout rightLayout, norightLayout, lowLayout, noLowLayout, clockWhite, tempLayout, noProbeLayout;
        RelativeLayout clockProgress, bottomLayout;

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
     * 弹框监听事件
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Dismisses the popup first, then maps the tapped layout to its colour. The first
        // character of toHexColor's result is dropped before the colour goes to setColor, together
        // with the probe number saved when the popup opened. Taps on any other view only dismiss
        // the popup.
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.bbq_color1_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[0]).substring(1));
                    break;
                case R.id.bbq_color2_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[1]).substring(1));
                    break;
                case R.id.bbq_color3_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[2]).substring(1));
                    break;
                case R.id.bbq_color4_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[3]).substring(1));
                    break;
                case R.id.bbq_color5_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[4]).substring(1));
                    break;
                case R.id.bbq_color6_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[5]).substring(1));
                    break;
                case R.id.bbq_color7_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[6]).substring(1));
                    break;
                case R.id.bbq_color8_layout:
                    callback.setColor(number, StringUtils.toHexColor(colors[7]).substring(1));
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Rounds half away from zero; at density 3.0, 7 dp gives 21.5, which is truncated to 21 px.
     */
    private int dpToPx(double dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp +
                ((dp >= 0) ? +0.5f : -0.5f));
    }

    /**
     * Implemented by the adapter's owner. Row actions and the end of a countdown reach the outside
     * only through these methods.
     */
    public interface BbqProbeCallback {
        void trendChart(int number);

        void preset(ProbeBean bean);

        void alarmClock(int number);

        void setColor(int number, String color);

        void showAlarm(int number, String content);
    }
}
