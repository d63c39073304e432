package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Posts message notifications on the "messages" channel (created on Android O and later). A
 * sender's notifications share its group; tapping one opens contentIntent.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "messages";

    /**
     * requestCode is the one contentIntent was made with; subText is shown under the text unless
     * empty.
     */
    public static void showNotification(Context context, String title, String text, int requestCode,
                                        int notificationId, String sender, PendingIntent contentIntent,
                                        String subText) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setGroup(sender)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (subText != null && !subText.isEmpty()) {
            builder.setSubText(subText);
        }
        manager.notify(notificationId, builder.build());
    }
}
