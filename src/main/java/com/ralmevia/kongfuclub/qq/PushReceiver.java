/*
 * Turns a broadcast carrying "msgId" and "msg" extras into a notification whose tap opens
 * UnityPlayerActivity. It then passes the same msgId to Utility.RemoveSavedPushItem. The channel
 * id used when building the notification must match the one registered on Android 8.0 and later,
 * or the notification is not shown there.
 */
package com.ralmevia.kongfuclub.qq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class PushReceiver extends BroadcastReceiver {
    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {

        //首先通过系统服务获取到 NotificationManager
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //从intent中获取到msgId
        int msgId = intent.getIntExtra("msgId", 0);
        // A missing msgId falls back to 0. Because msgId is also the notification id, messages
        // that share an id replace one another instead of stacking.
        String msg = intent.getStringExtra("msg");

        Intent clickIntent = new Intent(context, UnityPlayerActivity.class); //点击后启动的 intent
        //用 PendingIntent 来将 Intent 包装
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //在 Android8.0 以上需要把 NotificationChannel 提供给系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel with the same values has no effect, so running this
            // on every broadcast still leaves a single channel.
            NotificationChannel channel = new NotificationChannel("notification_burger", "simple", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        //创建 Notification 对象  这里是用 NotificationCompat 的 Builder，是方便做向下兼容
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context, "notification_burger");
        mNotificationBuilder.setContentTitle("小小武馆")
            .setContentText(msg)
            .setSmallIcon(com.ralmevia.kongfuclub.unity.R.mipmap.notification)
            .setDefaults(Notification.DEFAULT_ALL)     //设置通知提醒方式为多种提醒方式同时进行
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.ralmevia.kongfuclub.unity.R.mipmap.ic_launcher));
        Notification mNotification = mNotificationBuilder.build();
        //发送通知
        manager.notify(msgId, mNotification);

        // This runs after notify, so the saved entry is removed only once its notification has
        // been posted.
        Utility.RemoveSavedPushItem(context, msgId);
    }

    private void SendCustomEvent(String eventName, String eventInfo) {

    }
}
