package notifications;

import com.prisarex.thecove.R;

/**
 * The settings of the app's local notifications. INITIALIZE_NOTIFICATION replaces the defaults
 * with the values Dart passes.
 */
public class NotificationConfig {
    String channelId = "thecove_local";
    String channelName = "Notifications";
    String channelDescription = "";
    int iconResId = R.drawable.ic_launcher_blue_round;
}
