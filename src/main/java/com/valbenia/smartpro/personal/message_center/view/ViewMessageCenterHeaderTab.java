/*
 * Shows three tab items titled alarm, home and bulletin, and tracks which one is highlighted. A
 * click only notifies the listener and does not change the selection; the caller must then call
 * selectLeft, selectCenter or selectRight, each of which records the choice and restyles all three
 * items so exactly one looks selected. The is*Selected methods read back that recorded choice.
 */
package com.valbenia.smartpro.personal.message_center.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;

public class ViewMessageCenterHeaderTab extends RelativeLayout {

    public ViewMessageCenterHeaderTabItem tabItemLeft;
    public ViewMessageCenterHeaderTabItem tabItemCenter;
    public ViewMessageCenterHeaderTabItem tabItemRight;

    /**
     * -1 only until the constructor calls selectLeft; afterwards it is 1, 2 or 3 for left, center
     * and right.
     */
    private int selectedItem = -1;

    public ViewMessageCenterHeaderTabClickListener listener;

    public ViewMessageCenterHeaderTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_message_center_header_tab, this, true);

        tabItemLeft = rootView.findViewById(R.id.tab_left);
        tabItemCenter = rootView.findViewById(R.id.tab_center);
        tabItemRight = rootView.findViewById(R.id.tab_right);

        // Overrides the item's own default, which shows the alarm indicator.
        tabItemLeft.setAlarmShow(false);
        tabItemCenter.setAlarmShow(false);
        tabItemRight.setAlarmShow(false);

        tabItemLeft.setTitle(context.getString(R.string.message_center_header_tab_alarm));
        tabItemCenter.setTitle(context.getString(R.string.message_center_header_tab_home));
        tabItemRight.setTitle(context.getString(R.string.message_center_header_tab_bulletin));

        // Runs before any listener exists, so the tab starts with left selected and isLeftSelected
        // returns true.
        selectLeft();

        // Selection is left to the listener; the view does not restyle itself on click.
        tabItemLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClickItemLeft();
                }
            }
        });

        tabItemCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClickItemCenter();
                }
            }
        });

        tabItemRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClickItemRight();
                }
            }
        });

    }

    /**
     * Sets the flag and the styling together, so the two cannot disagree.
     */
    public void selectLeft() {
        selectedItem = 1;
        tabItemLeft.setItemSelected(true);
        tabItemCenter.setItemSelected(false);
        tabItemRight.setItemSelected(false);
    }

    public boolean isLeftSelected() {
        if (selectedItem == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void selectCenter() {
        selectedItem = 2;
        tabItemLeft.setItemSelected(false);
        tabItemCenter.setItemSelected(true);
        tabItemRight.setItemSelected(false);
    }

    public boolean isCenterSelected() {
        if (selectedItem == 2) {
            return true;
        } else {
            return false;
        }
    }

    public void selectRight() {
        selectedItem = 3;
        tabItemLeft.setItemSelected(false);
        tabItemCenter.setItemSelected(false);
        tabItemRight.setItemSelected(true);
    }

    public boolean isRightSelected() {
        if (selectedItem == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The owner assigns this through the public field; a null listener makes every tab click a
     * no-op.
     */
    public interface ViewMessageCenterHeaderTabClickListener {
        void onTabClickItemLeft();

        void onTabClickItemCenter();

        void onTabClickItemRight();
    }

}
