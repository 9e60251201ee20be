/*
 * Lists sous vide presets, each with image, name, time, temperature and start button, and shows
 * one add prompt row when there are no presets. getItemViewType and getItemCount agree on that
 * case: an empty list yields a single EMPTY item, otherwise one ITEM row per preset. Delete mode,
 * set with setDelete, shows a check box per row and turns row taps into check toggles stored on
 * each PresetBean; outside it, row and start taps report the position to PresetCallback.
 * Temperatures are held in tenths of a degree Celsius and converted for display by the unit
 * string.
 */
package com.valbenia.smartpro.device.wifi.sousVide.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.widget.RoundedImagView;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.utils.SoviderHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private List<PresetBean> presetBeans;
    private String unit;
    private PresetCallback callback;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read at bind and inside click handlers; setDelete does not rebind, so the caller must
     * refresh the list for the check boxes to appear or hide.
     */
    private boolean isDelete;

    public PresetAdapter(Context context, List<PresetBean> presetBeans, PresetCallback callback, String unit) {
        this.context = context;
        this.presetBeans = presetBeans;
        this.unit = unit;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean getDelete() {
        return isDelete;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so all positions share one type at
        // any time.
        if (presetBeans.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            return new EmptyHolder(inflater.inflate(R.layout.item_sous_vide_no_preset, parent, false));
        } else {
            return new ViewHolder(inflater.inflate(R.layout.item_sous_vide_preset, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Only reached when the list is non-empty, since an empty list binds an EmptyHolder.
            PresetBean item = presetBeans.get(position);
            ((ViewHolder) holder).nameText.setText(item.getName());
            if (item.getImage() != null) {
                // Custom images are looked up by file name in the public Pictures directory. If
                // the file is absent or cannot be opened, the generic image is shown.
                File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                file = new File(file, item.getImage());
                ((ViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_sous_vide_preset_image);
                if (file.exists()) {
                    Bitmap bitmap = null;
                    try (FileInputStream fis = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(fis);
                        ((ViewHolder) holder).iconImage.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Built-in presets without a stored file pick a picture by their default name
                // through SoviderHelper; a null or empty name, or a non-default preset, gets the
                // generic image.
                if (item.isDefault()) {
                    if (!TextUtils.isEmpty(item.getDefaultName())) {
                        ((ViewHolder) holder).iconImage.setImageResource(SoviderHelper.getDefaultImage(item.getDefaultName()));
                    } else {
                        ((ViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_sous_vide_preset_image);
                    }
                } else {
                    ((ViewHolder) holder).iconImage.setImageResource(R.mipmap.icon_sous_vide_preset_image);
                }
            }
            String minute = "";
            String second = "";
            // Time is in seconds and shown as mm:ss with each part padded to two digits; 125 gives
            // 02:05. Minutes are not folded into hours, so 3600 shows 60:00.
            if (item.getTime() / 60 < 10) {
                minute = "0" + item.getTime() / 60;
            } else {
                minute = item.getTime() / 60 + "";
            }
            if (item.getTime() % 60 < 10) {
                second = "0" + item.getTime() % 60;
            } else {
                second = item.getTime() % 60 + "";
            }
            ((ViewHolder) holder).timeText.setText(minute + ":" + second);
            // Temp holds tenths of a degree: 655 shows 65.5 in Celsius, and in Fahrenheit 65.5 *
            // 1.8 + 32 = 149.9, plus 0.5 then truncated, gives 150. Any unit string other than ℃
            // takes the Fahrenheit branch.
            if (unit.equals("℃")) {
                ((ViewHolder) holder).tempText.setText((item.getTemp() / 10.0) + "");
            } else {
                ((ViewHolder) holder).tempText.setText(((int) (item.getTemp() / 10.0 * 1.8 + 32 + 0.5)) + "");
            }
            ((ViewHolder) holder).tempUnitText.setText(unit);
            if (isDelete) {
                ((ViewHolder) holder).deleteImage.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).deleteImage.setVisibility(View.GONE);
            }
            // detach the listener of a recycled holder so it does not update the previous item
            ((ViewHolder) holder).deleteImage.setOnCheckedChangeListener(null);
            ((ViewHolder) holder).deleteImage.setChecked(item.isCheck());
            ((ViewHolder) holder).presetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In delete mode a row tap flips the check box, and its change listener then
                    // saves the new state on the item.
                    if (!isDelete)
                        callback.presetClick(position);
                    else {
                        ((ViewHolder) holder).deleteImage.setChecked(!item.isCheck());
                    }
                }
            });
            ((ViewHolder) holder).deleteImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The check state lives on the PresetBean, so it survives recycling and is
                    // read back at the next bind.
                    item.setCheck(isChecked);
                }
            });
            ((ViewHolder) holder).startText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start taps are ignored while in delete mode.
                    if (!isDelete)
                        callback.startPreset(position);
                }
            });
            // The footer view appears only under the last preset.
            if (position == presetBeans.size() - 1) {
                ((ViewHolder) holder).footView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).footView.setVisibility(View.GONE);
            }
        } else if (holder instanceof EmptyHolder) {
            ((EmptyHolder) holder).addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty row only offers adding a preset, reported through emptyClick.
                    callback.emptyClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the add prompt row is shown.
        if (presetBeans.size() == 0) {
            return 1;
        } else {
            return presetBeans.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout presetLayout;
        RoundedImagView iconImage;
        TextView nameText;
        TextView tempText;
        TextView tempUnitText;
        TextView timeText;
        TextView startText;
        CheckBox deleteImage;
        View footView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            presetLayout = itemView.findViewById(R.id.ll_preset);
            nameText = itemView.findViewById(R.id.tv_preset_name);
            iconImage = itemView.findViewById(R.id.iv_preset_image);
            timeText = itemView.findViewById(R.id.tv_preset_time);
            tempText = itemView.findViewById(R.id.tv_preset_temp);
            tempUnitText = itemView.findViewById(R.id.tv_preset_temp_unit);
            startText = itemView.findViewById(R.id.tv_preset_start);
            deleteImage = itemView.findViewById(R.id.iv_preset_delete);
            footView = itemView.findViewById(R.id.foot_view);
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        TextView addText;

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
            addText = itemView.findViewById(R.id.tv_no_probe_add);
        }
    }

    /**
     * startPreset and presetClick receive the position captured when the row was bound.
     */
    public interface PresetCallback {
        void startPreset(int position);

        void presetClick(int position);

        void emptyClick();
    }
}
