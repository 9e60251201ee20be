/*
 * Renders one mixed list as a RecyclerView with two groups, made of header objects, manual scenes,
 * automations, and any other object as an empty-group placeholder. Each element's class picks its
 * row type, and onBindViewHolder casts the element back to the matching bean. Header taps either
 * collapse a group or ask the listener to add a scene or automation. Manual-scene rows pass run
 * and edit requests to EditSceneListener, while the automation switch calls the home SDK itself to
 * enable or disable the automation. Collapse state is two flags on the adapter: collapsed rows
 * stay in the list and are shrunk to zero size when bound.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.widget.RoundedImagView;
import com.valbenia.smartpro.scene.bean.AutoScene;
import com.valbenia.smartpro.scene.bean.HandScene;
import com.valbenia.smartpro.scene.bean.Head;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;

public class SceneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any element that is none of the three bean classes maps to TYPE_EMPTY, such as an element
     * whose text is "Scene_Empty" or "Automation_Empty".
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_HAND = 2;
    private static final int TYPE_AUTO = 3;
    /**
     * Both groups start expanded. A title tap flips one flag and rebinds every row.
     */
    private boolean handExpand = true;
    private boolean autoExpand = true;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Object> list;
    private EditSceneListener editSceneListener;

    public SceneListAdapter(Context context, ArrayList<Object> list, EditSceneListener editSceneListener) {
        this.context = context;
        this.list = list;
        this.editSceneListener = editSceneListener;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemViewType(int position) {
        // For a list [Head, HandScene, HandScene, Head, "Automation_Empty"] the types are 1, 2, 2,
        // 1, 0.
        if (list.get(position) instanceof Head) {
            return TYPE_HEAD;
        } else if (list.get(position) instanceof HandScene) {
            return TYPE_HAND;
        } else if (list.get(position) instanceof AutoScene) {
            return TYPE_AUTO;
        } else {
            return TYPE_EMPTY;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new HeadViewHolder(inflater.inflate(R.layout.item_scene_head, parent, false));
        } else if (viewType == TYPE_HAND) {
            return new HandViewHolder(inflater.inflate(R.layout.item_scene_hand, parent, false));
        } else if (viewType == TYPE_AUTO) {
            return new AutoViewHolder(inflater.inflate(R.layout.item_scene_auto, parent, false));
        } else if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(inflater.inflate(R.layout.item_scene_empty, parent, false));
        }
        // getItemViewType only yields the four types above, so this null is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Listeners are set anew on each bind and replace those of whichever item the recycled
        // holder showed before.
        if (holder instanceof HeadViewHolder) {
            Head head = (Head) list.get(position);
            ((HeadViewHolder) holder).tvTitle.setText(head.getName());
            ((HeadViewHolder) holder).ivExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header's kind is found by comparing its name with the two title strings,
                    // so header names must come from exactly these resources. A header that
                    // matches neither does nothing when tapped.
                    if (head.getName().equals(context.getString(R.string.scenepage_list_title1))) {
                        editSceneListener.addScene();
                    } else if (head.getName().equals(context.getString(R.string.scenepage_list_title2))) {
                        editSceneListener.addAutomation();
                    }
                }
            });

            // The scene header sits at position 0; any other header toggles the automation group
            ((HeadViewHolder) holder).tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        handExpand = !handExpand;
                    } else {
                        autoExpand = !autoExpand;
                    }
                    notifyDataSetChanged();
                }
            });

        } else if (holder instanceof HandViewHolder) {
            ((HandViewHolder) holder).setVisibility(handExpand);
            HandScene hand = (HandScene) list.get(position);
            ((HandViewHolder) holder).tv_Name.setText(hand.getName());
            // Tapping the icon runs the scene, while the edit view opens it for editing, and both
            // pass only the scene id to the listener.
            Glide.with(context).load(hand.getIconUrl()).into(((HandViewHolder) holder).iv_Icon);
            ((HandViewHolder) holder).iv_Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSceneListener.executeScene(hand.getId());
                }
            });
            ((HandViewHolder) holder).iv_Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSceneListener.editHandScene(hand.getId());
                }
            });
        } else if (holder instanceof AutoViewHolder) {
            ((AutoViewHolder) holder).setVisibility(autoExpand);
            // Unlike manual scenes, tapping an automation's icon asks to edit it, and this row
            // offers no run action.
            AutoScene auto = (AutoScene) list.get(position);
            ((AutoViewHolder) holder).tv_Name.setText(auto.getName());
            Glide.with(context).load(auto.getIconUrl()).into(((AutoViewHolder) holder).iv_Icon);
            ((AutoViewHolder) holder).iv_Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSceneListener.editAutoScene(auto.getId());
                }
            });
            ((AutoViewHolder) holder).tb_Switch.setOnCheckedChangeListener(null);
            ((AutoViewHolder) holder).tb_Switch.setChecked(auto.isEnabled());
            ((AutoViewHolder) holder).tb_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // This listener fires only on user toggles. The bind detaches it while it shows
                // the stored isEnabled value, and revertSwitch does the same, so neither of them
                // sends a request.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checked maps to enableScene and unchecked to disableScene, and the same id
                    // is passed to both the instance and the call. On error the toggle is set back
                    // and the message is shown.
                    final CompoundButton.OnCheckedChangeListener listener = this;
                    if (b) {
                        TuyaHomeSdk.newSceneInstance(auto.getId()).enableScene(auto.getId(), new IResultCallback() {

                            @Override
                            public void onError(String code, String error) {
                                // !b is the state before the tap. Passing this same listener lets
                                // revertSwitch reattach it once the toggle is back, so later taps
                                // still work.
                                revertSwitch(compoundButton, !b, listener, error);
                            }

                            @Override
                            public void onSuccess() {
                                // The model changes only on success, so a later rebind shows the
                                // state the call confirmed rather than the one tapped.
                                auto.setEnabled(b);
                            }
                        });
                    } else {
                        TuyaHomeSdk.newSceneInstance(auto.getId()).disableScene(auto.getId(), new IResultCallback() {

                            @Override
                            public void onError(String code, String error) {
                                revertSwitch(compoundButton, !b, listener, error);
                            }

                            @Override
                            public void onSuccess() {
                                auto.setEnabled(b);
                            }
                        });
                    }
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            // The element's text picks the placeholder: adding "" gives its toString, or "null"
            // for a null element. Only the two names below set an image and a message.
            String text = list.get(position) + "";
            if (text.equals("Scene_Empty")) {
                ((EmptyViewHolder) holder).emptyImage.setImageResource(R.mipmap.scenepage_scene_empty);
                ((EmptyViewHolder) holder).emptyText.setText(context.getString(R.string.scenepage_scene_notice));
            } else if (text.equals("Automation_Empty")) {
                ((EmptyViewHolder) holder).emptyImage.setImageResource(R.mipmap.scenepage_auto_empty);
                ((EmptyViewHolder) holder).emptyText.setText(context.getString(R.string.scenepage_auto_notice));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Detaches the listener, sets the state and reattaches it, so this change made in code sends
     * no new enable or disable request. It then shows the SDK's error message as a toast.
     */
    private void revertSwitch(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener, String message) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Header row: the title toggles the group's collapse, and the image view beside it starts
     * adding a scene or automation.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView ivExpand;
        TextView tvTitle;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_group_name);
            ivExpand = itemView.findViewById(R.id.iv_expand);
        }
    }

    class HandViewHolder extends RecyclerView.ViewHolder {
        RoundedImagView iv_Icon;
        TextView tv_Name;
        ImageView iv_Edit;

        public HandViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_Icon = itemView.findViewById(R.id.iv_scene_icon);
            tv_Name = itemView.findViewById(R.id.tv_scene_name);
            iv_Edit = itemView.findViewById(R.id.iv_scene_edit);
        }

        /**
         * Collapses a row with GONE and zero width and height instead of removing it, so list
         * positions stay valid, including the position-0 check for the scene header. Expanding
         * restores wrap-content height and full width. The params are written back in both
         * branches, so a recycled holder follows the current flag.
         */
        public void setVisibility(boolean isVisibility) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisibility) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }

    class AutoViewHolder extends RecyclerView.ViewHolder {
        RoundedImagView iv_Icon;
        TextView tv_Name;
        ToggleButton tb_Switch;

        public AutoViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_Icon = itemView.findViewById(R.id.iv_scene_icon);
            tv_Name = itemView.findViewById(R.id.tv_scene_name);
            tb_Switch = itemView.findViewById(R.id.tb_scene_switch);
        }

        /**
         * Works the same as the manual-scene holder's method, applied to automation rows with
         * autoExpand.
         */
        public void setVisibility(boolean isVisibility) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisibility) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Row for an element of no known bean class; onBindViewHolder picks its image and text from
     * the element's text.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private ImageView emptyImage;
        private TextView emptyText;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            emptyImage = itemView.findViewById(R.id.iv_scenepage_empty);
            emptyText = itemView.findViewById(R.id.tv_scenepage_empty);
        }
    }

    /**
     * Callbacks to the host screen. The adapter calls them from click handlers, with a scene id
     * or, for the two add actions, with no arguments. It never calls them for enabling or
     * disabling an automation, which it sends to the SDK itself.
     */
    public interface EditSceneListener {
        void addScene();

        void addAutomation();

        void editHandScene(String id);

        void executeScene(String id);

        void editAutoScene(String id);
    }
}
