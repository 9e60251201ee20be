/*
 * Lists devices as RecyclerView rows for choosing linkage steps, each row with a type icon, a name
 * and a check mark. The icon and the click callback come from the device's numeric type, and each
 * type range calls its own AddLinkageClickListener method with the row position. The check mark
 * shows when the row's channel number equals the condition channel or matches any chosen action
 * bean. The caller sets both through the setters and must refresh the list itself, since the
 * setters only store the values.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.LinkageActionBean;

import java.util.List;

public class AddLinkageAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<IbsM1sDeviceBean> list;
    private AddLinkageClickListener listener;

    /**
     * Channel number of the selected condition; it starts at 0, so until it is set, a row whose
     * chNum is 0 counts as checked.
     */
    private int conditionNum;
    /**
     * May be null or empty, in which case only conditionNum decides the check mark.
     */
    private List<LinkageActionBean> actionBeans;

    public AddLinkageAdapter(Context context, List<IbsM1sDeviceBean> list,AddLinkageClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    public void setConditionNum(int conditionNum) {
        this.conditionNum = conditionNum;
    }

    public void setActionBeans(List<LinkageActionBean> actionBeans) {
        this.actionBeans = actionBeans;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddLinkageAdapter.DeviceHolder(inflater.inflate(R.layout.item_m1s_linkage_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddLinkageAdapter.DeviceHolder) {
            // Type ranges: above 100 is a socket; 31 is water and 32 is a gate; 1 to 30 is
            // temperature and humidity. For any other type (0 or below, or 33 to 100) the row is
            // left with no image, no text and no click listener.
            ((AddLinkageAdapter.DeviceHolder) holder).deviceImage.setImageDrawable(null);
            ((AddLinkageAdapter.DeviceHolder) holder).deviceText.setText("");
            ((AddLinkageAdapter.DeviceHolder) holder).deviceLayout.setOnClickListener(null);
            // The three resets above come first because holders are recycled; without them, a row
            // of an unmatched type would show the previous row's icon and respond to its click.
            if (list.get(position).getType() > 100) {
                ((AddLinkageAdapter.DeviceHolder) holder).deviceImage.setImageResource(R.mipmap.icon_ibs_m1s_socket);
                ((AddLinkageAdapter.DeviceHolder) holder).deviceText.setText(list.get(position).getName());
                ((AddLinkageAdapter.DeviceHolder) holder).deviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when this row was bound.
                        listener.onItemWIFI36Click(position);
                    }
                });
            } else if (list.get(position).getType() > 30) {
                if (list.get(position).getType() == 31){
                    ((AddLinkageAdapter.DeviceHolder) holder).deviceImage.setImageResource(R.mipmap.icon_ibs_m1s_water_relieve);
                    ((AddLinkageAdapter.DeviceHolder) holder).deviceText.setText(list.get(position).getName());
                    ((AddLinkageAdapter.DeviceHolder) holder).deviceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemWaterClick(position);
                        }
                    });
                } else if(list.get(position).getType() == 32){
                    ((AddLinkageAdapter.DeviceHolder) holder).deviceImage.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
                    ((AddLinkageAdapter.DeviceHolder) holder).deviceText.setText(list.get(position).getName());
                    ((AddLinkageAdapter.DeviceHolder) holder).deviceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemGateClick(position);
                        }
                    });
                }
            } else if (list.get(position).getType() > 0) {
                ((AddLinkageAdapter.DeviceHolder) holder).deviceImage.setImageResource(R.mipmap.icon_ibs_m1s_temp_hum);
                ((AddLinkageAdapter.DeviceHolder) holder).deviceText.setText(list.get(position).getName());
                ((AddLinkageAdapter.DeviceHolder) holder).deviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemIHT20RClick(position);
                    }
                });
            }

            // Example: conditionNum 3 and action chNums 5 and 7. A row with chNum 3 is checked
            // here, a row with chNum 7 is checked by the loop below, and a row with chNum 4 stays
            // invisible.
            if (conditionNum == list.get(position).getChNum()){
                ((AddLinkageAdapter.DeviceHolder) holder).checkImage.setVisibility(View.VISIBLE);
            } else {
                if (actionBeans == null || actionBeans.size() == 0){
                    ((AddLinkageAdapter.DeviceHolder) holder).checkImage.setVisibility(View.INVISIBLE);
                } else {
                    ((AddLinkageAdapter.DeviceHolder) holder).checkImage.setVisibility(View.INVISIBLE);
                    // Stops at the first action on this channel, so duplicate channels in
                    // actionBeans change nothing.
                    for (int i=0;i<actionBeans.size();i++){
                        if (actionBeans.get(i).getChNum() == list.get(position).getChNum()){
                            ((AddLinkageAdapter.DeviceHolder) holder).checkImage.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // list must be non-null; there is no setter, so updates must change the list object passed
        // in.
        return list.size();
    }

    /**
     * Holds the four views of item_m1s_linkage_device, looked up once per created holder.
     */
    class DeviceHolder extends RecyclerView.ViewHolder {
        RelativeLayout deviceLayout;
        ImageView checkImage;
        ImageView deviceImage;
        TextView deviceText;

        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            deviceLayout = itemView.findViewById(R.id.linkage_device_layout);
            checkImage = itemView.findViewById(R.id.iv_linkage_check);
            deviceImage = itemView.findViewById(R.id.iv_linkage_device);
            deviceText = itemView.findViewById(R.id.tv_linkage_device);
        }
    }

    /**
     * One callback per branch in onBindViewHolder: gate for type 32, water for 31, the 1 to 30
     * range, and above 100. Each one receives the adapter position.
     */
    public interface AddLinkageClickListener {
        void onItemGateClick(int position);
        void onItemWaterClick(int position);
        void onItemIHT20RClick(int position);
        void onItemWIFI36Click(int position);
    }
}
