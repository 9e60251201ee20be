/*
 * Empty-state placeholder that inflates item_device_empty_list into itself and opens
 * BleBBQTypeActivity when its add area is tapped, so the user can start adding a device.
 */
package com.valbenia.smartpro.bluetooth.bbq.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.bluetooth.bbq.activity.BleBBQTypeActivity;

public class DeviceEmptyView extends LinearLayout {
    public DeviceEmptyView(Context context) {
        super(context);
        init(context);
    }

    public DeviceEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout as children of this view, so the
        // returned view is this layout and the lookup searches it.
        View view = inflater.inflate(R.layout.item_device_empty_list, this);
        LinearLayout emptyAdd = view.findViewById(R.id.empty_device_add);
        emptyAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the context given to the constructor, so the screen is started from
                // whatever context created this view.
                Intent intent = new Intent(context, BleBBQTypeActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
