/*
 * Binds each DataBean data point to a list row and turns taps on that row into commands sent to
 * the device. getView recycles rows through ViewHolder and first hides every optional widget with
 * initViewGone. It then shows only the widgets that fit the point's data type (obj or raw), its
 * schema type (value, bool, enum, bitmap) and its access mode. Click handlers capture the row's
 * DataBean and call sendCommand, which wraps one id/value pair as JSON and publishes it. Enum rows
 * first open showEnumDialog, which then calls sendCommand with the chosen value.
 */
package com.valbenia.smartpro.device.wifi.common.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.common.bean.DataBean;
import com.kyleduo.switchbutton.SwitchButton;
import com.tuya.smart.android.device.bean.EnumSchemaBean;
import com.tuya.smart.android.device.enums.DataTypeEnum;
import com.tuya.smart.android.device.enums.ModeEnum;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CommonDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<DataBean> list;
    private ITuyaDevice mDevice;
    /**
     * Scratch flag set from the row's mode in getView, true only for read-only points. It is read
     * later in the same getView call, so its value left over from an earlier row is never used.
     */
    private boolean onlyReport;

    /**
     * The list is held by reference, so later changes to it appear only after the adapter is
     * notified. Every command the rows send is published on mDevice.
     */
    public CommonDeviceAdapter(Context context, List<DataBean> list, ITuyaDevice mDevice) {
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
        // The position doubles as the id, so an id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a new row is inflated and searched for its children; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the root layout_* attributes of the item layout are not applied.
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
        // A recycled row may still show the widgets of the point it held before, so every
        // type-specific widget is hidden before the branches below show the ones this point needs.
        initViewGone(viewHolder);
        final DataBean dataBean = list.get(position);
        viewHolder.dpName.setText(dataBean.getName());
        // Rows are numbered from 1: position 0 gives 0 + 1 = 1, then "1".
        viewHolder.dpNumber.setText(position + 1 + "");
        // A point whose type is neither obj nor raw gets no value widget.
        if (dataBean.getType().equals(DataTypeEnum.OBJ.getType())) {
            //只读
            if (TextUtils.equals(dataBean.getMode(), ModeEnum.RO.getType())) {

                // The mode sets both the label and onlyReport; any mode other than ro or rw is
                // treated as write-only.
                onlyReport = true;
                viewHolder.dpProperty.setText(dataBean.getSchemaType() + " | " + context.getString(R.string.mode_only_read));
                //读写
            } else if (TextUtils.equals(dataBean.getMode(), ModeEnum.RW.getType())) {
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getSchemaType() + " | " + context.getString(R.string.mode_read_write));
                //只写
            } else {
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getSchemaType() + " | " + context.getString(R.string.mode_only_write));
            }
            // For obj points the schema type chooses the widget; a schema type other than these
            // four shows no value widget.
            if (TextUtils.equals(dataBean.getSchemaType(), "value")) {
                if (onlyReport) {
                    // Read-only numbers use a separate plain text view with no minus or plus
                    // buttons.
                    viewHolder.roNumberValue.setText(dataBean.getDps() + "");
                    viewHolder.roNumberValue.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numberValue.setText(dataBean.getDps() + "");
                    viewHolder.numberSub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The new value comes from the text on screen, not from the DataBean:
                            // a shown 5 sends 4. The shown text is not changed here.
                            sendCommand(dataBean.getId(), Integer.valueOf(viewHolder.numberValue.getText().toString()) - 1);

                        }
                    });
                    viewHolder.numberAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same as minus, in the other direction: a shown 5 sends 6.
                            sendCommand(dataBean.getId(), Integer.valueOf(viewHolder.numberValue.getText().toString()) + 1);
                        }
                    });

                    viewHolder.numberValue.setVisibility(View.VISIBLE);
                    viewHolder.numberSub.setVisibility(View.VISIBLE);
                    viewHolder.numberAdd.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(dataBean.getSchemaType(), "bool")) {
                // dps is cast to boolean, so a bool point must carry a Boolean value.
                viewHolder.sbBoolean.setChecked((boolean) dataBean.getDps());
                // Read-only bools stay visible but cannot be toggled.
                viewHolder.sbBoolean.setEnabled(!onlyReport);
                viewHolder.sbBoolean.setVisibility(View.VISIBLE);
                viewHolder.sbBoolean.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The command inverts the stored dps, not the switch's current state: a
                        // stored true sends false.
                        sendCommand(dataBean.getId(), !(boolean) dataBean.getDps());
                    }
                });
            } else if (TextUtils.equals(dataBean.getSchemaType(), "enum")) {
                viewHolder.mEnumTV.setText(dataBean.getDps() + "");
                viewHolder.mEnumTV.setVisibility(View.VISIBLE);
                // The arrow that opens the picker shows only for writable points; the current
                // value is shown either way.
                viewHolder.mImageEnumMore.setVisibility(onlyReport ? View.GONE : View.VISIBLE);
                // The allowed values are parsed from the point's property schema on each bind and
                // captured by the listener below.
                EnumSchemaBean enumSchemaBean = SchemaMapper.toEnumSchema(dataBean.getProperty());
                viewHolder.mImageEnumMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current dps is passed so the dialog can pre-check the matching
                        // choice.
                        showEnumDialog(enumSchemaBean.getRange(), dataBean.getId(), dataBean.getDps());
                    }
                });
            } else if (TextUtils.equals(dataBean.getSchemaType(), "bitmap")) {
                // Bitmap values are shown in the input field but always disabled, whatever the
                // mode.
                viewHolder.valueStr.setText(dataBean.getDps() + "");
                viewHolder.valueStr.setVisibility(View.VISIBLE);
                viewHolder.valueStr.setEnabled(false);
            }
        } else if (dataBean.getType().equals(DataTypeEnum.RAW.getType())) {
            //只读
            if (TextUtils.equals(dataBean.getMode(), ModeEnum.RO.getType())) {
                onlyReport = true;
                // Raw labels show the data type, where obj labels show the schema type.
                viewHolder.dpProperty.setText(dataBean.getType() + " | " + context.getString(R.string.mode_only_read));

                //读写
            } else if (TextUtils.equals(dataBean.getMode(), ModeEnum.RW.getType())) {
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getType() + " | " + context.getString(R.string.mode_read_write));

                //只写
            } else {
                onlyReport = false;
                viewHolder.dpProperty.setText(dataBean.getType() + " | " + context.getString(R.string.mode_only_write));

            }
            // Raw values always show in the text field; only writable points get an editable field
            // and a send button.
            viewHolder.valueStr.setVisibility(View.VISIBLE);
            if (onlyReport) {
                viewHolder.valueStr.setText(dataBean.getDps() + "");
                viewHolder.valueStr.setEnabled(false);
            } else {
                viewHolder.valueStr.setText(dataBean.getDps() + "");
                viewHolder.valueStrSend.setVisibility(View.VISIBLE);
                viewHolder.valueStr.setEnabled(true);
                viewHolder.valueStrSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field's current text is sent as a String, exactly as typed.
                        sendCommand(dataBean.getId(), viewHolder.valueStr.getText().toString());
                    }
                });
            }
        }


        return convertView;
    }

    /**
     * 修改数据点的值
     */
    private void sendCommand(String dpId, Object value) {
        // A one-entry map from dp id to value, serialized by fastjson: id "1" with true gives
        // {"1":true}.
        HashMap<String, Object> map = new HashMap<>();
        map.put(dpId, value);
        String jsonString = JSON.toJSONString(map);
        mDevice.publishDps(jsonString, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                // A failure only shows the SDK's error message in a toast; success does nothing
                // here.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * 显示enum弹窗
     */
    private void showEnumDialog(Set<String> range, final String id, Object currentValue) {
        // Builds a full-width picker with one radio button per allowed value and pre-checks the
        // one whose text equals currentValue's string form.
        final Dialog dialog = new Dialog(context);
        View view = View.inflate(context, R.layout.dialog_common_enum, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window is stretched to full width, with its height wrapping the content.
        dialogWindow.setLayout(params.width, params.height);
        dialog.show();
        TextView title = (TextView) dialog.findViewById(R.id.enum_title);
        // Locale.ENGLISH makes the title's formatting independent of the device locale; the dp id
        // is the format argument.
        title.setText(String.format(Locale.ENGLISH, context.getString(R.string.choose_dp_value), id));

        // Buttons and ranges_value are filled in the same loop order, and i becomes each button's
        // id. With a range iterated as "low", "high", the button "high" gets id 1 and
        // ranges_value.get(1) is "high".
        int i = 0;
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.enum_radiogroup);
        final ArrayList ranges_value = new ArrayList();
        Iterator iterator = range.iterator();
        while (iterator.hasNext()) {
            String rangeDataValue = (String) iterator.next();
            ranges_value.add(rangeDataValue);
            RadioButton enum_btn = new RadioButton(context);
            setRaidBtnAttribute(enum_btn, rangeDataValue, i);
            // A current value that matches no entry leaves no button checked.
            if (currentValue.toString().equals(rangeDataValue)) {
                enum_btn.setChecked(true);
            }
            // Adding a checked button to the RadioGroup makes it the group's checked button, which
            // the confirm handler reads.
            radioGroup.addView(enum_btn);
            i++;
        }
        dialog.findViewById(R.id.enum_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.enum_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // button ids are the indexes into ranges_value; -1 means nothing is checked
                int checkedId = radioGroup.getCheckedRadioButtonId();
                // Confirming with nothing chosen just closes the dialog without sending.
                if (checkedId != -1) {
                    sendCommand(id, ranges_value.get(checkedId));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Styles one picker button and gives it its index as its view id.
     */
    private void setRaidBtnAttribute(RadioButton btn, String text, int id) {
        if (btn == null) return;
        // setButtonTintList exists only from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.personalBearColor)));
        }
        btn.setTextColor(context.getResources().getColor(R.color.normalBlack));
        btn.setTextSize(22);
        // The confirm handler treats this id as the button's index in ranges_value.
        btn.setId(id);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Hides every optional value widget; the name, number and property views are left for getView
     * to overwrite.
     */
    private void initViewGone(ViewHolder holder) {
        holder.sbBoolean.setVisibility(View.GONE);
        holder.valueStr.setVisibility(View.GONE);
        holder.valueStrSend.setVisibility(View.GONE);
        holder.mEnumTV.setVisibility(View.GONE);
        holder.mImageEnumMore.setVisibility(View.GONE);
        holder.numberLine1.setVisibility(View.GONE);
        holder.numberLine2.setVisibility(View.GONE);
        holder.numberSub.setVisibility(View.GONE);
        holder.numberAdd.setVisibility(View.GONE);
        holder.numberValue.setVisibility(View.GONE);
        holder.roNumberValue.setVisibility(View.GONE);
    }


    /**
     * Caches one row's child views so that binding a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView dpName;//功能名
        TextView dpProperty;//dp属性
        TextView dpNumber;//dp序号
        SwitchButton sbBoolean;//bool开关
        TextView valueStr;
        TextView valueStrSend;
        TextView mEnumTV;
        ImageView mImageEnumMore;
        View numberLine1;
        View numberLine2;
        ImageView numberSub;
        ImageView numberAdd;

        TextView numberValue;
        TextView roNumberValue;



    }
}
