/*
 * Builds a two-row settings form for a smoker probe and writes every edit straight into the
 * SmokerProbeBean passed to the constructor. Row 0 chooses between fan and BBQ work mode, showing
 * either a fan-speed field or a stove picker with a target temperature. Row 1 holds a
 * high-temperature limit and an hour:minute timer. ViewHolder has one constructor per row layout,
 * and its text watchers, toggle and stove clicks update the bean as the user types. Mode clicks go
 * back to the adapter through OnModeCheckedListener, which stores the mode and rebinds row 0 so
 * its visibility follows the new mode.
 */
package com.valbenia.smartpro.device.ble.smoker.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.ble.smoker.view.InputTimerDialog;
import com.valbenia.smartpro.device.wifi.smoker.listener.OnItemClickListener;

import java.util.Locale;

public class SmokerSetAdapter extends RecyclerView.Adapter<SmokerSetAdapter.ViewHolder> {
    private Context context;
    private SmokerProbeBean probeBean;
    /**
     * View types returned by getItemViewType: TYPE_BBQ for row 0, the mode row, and TYPE_FAN for
     * row 1, the limit and timer row.
     */
    private final static int TYPE_BBQ = 1;
    private final static int TYPE_FAN = 2;

    public SmokerSetAdapter(Context context, SmokerProbeBean probeBean) {
        this.context = context;
        this.probeBean = probeBean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Only the mode row gets a listener. It stores the chosen mode in the bean and rebinds
        // just position 0, since the mode changes only that row's visibility.
        if (i == TYPE_BBQ) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_smoker_set_mode_setting, viewGroup, false);
            return new ViewHolder(view, probeBean, new OnModeCheckedListener() {
                @Override
                public void onModeChecked(int type) {
                    probeBean.setWorkMode(type);
                    notifyItemChanged(0);
                }
            });
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_smoker_set_temp_and_timer, viewGroup, false);
            // This holder gets no mode listener, and this layout attaches no mode click handler,
            // because only the first constructor does that.
            return new ViewHolder(view, probeBean);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        int viewType = getItemViewType(i);
        if (viewType == TYPE_BBQ) {
            // work mode 0 is fan mode
            boolean isFanMode = probeBean.getWorkMode() == 0;
            // Fan mode shows the speed field and hides the stove picker, target label and target
            // field; BBQ mode does the reverse, and the status label switches text to match.
            viewHolder.modeFanView.setSelected(isFanMode);
            viewHolder.modeBBQView.setSelected(!isFanMode);
            viewHolder.speedLayout.setVisibility(isFanMode ? View.VISIBLE : View.GONE);
            // Setting text on these EditTexts fires the watchers added in the constructor, so on
            // every bind the value is normalised again and written back to the bean.
            viewHolder.speedValueView.setText(String.valueOf(probeBean.getSetFanSpeed()));
            viewHolder.recyclerView.setVisibility(isFanMode ? View.GONE : View.VISIBLE);
            viewHolder.objectiveLabelView.setVisibility(isFanMode ? View.GONE : View.VISIBLE);
            viewHolder.objectiveTempValueLayout.setVisibility(isFanMode ? View.GONE : View.VISIBLE);
            viewHolder.statusLabelView.setText(viewHolder.itemView.getContext().getString(isFanMode ? R.string.smoker_speed : R.string.smoker_stove));
            viewHolder.objectiveTempValueView.setText(String.valueOf(probeBean.getTargetTemp()));
            viewHolder.tempValueUnitView.setText(probeBean.getUnit());
        } else {
            viewHolder.limitTempValueView.setText(String.valueOf(probeBean.getHighTemp()));
            viewHolder.limitTempUnitView.setText(probeBean.getUnit());
            int hour = probeBean.getWorkHour();
            int minute = probeBean.getWorkMin();
            // Each part is zero-padded to two digits, e.g. hour 3 and minute 7 show as 03:07;
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            viewHolder.timerValueView.setText(String.format(Locale.ENGLISH, "%1$02d:%2$02d", hour, minute));
            // Visibility follows the bean's timer flag; INVISIBLE rather than GONE keeps the space
            // the timer text takes in the row.
            if (probeBean.isTimerTrigger()) {
                viewHolder.timerValueView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timerValueView.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on each bind and opens the timer dialog from the clicked
            // view's own context.
            viewHolder.timerValueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputTimer(view.getContext());
                }
            });
        }
    }

    /**
     * Opens InputTimerDialog seeded with the bean's current hour and minute, but only when the
     * context is a BaseActivity; otherwise the tap does nothing.
     */
    private void inputTimer(Context context) {
        if (context instanceof BaseActivity) {
            final InputTimerDialog dialog = new InputTimerDialog(context, probeBean.getWorkHour(), probeBean.getWorkMin());
            dialog.setListener(new InputTimerDialog.OnInputListener() {
                @Override
                public void onInput(String hour, String minute) {
                    // An empty string leaves that part of the time unchanged, while any non-empty
                    // value also turns the timer on. Both rows are rebound afterwards so the timer
                    // text and its visibility refresh.
                    if (!StringUtils.isEmpty(hour)) {
                        probeBean.setTimerTrigger(true);
                        probeBean.setWorkHour(Integer.parseInt(hour));
                    }

                    if (!StringUtils.isEmpty(minute)) {
                        probeBean.setTimerTrigger(true);
                        probeBean.setWorkMin(Integer.parseInt(minute));
                    }
                    notifyDataSetChanged();
                }
            });
            dialog.show();
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at two rows: the mode row and the limit and timer row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_BBQ : TYPE_FAN;
    }

    /**
     * One holder type serves both rows. Fields that belong to the other layout stay null, so each
     * field is used only by the onBindViewHolder branch for its own view type.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EditText speedValueView;
        private TextView timerValueView;
        private TextView modeFanView;
        private TextView modeBBQView;
        private EditText objectiveTempValueView;
        private TextView tempValueUnitView;
        private RecyclerView recyclerView;
        private EditText limitTempValueView;
        private TextView limitTempUnitView;
        private TextView objectiveLabelView;
        private TextView statusLabelView;
        private RelativeLayout speedLayout;
        private RelativeLayout objectiveTempValueLayout;
        private ToggleButton timerSwitch;

        /**
         * Set only by the mode-row constructor and used by onClick.
         */
        private OnModeCheckedListener mListener;

        private StoveAdapter adapter;

        /**
         * Builds the mode row: wires both mode buttons to onClick, sets up the horizontal stove
         * picker and adds watchers that clamp and save the fan speed and the target temperature.
         */
        public ViewHolder(@NonNull View itemView, final SmokerProbeBean probeBean, OnModeCheckedListener listener) {
            super(itemView);
            this.mListener = listener;
            modeFanView = itemView.findViewById(R.id.workModeFan);
            modeBBQView = itemView.findViewById(R.id.workModeBBQ);

            modeFanView.setOnClickListener(this);
            modeBBQView.setOnClickListener(this);

            statusLabelView = itemView.findViewById(R.id.status_label);
            speedLayout = itemView.findViewById(R.id.speed_value_layout);
            speedValueView = itemView.findViewById(R.id.speed_value);
            recyclerView = itemView.findViewById(R.id.recyclerStove);
            objectiveLabelView = itemView.findViewById(R.id.objectiveLabel);
            objectiveTempValueView = itemView.findViewById(R.id.objectiveTempValue);
            objectiveTempValueLayout = itemView.findViewById(R.id.objectiveTempValue_layout);
            tempValueUnitView = itemView.findViewById(R.id.objectiveTempValue_unit);

            // The picker starts on the bean's grill size as read at construction. A click saves
            // the new position to the bean, moves the highlight and redraws every stove item.
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
                adapter = new StoveAdapter(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        probeBean.setGrillSize(position);
                        adapter.setPosition(position);
                        adapter.notifyDataSetChanged();
                    }
                }, probeBean.getGrillSize());
                recyclerView.setAdapter(adapter);
            }

            // Normalises the fan speed as it is typed: empty becomes 0, one leading zero is
            // dropped (05 becomes 5), and values above 100 are capped (150 becomes 100). Each
            // setText re-enters this watcher with the corrected text before the rest of this call
            // runs.
            speedValueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s.toString())) {
                        speedValueView.setText("0");
                    }

                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0")) {
                        speedValueView.setText(s.toString().substring(1));
                    }

                    if (Integer.parseInt(speedValueView.getText().toString()) > 100) {
                        speedValueView.setText(String.valueOf(100));
                    }

                    // Puts the cursor back at the end after any replacement above, so typing
                    // continues after the last digit.
                    speedValueView.setSelection(speedValueView.getText().length());

                    // Reads the field rather than s, so the bean gets the corrected value.
                    probeBean.setSetFanSpeed(Integer.valueOf(speedValueView.getText().toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Same normalisation as the fan speed, but the cap depends on the unit, and the result
            // is saved as the target temperature.
            objectiveTempValueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The cap is 310 when the unit string is the Celsius degree sign and 590
                    // otherwise; e.g. 400 typed in Celsius becomes 310.
                    int threshold = "\u2103".equals(probeBean.getUnit()) ? 310 : 590;
                    if (TextUtils.isEmpty(s.toString())) {
                        objectiveTempValueView.setText("0");
                    }

                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0")) {
                        objectiveTempValueView.setText(s.toString().substring(1));
                    }

                    if (Integer.parseInt(objectiveTempValueView.getText().toString()) > threshold) {
                        objectiveTempValueView.setText(String.valueOf(threshold));
                    }

                    objectiveTempValueView.setSelection(objectiveTempValueView.getText().length());

                    probeBean.setTargetTemp(Integer.valueOf(objectiveTempValueView.getText().toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

        /**
         * Builds the limit and timer row: the limit watcher, the timer switch, and the fields that
         * onBindViewHolder fills.
         */
        public ViewHolder(@NonNull View itemView, final SmokerProbeBean probeBean) {
            super(itemView);
            limitTempValueView = itemView.findViewById(R.id.limit_temp_value);
            limitTempUnitView = itemView.findViewById(R.id.limit_temp_value_unit);
            timerValueView = itemView.findViewById(R.id.timer_value);
            timerSwitch = itemView.findViewById(R.id.timer_switch);
            // The switch is seeded from the bean before its listener is attached, so this initial
            // setChecked saves nothing. Later toggles show or hide the timer text and store the
            // flag.
            if (timerSwitch != null) {
                timerSwitch.setChecked(probeBean.isTimerTrigger());
                timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        timerValueView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                        probeBean.setTimerTrigger(isChecked);
                    }
                });
            }

            // Uses the same unit-dependent cap as the target temperature, e.g. 700 in a
            // non-Celsius unit becomes 590, and saves the result as the bean's high temperature.
            limitTempValueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int threshold = "\u2103".equals(probeBean.getUnit()) ? 310 : 590;
                    if (TextUtils.isEmpty(s.toString())) {
                        limitTempValueView.setText("0");
                    }

                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0")) {
                        limitTempValueView.setText(s.toString().substring(1));
                    }

                    if (Integer.parseInt(limitTempValueView.getText().toString()) > threshold) {
                        limitTempValueView.setText(String.valueOf(threshold));
                    }

                    limitTempValueView.setSelection(limitTempValueView.getText().length());

                    probeBean.setHighTemp(Integer.valueOf(limitTempValueView.getText().toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.workModeBBQ:
                case R.id.workModeFan:
                    // Fan gives 1 and BBQ gives 0 before the XOR flips it, so tapping fan sends 0
                    // and tapping BBQ sends 1, which matches the bind rule for the work mode.
                    int type = view.getId() == R.id.workModeFan ? 1 : 0;
                    mListener.onModeChecked(type ^ 1);
                    break;
            }
        }
    }

    /**
     * Callback from the mode row to the adapter, carrying the chosen work mode.
     */
    public interface OnModeCheckedListener {
        void onModeChecked(int type);
    }

}
