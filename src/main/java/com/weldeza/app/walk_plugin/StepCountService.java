/*
 * Keeps a foreground notification showing step, calorie and distance text that callers pass as
 * intent extras. onCreate registers the notification channel. Each onStartCommand with extras
 * rebuilds the notification and calls startForeground under id 9882, and onDestroy cancels that
 * same id. Tapping the notification opens MainActivity.
 */
package com.weldeza.app.walk_plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.walktask.app.MainActivity;

public class StepCountService extends Service {
    private NotificationManager notificationManager;

    private void initNotification() {

        // The channel id WalkTask must match the id given to Notification.Builder in
        // buildNotification, or the notification has no channel to post to.
        NotificationChannel notificationChannel =new NotificationChannel("WalkTask", "WKChannel",NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
        try {
            buildNotification("0\nstep","0\nkcal","0\nm");
        } catch (Exception e) {

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is set only in initNotification, so this check covers the case where setup
        // never ran.
        if (notificationManager!=null){
            notificationManager.cancel(9882);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

try {
    // Only intents with extras update the notification. Missing keys give null strings, which
    // buildNotification replaces with zero placeholders.
    if(null!=intent&&null!=intent.getExtras()){
        Bundle bundle = intent.getExtras();
        startForeground(9882,buildNotification(bundle.getString("steps"),bundle.getString("cal"),bundle.getString("distance")));
    }
} catch (Exception e) {
    e.printStackTrace();
}

        // START_STICKY lets the system recreate the service after killing it, and it then passes a
        // null intent, which the check above skips.
        return START_STICKY;
    }

    private Notification buildNotification(String sStep,String sCal,String sDis) {
        Intent intent=new Intent(this,MainActivity.class);
        PendingIntent pi=null;

        // Android 12 and later reject a PendingIntent without an explicit mutability flag, so the
        // flag is chosen by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi=PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_IMMUTABLE);
        }else {
            pi=PendingIntent.getActivity(this, 0, intent,0);
        }

        RemoteViews layoutView = new RemoteViews("com.walktask.app", R.layout.a);

        // Null or empty values fall back to a zero reading. For example, a null steps extra shows
        // "0\nsteps".
        layoutView.setTextViewText(R.id.d, TextUtils.isEmpty(sStep)?"0\nsteps":sStep);
        layoutView.setTextViewText(R.id.a, TextUtils.isEmpty(sCal)?"0\nkcal":sCal);
        layoutView.setTextViewText(R.id.b, TextUtils.isEmpty(sDis)?"0\nm":sDis);


        layoutView.setOnClickPendingIntent(R.id.c, pi);

        // setOnlyAlertOnce keeps repeated updates under the same id from alerting again, and
        // setOngoing stops the user swiping the notification away.
        Notification.Builder builder = new Notification.Builder(this, "WalkTask")
                .setContentTitle("WalkTask")
                .setSmallIcon(R.mipmap.a)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCustomContentView(layoutView)
                .setContentIntent(pi);


        return builder.build();
    }
}
