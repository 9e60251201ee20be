package com.valbenia.smartpro.base.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbenia.smartpro.base.utils.NotificationUtils;

/**
 * Receives the "TIMER_ACTION" broadcast that the device pages schedule through AlarmManager when a
 * probe timer is set, and shows the timer notification.
 */
public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("TIMER_ACTION".equals(intent.getAction())) {
            NotificationUtils.sendTimerNotification(context, intent);
        }
    }
}
