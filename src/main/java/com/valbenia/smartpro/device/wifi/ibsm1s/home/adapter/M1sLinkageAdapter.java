/*
 * Shows a device's linkage entries as rows, each with an on/off icon, an edit icon, a display
 * name, a device count and a selection mark, or a single placeholder row when the list is empty.
 * The name comes from the app's private SharedPreferences under a key built from the device id and
 * the entry's label, falling back to the label itself. Switch and edit taps go out through
 * M1sLinkageClickListener, while row taps flip a selection flag in the shared checks map that
 * callers read via getChecks. setDelete shows or hides the selection marks, clears all flags and
 * rebinds every row.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sLinkageBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M1sLinkageAdapter extends RecyclerView.Adapter{
    private static final int TYPE_LINKAGE = 1;
    private static final int TYPE_EMPTY = 0;

    private Context context;
    private LayoutInflater inflater;
    private List<IbsM1sLinkageBean> list;
    private String devId;
    private M1sLinkageClickListener listener;
    private boolean isDelete = false;
    /**
     * Selection flags. initMap seeds keys 0 to size-1, while binding and row taps read and write
     * keys equal to each bean's label.
     */
    private Map<Integer, Boolean> checks = new HashMap<>();

    private SharedPreferences sharedPreferences;

    public M1sLinkageAdapter(Context context, List<IbsM1sLinkageBean> list, String devId, M1sLinkageClickListener listener) {
        this.context = context;
        this.list = list;
        this.devId = devId;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // The preference file is named after the package, so it is shared with any code in the app
        // that uses the same name.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        initMap();
    }
    /**
     * Clears all flags and adds one false entry per list index, so a list of 3 gets keys 0, 1 and
     * 2.
     */
    public void initMap() {
        checks.clear();
        for (int i = 0; i < list.size(); i++) {
            checks.put(i, false);
        }
    }

    public Map<Integer, Boolean> getChecks() {
        return checks;
    }

    /**
     * Clears the old selections before the full rebind, so each row's mark starts unchecked and
     * its visibility follows the new mode.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
        initMap();
        notifyDataSetChanged();
    }

    /**
     * An empty list yields the placeholder type, matching the count of 1 that getItemCount reports
     * in that case.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.size() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_LINKAGE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_EMPTY) {
            View layout = inflater.inflate(R.layout.item_m1s_device_empty, parent, false);
            holder = new EmptyHolder(layout);
        } else {
            View layout = inflater.inflate(R.layout.item_m1s_linkage, parent, false);
            holder = new LinkageHolder(layout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull  RecyclerView.ViewHolder viewHolder, int position) {
        // Only linkage rows get data; the placeholder row has nothing to bind.
        if (viewHolder instanceof LinkageHolder) {
            IbsM1sLinkageBean bean = list.get(position);
            if (bean.isLinkageSwitch()) {
                ((LinkageHolder) viewHolder).switchImage.setImageResource(R.mipmap.icon_ibs_m1s_linkage_on);
            } else {
                ((LinkageHolder) viewHolder).switchImage.setImageResource(R.mipmap.icon_ibs_m1s_linkage_off);
            }
            // The key joins devId and the label with no separator, so devId "abc" and label 3 read
            // the entry "abc3".
            String name = sharedPreferences.getString(devId + bean.getLabel(), null);
            if (TextUtils.isEmpty(name)) {
                ((LinkageHolder) viewHolder).nameText.setText("" + bean.getLabel());
            } else {
                ((LinkageHolder) viewHolder).nameText.setText(name);
            }
            ((LinkageHolder) viewHolder).countText.setText(bean.getCount() + " " + context.getString(R.string.normal_devices));
            ((LinkageHolder) viewHolder).switchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the inverse of the current state as the requested one; the icon
                    // changes only once the bean is updated and the row is rebound.
                    listener.switchOnClick(bean.getLabel(), !bean.isLinkageSwitch());
                }
            });

            ((LinkageHolder) viewHolder).editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.editOnClick(bean.getLabel());
                }
            });

            if (isDelete) {
                ((LinkageHolder) viewHolder).linkageCheck.setVisibility(View.VISIBLE);
            } else {
                ((LinkageHolder) viewHolder).linkageCheck.setVisibility(View.GONE);
            }
            // A label with no entry in the map is drawn as unchecked.
            if (checks.containsKey(bean.getLabel())) {
                if (checks.get(bean.getLabel())) {
                    ((LinkageHolder) viewHolder).linkageCheck.setImageResource(R.mipmap.icon_ibs_m1s_radio_checked);
                } else {
                    ((LinkageHolder) viewHolder).linkageCheck.setImageResource(R.mipmap.icon_ibs_m1s_radio_uncheck);
                }
            } else {
                ((LinkageHolder) viewHolder).linkageCheck.setImageResource(R.mipmap.icon_ibs_m1s_radio_uncheck);
            }

            ((LinkageHolder) viewHolder).linkageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and redraws this row's mark in place without notifying the
                    // adapter. A label with no entry is added as checked. The flip runs whether or
                    // not delete mode is on.
                    if (checks.containsKey(bean.getLabel())) {
                        if (checks.get(bean.getLabel())) {
                            checks.put(bean.getLabel(), false);
                            ((LinkageHolder) viewHolder).linkageCheck.setImageResource(R.mipmap.icon_ibs_m1s_radio_uncheck);
                        } else {
                            checks.put(bean.getLabel(), true);
                            ((LinkageHolder) viewHolder).linkageCheck.setImageResource(R.mipmap.icon_ibs_m1s_radio_checked);
                        }
                    } else {
                        checks.put(bean.getLabel(), true);
                        ((LinkageHolder) viewHolder).linkageCheck.setImageResource(R.mipmap.icon_ibs_m1s_radio_checked);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the placeholder is shown.
        if (list.size() == 0) {
            return 1;
        }
        return list.size();
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each child view once when the holder is created, so rebinding a recycled row avoids
     * repeated view searches.
     */
    class LinkageHolder extends RecyclerView.ViewHolder {
        LinearLayout linkageLayout;
        ImageView switchImage;
        ImageView editImage;
        TextView nameText;
        TextView countText;
        ImageView linkageCheck;

        public LinkageHolder(@NonNull View itemView) {
            super(itemView);
            linkageLayout = itemView.findViewById(R.id.ll_linkage);
            switchImage = itemView.findViewById(R.id.linkage_switch);
            editImage = itemView.findViewById(R.id.linkage_edit);
            nameText = itemView.findViewById(R.id.linkage_name);
            countText = itemView.findViewById(R.id.linkage_count);
            linkageCheck = itemView.findViewById(R.id.linkage_cb);
        }
    }

    /**
     * Both callbacks get the entry's label, not its row position.
     */
    public interface M1sLinkageClickListener {
        void switchOnClick(int labelId, boolean onOff);

        void editOnClick(int labelId);
    }
}
