package notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Shows and cancels local notifications for Dart. A tap on one opens the activity with
 * ACTION_SELECT, and its payload goes back to Dart on the click channel as "selectNotification".
 */
public class NotificationHandler {
    public static final String ACTION_SELECT = "thecove.SELECT_NOTIFICATION";
    public static final String EXTRA_PAYLOAD = "payload";

    private final Activity activity;
    private final NotificationConfig config;
    private final MethodChannel clickChannel;

    public NotificationHandler(Activity activity, NotificationConfig config, MethodChannel clickChannel) {
        this.activity = activity;
        this.config = config;
        this.clickChannel = clickChannel;
    }

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "INITIALIZE_NOTIFICATION":
                initialize(call, result);
                break;
            case "SHOW_NOTIFICATION":
                show(call, result);
                break;
            case "CANCEl_NOTIFICATION": {
                Number id = call.argument("id");
                if (id == null) {
                    result.error("INVALID_ARGUMENTS", "id is required", null);
                    return;
                }
                cancelNotification(id.intValue());
                result.success(null);
                break;
            }
            case "CANCEL_ALL_NOTIFICATION":
                manager().cancelAll();
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    private void initialize(MethodCall call, MethodChannel.Result result) {
        String icon = call.argument("defaultIcon");
        if (icon != null) {
            int resId = activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName());
            if (resId == 0) {
                result.error("INVALID_ICON", "no drawable named " + icon, null);
                return;
            }
            config.iconResId = resId;
        }
        if (call.argument("channelId") != null) config.channelId = call.argument("channelId");
        if (call.argument("channelName") != null) config.channelName = call.argument("channelName");
        if (call.argument("channelDescription") != null) config.channelDescription = call.argument("channelDescription");
        createChannel();
        result.success(true);
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(config.channelId, config.channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(config.channelDescription);
            manager().createNotificationChannel(channel);
        }
    }

    private void show(MethodCall call, MethodChannel.Result result) {
        Number id = call.argument("id");
        String title = call.argument("title");
        if (id == null || title == null) {
            result.error("INVALID_ARGUMENTS", "id and title are required", null);
            return;
        }
        createChannel();
        Intent intent = new Intent(activity, activity.getClass())
                .setAction(ACTION_SELECT)
                .putExtra(EXTRA_PAYLOAD, (String) call.argument("payload"));
        PendingIntent contentIntent = PendingIntent.getActivity(activity, id.intValue(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(activity, config.channelId)
                : new Notification.Builder(activity);
        builder.setSmallIcon(config.iconResId)
                .setContentTitle(title)
                .setContentText((String) call.argument("body"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager().notify(id.intValue(), builder.build());
        result.success(null);
    }

    /** True for the intent of a tap on one of these notifications, after its payload went to Dart. */
    public boolean consumeIntent(Intent intent) {
        if (!ACTION_SELECT.equals(intent.getAction())) return false;
        clickChannel.invokeMethod("selectNotification", intent.getStringExtra(EXTRA_PAYLOAD));
        return true;
    }

    public void cancelNotification(int id) {
        manager().cancel(id);
    }

    private NotificationManager manager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
