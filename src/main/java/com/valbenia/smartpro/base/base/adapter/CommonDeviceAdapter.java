/*
 * Shows a device's data points as list rows, each with its name, its 1-based position, a "type |
 * mode" label and a control chosen by schema type and read/write mode. Writable controls send a
 * new value to the device through sendCommand, which publishes a one-entry JSON map of point id to
 * value. Enum points open a dialog from showEnumDialog whose radio buttons get ids equal to their
 * index, so the confirm handler can look the chosen string up by id. The onlyReport field is set
 * by the mode branch at the start of each getView call and then read by the type branch in that
 * same call, so each row's rendering depends on its own mode.
 */
package com.valbenia.smartpro.base.base.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.bean.DataBean;
import com.kyleduo.switchbutton.SwitchButton;
import com.tuya.smart.android.device.bean.EnumSchemaBean;
import com.tuya.smart.android.device.enums.DataTypeEnum;
import com.tuya.smart.android.device.enums.ModeEnum;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public class CommonDeviceAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and dialogs, resolve strings and colors, and show error toasts.
     */
    private  Context context;
    /**
     * Kept as passed in, not copied, so the rows always reflect whatever the caller's list holds
     * when the view redraws.
     */
    private List<DataBean> list;
    private ITuyaDevice mDevice ;
    /**
     * True for read-only points; each getView call overwrites it, so it is never meaningful
     * between rows.
     */
    private boolean onlyReport;

    public CommonDeviceAdapter(Context context, List<DataBean> list,ITuyaDevice mDevice) {
        this.context = context;
        this.list = list;
        this.mDevice = mDevice;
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
        // The id is just the position, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as a tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_device, null);
            viewHolder.dpName = convertView.findViewById(R.id.tv_dp_name);
            viewHolder.dpProperty = convertView.findViewById(R.id.tv_dp_property);
            viewHolder.dpNumber = convertView.findViewById(R.id.tv_dp_number);
            viewHolder.sbBoolean = convertView.findViewById(R.id.sb_boolean);
            viewHolder.valueStr = convertView.findViewById(R.id.et_input);
            viewHolder.valueStrSend = convertView.findViewById(R.id.tv_input_send);
            viewHolder.mEnumTV = convertView.findViewById(R.id.tv_enum);
            viewHolder.numberLine1 = convertView.findViewById(R.id.line1);
            viewHolder.numberLine2 = convertView.findViewById(R.id.line2);
            viewHolder.mImageEnumMore = convertView.findViewById(R.id.iv_enum_more);
            viewHolder.numberSub = convertView.findViewById(R.id.iv_sub);
            viewHolder.numberAdd = convertView.findViewById(R.id.iv_add);
            viewHolder.numberValue = convertView.findViewById(R.id.tv_number);
            viewHolder.roNumberValue = convertView.findViewById(R.id.tv_ro_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //先隐藏所有控件再显示所需要的控件
        initViewGone(viewHolder);
        // The label and control below are rebuilt from this bean on every bind, because a recycled
        // row still shows the previous row's content.
        final DataBean dataBean = list.get(position);
        viewHolder.dpName.setText(dataBean.getName());
        // Positions are 0-based, so the first row displays "1".
        viewHolder.dpNumber.setText((position + 1) + "");

        // Only OBJ and RAW points get a value control; any other type shows just the name and
        // number.
        if (dataBean.getType().equals(DataTypeEnum.OBJ.getType())) {
            //mode
            if (TextUtils.equals( dataBean.getMode() , ModeEnum.RO.getType())){
                onlyReport = true;
                viewHolder.dpProperty.setText(dataBean.getSchemaType() + " | " + context.getString(R.string.mode_only_read));
            }else if (TextUtils.equals( dataBean.getMode() , ModeEnum.RW.getType())){
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getSchemaType() + " | " + context.getString(R.string.mode_read_write));
            }else {
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getSchemaType() + " | " + context.getString(R.string.mode_only_write));
            }

            //type
            if (TextUtils.equals(dataBean.getSchemaType() , "value")){
                // Read-only numbers are shown as plain text with no step buttons.
                if (onlyReport){
                    viewHolder.roNumberValue.setText(dataBean.getDps()+"");
                    viewHolder.roNumberValue.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.numberValue.setText(dataBean.getDps()+"");

                    viewHolder.numberSub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The step starts from the displayed text, not the bean, and the text
                            // is not updated here; e.g. a shown 25 sends 24, and the row shows 24
                            // only after the list is rendered again from new data.
                            int value = Integer.valueOf(viewHolder.numberValue.getText().toString());
                            sendCommand(dataBean.getId() , value - 1);
                        }
                    });

                    viewHolder.numberAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int value = Integer.valueOf(viewHolder.numberValue.getText().toString());
                            sendCommand(dataBean.getId() , value + 1);
                        }
                    });

                    viewHolder.numberValue.setVisibility(View.VISIBLE);
                    viewHolder.numberSub.setVisibility(View.VISIBLE);
                    viewHolder.numberAdd.setVisibility(View.VISIBLE);
                }
            }else if (TextUtils.equals(dataBean.getSchemaType() , "bool")){
                // For bool points getDps() must hold a Boolean, or this cast throws
                // ClassCastException.
                viewHolder.sbBoolean.setChecked((boolean)dataBean.getDps());
                // The switch stays visible for read-only points but cannot be toggled.
                viewHolder.sbBoolean.setEnabled(!onlyReport);
                viewHolder.sbBoolean.setVisibility(View.VISIBLE);
                viewHolder.sbBoolean.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the negation of the bean's stored value rather than the switch's
                        // new state, e.g. stored true sends false.
                        sendCommand(dataBean.getId() , ((boolean)dataBean.getDps()) ? false : true);
                    }
                });
            }else if (TextUtils.equals(dataBean.getSchemaType() , "enum")){
                viewHolder.mEnumTV.setText(dataBean.getDps() + "");
                viewHolder.mEnumTV.setVisibility(View.VISIBLE);
                // Hiding the arrow for read-only points is what keeps the enum dialog from opening
                // for them.
                viewHolder.mImageEnumMore.setVisibility(onlyReport ? View.GONE : View.VISIBLE);
                // The allowed enum values are parsed from the point's property string once per
                // bind and captured by the click listener.
                final EnumSchemaBean enumSchemaBean = SchemaMapper.toEnumSchema(dataBean.getProperty());
                viewHolder.mImageEnumMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current value is passed so the dialog can preselect the matching
                        // option.
                        showEnumDialog(enumSchemaBean.getRange(), dataBean.getId(), dataBean.getDps());
                    }
                });
            }else if (TextUtils.equals(dataBean.getSchemaType() , "bitmap")){
                // Bitmap values are shown but never editable, whatever the mode.
                viewHolder.valueStr.setText(dataBean.getDps() + "");
                viewHolder.valueStr.setVisibility(View.VISIBLE);
                viewHolder.valueStr.setEnabled(false);
            }
        }else if (dataBean.getType().equals(DataTypeEnum.RAW.getType())) {
            //mode
            if (TextUtils.equals( dataBean.getMode() , ModeEnum.RO.getType())){
                onlyReport = true;
                viewHolder.dpProperty.setText(dataBean.getType() + " | " + context.getString(R.string.mode_only_read));
            }else if (TextUtils.equals( dataBean.getMode() , ModeEnum.RW.getType())){
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getType() + " | " + context.getString(R.string.mode_read_write));
            }else {
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getType() + " | " + context.getString(R.string.mode_only_write));
            }

            // Raw points always show the text field; it is editable and paired with the send
            // button only when not read-only.
            viewHolder.valueStr.setVisibility(View.VISIBLE);
            //raw
            if (onlyReport){
                viewHolder.valueStr.setText(dataBean.getDps() + "");
                viewHolder.valueStr.setEnabled(false);
            }else {
                viewHolder.valueStr.setText(dataBean.getDps() + "");
                viewHolder.valueStrSend.setVisibility(View.VISIBLE);
                viewHolder.valueStr.setEnabled(true);
                viewHolder.valueStrSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * 发送命令
     *
     * @param id    dp点
     * @param value dp值
     */
    private void sendCommand(String id, Object value) {
        // Builds a single-entry map and serializes it, e.g. id "1" with value 25 becomes {"1":25}.
        Map<String, Object> commandMap = new HashMap<>();
        commandMap.put(id, value);
        String command = JSON.toJSONString(commandMap);
        // On error the device's message is toasted; success does nothing, so the UI waits for
        // fresh data to show the new value.
        mDevice.publishDps(command, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {

            }
        });
    }
    /**
     * Lists every value of range as a radio button, preselects the one matching value, and on
     * confirm sends the chosen string for dp_id.
     */
    private void showEnumDialog(Set<String> range, final String dp_id, Object value){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(View.inflate(context, R.layout.dialog_common_enum, null));
        Window window = dialog.getWindow();
        // Full width with wrap-content height, set on the window of the dialog built above.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView textTitle = dialog.findViewById(R.id.enum_title);
        // The point id is substituted into the title string resource.
        textTitle.setText(String.format(context.getString(R.string.choose_dp_value) , dp_id));

        RadioGroup radioGroup = dialog.findViewById(R.id.enum_radiogroup);

        // Filled in the same order as the buttons are created, so index i here matches the button
        // given id i.
        List<String> rangesValue = new ArrayList<>();
        int i = 0;
        for (String ran : range){
            rangesValue.add(ran);
            RadioButton radioButton = new RadioButton(context);
            setRaidBtnAttribute(radioButton, ran, i);
            // Matching is by string form, so value's toString must equal a range entry exactly for
            // an option to be preselected.
            if (value.toString().equals(ran)){
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
            i++;
        }
        dialog.findViewById(R.id.enum_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.enum_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button ids are their 0-based indexes, so with range iterated as ["low","high"],
                // picking the second gives id 1 and sends "high"; -1 means nothing is checked and
                // the dialog just closes.
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId != -1) {
                    sendCommand(dp_id, rangesValue.get(checkedId));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 设置RadioButton属性
     *
     * @param radioButton    RadioButton对象
     * @param title         RadioButton标题
     */
    private void setRaidBtnAttribute(RadioButton radioButton, String title,int i) {
        if (radioButton == null) {
            return;
        }

        // setButtonTintList exists only from API 21, so older devices keep the default button
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            radioButton.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.personalBearColor)));
        }
        radioButton.setTextColor(context.getResources().getColor(R.color.normalBlack));
        // The single-argument setTextSize uses sp units.
        radioButton.setTextSize(22);
        // The id doubles as the index into rangesValue that the confirm handler relies on.
        radioButton.setId(i);
        radioButton.setText(title);
        radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Hides every optional widget so a recycled row does not keep controls shown for a different
     * point type.
     */
    private void initViewGone(ViewHolder viewHolder){
        viewHolder.sbBoolean.setVisibility(View.GONE);
        viewHolder.valueStr.setVisibility(View.GONE);
        viewHolder.valueStrSend.setVisibility(View.GONE);
        viewHolder.mEnumTV.setVisibility(View.GONE);
        viewHolder.mImageEnumMore.setVisibility(View.GONE);
        viewHolder.numberLine1.setVisibility(View.GONE);
        viewHolder.numberLine2.setVisibility(View.GONE);
        viewHolder.numberSub.setVisibility(View.GONE);
        viewHolder.numberAdd.setVisibility(View.GONE);
        viewHolder.numberValue.setVisibility(View.GONE);
        viewHolder.roNumberValue.setVisibility(View.GONE);
    }
    /**
     * Caches one row's child views, stored as the row's tag, to avoid repeated lookups.
     */
    class ViewHolder{
        TextView dpName;
        TextView dpProperty;
        TextView dpNumber;
        SwitchButton sbBoolean;
        TextView valueStr;  // dp类型为raw和bitmap时可见
        TextView valueStrSend;
        TextView mEnumTV; // dp类型为emu时可见
        ImageView mImageEnumMore;
        TextView numberValue; // dp类型为value时可见
        TextView roNumberValue; // dp类型为ro value时可见
        ImageView numberSub;
        ImageView numberAdd;
        View numberLine1;
        View numberLine2;
    }
}
