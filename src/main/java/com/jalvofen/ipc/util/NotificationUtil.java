/*
 * Posts a notification for each alarm clip that a device reports. Tapping one plays the clip in
 * IjkPlayerActivity, started with this class's name as the action, which tells the player to open
 * the main screen when it closes if that screen does not exist.
 */
package com.jalvofen.ipc.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IjkPlayerActivity;

public class NotificationUtil {

    private static final String CHANNEL_ID = "alarm";

    /**
     * Each notification gets its own id, so a new alarm does not replace an earlier one.
     */
    private static int sNotificationId = 0;

    private Context mContext;
    private NotificationManager mManager;

    public NotificationUtil(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.message), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void postNotification(String videoURL) {
        int id = ++sNotificationId;
        Intent intent = new Intent(mContext, IjkPlayerActivity.class);
        intent.setAction(NotificationUtil.class.getName());
        intent.putExtra(IjkPlayerActivity.VIDEO_URL, videoURL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id as request code keeps each notification's own clip URL.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.your_device) + mContext.getString(R.string.message_warning))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        mManager.notify(id, builder.build());
    }

    public void clearAll() {
        mManager.cancelAll();
    }
}
