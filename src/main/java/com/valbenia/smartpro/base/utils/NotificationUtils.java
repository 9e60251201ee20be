package com.valbenia.smartpro.base.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.SplashActivity;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;

/**
 * Notification related tools (local)
 * APP notification manager
 */
public class NotificationUtils {
    /**
     * The three senders share this counter. Each post takes a new id, so notifications pile up
     * instead of replacing each other. The counter is static, so it starts again at 1 when the
     * process restarts.
     */
    private static int NOTIFICATION_ID = 1;

    /**
     * Clears the stored alarm data for the device and builds a notification that opens
     * SplashActivity. It posts that notification only while the app is in the background. The
     * stored data is cleared even when nothing is shown.
     */
    public static void sendTimerNotification(Context context, Intent intent){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String content = intent.getStringExtra("content");
        String title = intent.getStringExtra("title");
        String address = intent.getStringExtra("address");
        String devId = intent.getStringExtra("devId");
        String productId= intent.getStringExtra("productId");
        //Channel number
        int number = intent.getIntExtra("number",1);
        Intent intent1 = new Intent(context, SplashActivity.class);
        Notification notification = null;
        // A non-null address picks the address-keyed entries; otherwise devId is used. If devId is
        // also null, string concatenation gives keys such as "null1clock_time".
        if(address!=null){
            //Clear the stored alarm clock data
            editor.putString(address+number+"clock_time",null);
            editor.putLong(address+number+"clock_interval_time",0L);
            editor.putString(address+number+"clock_content",null);
            // commit writes synchronously, so the alarm data is cleared before the notification is
            // built or shown.
            editor.commit();
            intent1.putExtra("address",address);
        }else {
            //Clear the stored alarm clock data
            editor.putString(devId+number+"clock_time",null);
            editor.putLong(devId+number+"clock_interval_time",0L);
            editor.putString(devId+number+"clock_content",null);
            editor.commit();
            intent1.putExtra("devId",devId);
            intent1.putExtra("productId",productId);
        }
        // The request code follows the notification id, so each visible notification keeps its own
        // extras. Extras are not part of PendingIntent matching, so FLAG_UPDATE_CURRENT only
        // updates a pending intent with the same request code and target activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

       // createNotificationChannel is called on every send. Once a channel id exists, later
       // changes to its sound, lights or vibration do not take effect, so a different setting
       // needs a new channel id.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //Create a notification channel and set the channel parameters
            @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel("alarm_channel", "notice", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setDescription("just show notice");
            channel.enableLights(true);//Is it possible to flash the light
            channel.setLightColor(Color.GREEN);//The lights flash in the colors set
            channel.enableVibration(false);//Do you need to vibrate
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "beep_1"), Notification.AUDIO_ATTRIBUTES_DEFAULT);

            manager.createNotificationChannel(channel);
            @SuppressLint("WrongConstant") Notification.Builder builder = new Notification.Builder(context, channel.getId());
            notification = builder
                    .setAutoCancel(true) //Set whether clicks are automatically cleared
                    .setContentIntent(pendingIntent) //Set click event
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false) //Set whether the mission is sustained
                    .setSmallIcon(R.mipmap.ic_notification) //Set the notification icon for the app
                    .setWhen(System.currentTimeMillis()) //Display the time the notification was sent
                    .build();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            notification = builder
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "beep_1"))
                    .setWhen(System.currentTimeMillis())
                    .build();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder
                    .setAutoCancel(true) //Set whether clicks are automatically cleared
                    .setContentIntent(pendingIntent) //Set up click events.
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false) //Set whether the mission is sustained
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "beep_1"))
                    .setSmallIcon(R.mipmap.ic_notification) //Set the notification icon for the app
                    .setWhen(System.currentTimeMillis())
                    .build();
        }
        if (notification!=null){
            // The foreground check applies only to timer notifications; the Bluetooth senders
            // always post.
            if (!CommonUtils.isAppForeground(context)){
                //Only shown while the app is in the background
                manager.notify(NOTIFICATION_ID++, notification);
            }
        }
    }

    /**
     * Sending a bluetooth temperature threshold notification
     */
    public static void sendBluetoothAlertNotification(Context context, String name, String title, String address) {

        // The tap opens BlueToothActivity with the device address. On API 26 and above, the text
        // goes into BigTextStyle with no content text; older branches use setContentText.
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent1 = new Intent(context, BlueToothActivity.class);
        intent1.putExtra("address", address);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        // This channel id is separate from the timer channel so it can carry its own alarm_sound;
        // the sound cannot be changed after the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Create a notification channel and set the channel parameters
            @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel("bluetooth_temperature_alert", "notice", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setDescription("just show notice");
            channel.enableLights(true);//Is it possible to flash the light
            channel.setLightColor(Color.GREEN);//The lights flash in the colors set
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "alarm_sound"), Notification.AUDIO_ATTRIBUTES_DEFAULT);

            manager.createNotificationChannel(channel);
            @SuppressLint("WrongConstant") Notification.Builder builder = new Notification.Builder(context, channel.getId());
            notification = builder
                    .setAutoCancel(true) //Set whether clicks are automatically cleared
                    .setContentIntent(pendingIntent) //Set click event
                    .setContentTitle(name)
                    .setStyle(new Notification.BigTextStyle().bigText(title))
                    .setOngoing(false) //Set whether the mission is sustained
                    .setSmallIcon(R.mipmap.ic_notification) //Set the notification icon for the app
                    .setWhen(System.currentTimeMillis()) //Display the time the notification was sent
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            notification = builder
                    .setContentTitle(name)
                    .setContentText(title)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "alarm_sound"))
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder
                    .setAutoCancel(true) //Set whether clicks are automatically cleared
                    .setContentIntent(pendingIntent) //Set up click events.
                    .setContentTitle(name)
                    .setContentText(title)
                    .setOngoing(false) //Set whether the mission is sustained
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "alarm_sound"))
                    .setSmallIcon(R.mipmap.ic_notification) //Set the notification icon for the app
                    .setWhen(System.currentTimeMillis())
                    .build();
        }
        if (notification != null) {
            // This posts whether or not the app is in the foreground.
            manager.notify(NOTIFICATION_ID++, notification);
        }
    }

    /**
     * Sending a bluetooth disconnection notification
     */
    public static void sendBluetoothDisconnectNotification(Context context, String name, String disconnect) {

        // The tap intent carries no address extra. No branch sets a sound, so the channel's or the
        // system's default applies.
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent1 = new Intent(context, BlueToothActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        // Unlike the other two channels, this one sets no sound and does not disable vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Create a notification channel and set the channel parameters
            @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel("bluetooth_disconnect_alert", "notice", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setDescription("just show notice");
            channel.enableLights(true);//Is it possible to flash the light
            channel.setLightColor(Color.GREEN);//The lights flash in the colors set

            manager.createNotificationChannel(channel);
            @SuppressLint("WrongConstant") Notification.Builder builder = new Notification.Builder(context, channel.getId());
            notification = builder
                    .setAutoCancel(true) //Set whether clicks are automatically cleared
                    .setContentIntent(pendingIntent) //Set click event
                    .setContentTitle(name)
                    .setContentText(disconnect)
                    .setOngoing(false) //Set whether the mission is sustained
                    .setSmallIcon(R.mipmap.ic_notification) //Set the notification icon for the app
                    .setWhen(System.currentTimeMillis()) //Display the time the notification was sent
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            notification = builder
                    .setContentTitle(name)
                    .setContentText(disconnect)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder
                    .setAutoCancel(true) //Set whether clicks are automatically cleared
                    .setContentIntent(pendingIntent) //Set up click events.
                    .setContentTitle(name)
                    .setContentText(disconnect)
                    .setOngoing(false) //Set whether the mission is sustained
                    .setSmallIcon(R.mipmap.ic_notification) //Set the notification icon for the app
                    .setWhen(System.currentTimeMillis())
                    .build();
        }
        if (notification != null) {
            manager.notify(NOTIFICATION_ID++, notification);
        }
    }

}
