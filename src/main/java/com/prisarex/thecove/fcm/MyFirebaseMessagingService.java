package com.prisarex.thecove.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prisarex.thecove.CoveApplication;
import com.prisarex.thecove.MainActivity;

import api.AckApi;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.AppPrefs;
import app.core.ChatDatabaseHelper;
import app.core.OpenSslCodec;

import notifications.NotificationHelper;
import notifications.NotificationIdRegistry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.session.Conversation;
import app.session.MessageRecord;
import app.session.PreferenceItem;
import app.session.Reminder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles incoming data messages: forwards them while MainActivity is visible, otherwise stores
 * them, may notify, and acks type 2 messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The distinct request code keeps each notification's PendingIntent, and its extras, from
     * replacing another's.
     */
    private PendingIntent buildContentIntent(RemoteMessage remoteMessage, long sequence) {
        Intent intent;
        Map<String, String> params = new HashMap<String, String>(remoteMessage.getData()); //notification data

        intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A HashMap copy is passed because putExtra needs a Serializable value.
        intent.putExtra("message", (HashMap<String, String>) params);

        intent.setAction("from_user_click");

        // FLAG_IMMUTABLE exists only from API 23 (M), so older releases use FLAG_UPDATE_CURRENT.
        return PendingIntent.getActivity(this, toRequestCode(sequence), intent,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE);
    }

    NotificationIdRegistry notificationIds = new NotificationIdRegistry();

    private void handleDataMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if(data!=null){
            if(data.containsKey("notification_type")){
                // A non-numeric value throws NumberFormatException out of this method; messages
                // without the key are dropped.
                int type = Integer.parseInt(data.get("notification_type"));
                if(type==0){
                    handleEncryptedMessage(remoteMessage, data);
                } else {
                    // Every type other than 0 is stored without decryption and raises no
                    // notification.
                    storeMessage(remoteMessage, false);
                }
            }
        }
    }

    /**
     * Keeps the last eight decimal digits so the code fits an int, e.g. 1234567890123 gives
     * 67890123.
     */
    private int toRequestCode(long sequence) {
        return (int)(sequence%100000000);
    }

    // message types that are stored and may raise a notification
    private boolean isActionableType(int type){
        return  type == 2 ||
                type == 4 ||
                type == 6 ||
                type == 7 ||
                type == 11 ||
                type == 13 ||
                type == 17;
    }

    private void retryAck(String chatId, long date, int retryCount){
        sendAck(chatId, date, retryCount);
    }

    private void handleEncryptedMessage(RemoteMessage remoteMessage, Map<String, String> data){
        String encData = data.get("data");
        String title = "You have received a new message";
        String message = "You have received a new message";

        MessageRecord messageRecord = new MessageRecord();
        PreferenceItem pref = new PreferenceItem();

        // Parse errors are swallowed; the null checks below drop the message when the sender or
        // payload is missing.
        try {
            JSONObject outerMessage = new JSONObject(encData);

            messageRecord.setSender(outerMessage.getString("sender"));
            messageRecord.setRecipient(outerMessage.getString("destination"));
            messageRecord.setTimestamp(outerMessage.getLong("sequence_number"));

            messageRecord.setMessage(outerMessage.getString("message"));

            JSONObject innerMessage = new JSONObject(outerMessage.getString("message"));

            pref = new PreferenceItem();
            pref.setLabel(innerMessage.getString("data"));
            pref.setDescription(innerMessage.getString("message_id"));
            pref.setLevel(innerMessage.getInt("type"));
        } catch (Exception e){

        }
        if(messageRecord.getSender()==null || pref.getLabel()==null){
            return;
        }
        int notificationId = notificationIds.idFor(this, messageRecord.getSender());

        // Non-actionable types are neither stored nor notified.
        if(!isActionableType(pref.getLevel())){ //non-actionable
            return;
        }

        // Placeholder texts are set before decryption, so fallback notifications for file types
        // never show the payload.
        if(pref.getLevel()==4){
            message = "Shared a file";
        } else if(pref.getLevel()==7){
            message = "Requested file access";
        }

        Conversation conversation = new ChatDatabaseHelper(this.getApplication()).getConversation(messageRecord.getSender());
        // Without a conversation no key exists: store undecrypted and always notify with the app
        // title, as no per-conversation notificationsOn setting exists.
        if(conversation==null){
            storeMessage(remoteMessage, false);
            NotificationHelper.showNotification(this,
                    "Secure Messenger",
                    message,
                    toRequestCode(messageRecord.getTimestamp()),
                    notificationId,
                    messageRecord.getSender(),
                    buildContentIntent(remoteMessage, messageRecord.getTimestamp()),
                    "");
            return;
        }

        if(conversation.contactName!=null){
            title = conversation.contactName;
        } else {
            title = "Secure Messenger";
        }

        //encrypted message
        boolean sendAck = false;

        try {
            String encryptedBase64Response = pref.getLabel();

            // The session key is chosen by the message's sequence number.
            String key = conversation.findSessionKey(messageRecord.getTimestamp());
            String decryptedValue = OpenSslCodec.decryptBase64(encryptedBase64Response, key, true, pref.getLevel()!=2);
            // A blank result counts as failure and takes the undecrypted path below.
            if (decryptedValue.equalsIgnoreCase("")) {
                throw new Exception("blank message");
            }
            String decoded = new String(Base64.decode(decryptedValue.getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
            // Only levels 2 and 6 keep the decoded text; the other levels get fixed texts.
            message = decoded;
            if (decoded.contentEquals("")) {
                throw new Exception("blank message");
            }
            if(pref.getLevel()==4){
                message = "Shared a file";
            } else if(pref.getLevel()==7){
                message = "Requested file access";
            } else if(!(pref.getLevel()==11) && !(pref.getLevel()==13)) {
                if(pref.getLevel()==2) {
                    sendAck = true;
                } else if(pref.getLevel()==17){
                    message = "You have received a new message";
                }
            } else {
                message = "You have received a new message";
            }
        } catch (Exception e){
            // On decryption failure the message is stored undecrypted and notified with the text
            // set so far.
            storeMessage(remoteMessage, false);
            if(conversation.notificationsOn == 1){
                NotificationHelper.showNotification(this,
                        title,
                        message,
                        toRequestCode(messageRecord.getTimestamp()),
                        notificationId,
                        messageRecord.getSender(),
                        buildContentIntent(remoteMessage, messageRecord.getTimestamp()),
                        "");
            }
            return;
        }

        try {
            storeMessage(remoteMessage, true);
            if(conversation.notificationsOn == 1){
                NotificationHelper.showNotification(this,
                        title,
                        message,
                        toRequestCode(messageRecord.getTimestamp()),
                        notificationId,
                        messageRecord.getSender(),
                        buildContentIntent(remoteMessage, messageRecord.getTimestamp()),
                        "");
            }

            // The ack is sent only for level 2, after storing and notifying succeed.
            if(sendAck){
                sendAck(messageRecord.getSender(), messageRecord.getTimestamp(), 0);
            }
        } catch (Exception e){
            storeMessage(remoteMessage, false);
            if(conversation.notificationsOn == 1){
                NotificationHelper.showNotification(this,
                        title,
                        message,
                        toRequestCode(messageRecord.getTimestamp()),
                        notificationId,
                        messageRecord.getSender(),
                        buildContentIntent(remoteMessage, messageRecord.getTimestamp()),
                        "");
            }
        }
    }

    /**
     * With an empty token it refreshes and retries after attempt+1 seconds; attempts 0, 1 and 2
     * wait 1, 2 and 3 s, and the call with attempt 3 gives up.
     */
    private void sendAck(String destination, long timestamp, int attempt){
        String ackUrl = AppPrefs.getServerUrl(this) + "ack_message/";
        String fcmToken = ((CoveApplication)getApplication()).fcmToken;

        if(fcmToken.equals("")){ //not authenticated
            if(attempt==3){
                return;
            }

            int finalAttempt = attempt + 1;

            ((CoveApplication)getApplication()).refreshToken();

            new Handler(Looper.getMainLooper()).postDelayed(() -> retryAck(destination, timestamp, finalAttempt), finalAttempt *1000);
            return;
        }

        AckApi apiClient = ((CoveApplication)getApplication()).getApiClient().create(AckApi.class);

        Reminder reminder = new Reminder();
        // The ack identifies the message by sender and sequence number.
        reminder.setPriority(0);
        reminder.setTitle(destination);
        reminder.setCreatedAt(timestamp);

        Call<Void> call = apiClient.ackMessage(ackUrl, fcmToken, reminder);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                int finalAttempt = attempt + 1;

                // Each failure reschedules with a delay one second longer than the last.
                new Handler(Looper.getMainLooper()).postDelayed(()-> resend(destination, timestamp, finalAttempt), finalAttempt*1000);
            }

            private void resend(String destination, long timestamp, int finalAttempt) {
                sendAck(destination, timestamp, finalAttempt);
            }
        });
    }

    private void storeMessage(RemoteMessage remoteMessage, boolean decrypted){
        new ChatDatabaseHelper(getApplication()).insertPushMessage(remoteMessage, decrypted);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("AndroidTestTag", "Received a new message");

        // Messages without a data payload are ignored.
        if (remoteMessage.getData().size() > 0) {
            if(MainActivity.isActivityVisible){
                // While MainActivity is visible the message goes out in this intent and is neither
                // stored nor notified here.
                Intent intent = new Intent("io.flutter.plugins.firebasemessaging.NOTIFICATION");
                intent.putExtra("notification", remoteMessage);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                handleDataMessage(remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is only passed on in this intent; it is not written to AppPrefs here.
        Intent intent = new Intent("io.flutter.plugins.firebasemessaging.TOKEN");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
