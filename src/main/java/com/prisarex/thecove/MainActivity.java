/*
 * Hosts the Flutter UI and answers its platform calls: it wires up four method channels when the
 * engine is configured, and sends calls from the main and notification channels through one string
 * dispatcher. That dispatcher forwards to crypto helpers, image compression, cropping and picking,
 * QR decoding from files, contacts, SMS OTP capture, ML models and chunked key derivation. Intents
 * for notification taps, shared images and deep links are buffered in pending fields until Dart
 * reports that the dashboard is reached, and are flushed then. onNewIntent reposts itself every
 * 100 ms until the engine is ready. Activity results from the picker or cropper go back through
 * the single pendingResult slot that the starting call filled.
 */
package com.prisarex.thecove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.prisarex.thecove.utils.OtpCatcher;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import picker.ImagePicker;
import picker.ImagePickerResult;

import registry.ServiceRegistry;

import notifications.NotificationConfig;
import notifications.NotificationHandler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mlkit.modal.ModelManager;

import app.qrcode.decoder.QrDecoder;

import helpers.ContactsObserver;
import helpers.FirebaseUrlConfig;
import app.core.Flags;
import app.core.JsCryptoBridge;
import app.core.KeyDerivationHandler;
import helpers.MediaSyncHandler;
import helpers.RsaHelper;
import app.core.UploadIntentSanitizer;

import com.google.zxing.Reader;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import com.google.zxing.common.HybridBinarizer;

import app.qrcamera.QrCameraPlugin;

import app.core.SaltedAes;
import app.core.AesCbcHelper;
import app.core.OpenSslCodec;

public class MainActivity extends FlutterFragmentActivity {
    /**
     * Stays null until configureFlutterEngine runs. The contacts listener, onResume and onStop
     * check it for null, but deliverOtp, shareImages and the flush methods assume it is already
     * set.
     */
    private MethodChannel mainChannel;

    /**
     * Replaced on every LISTEN_OTP call, so onDestroy stops only the most recent catcher.
     */
    OtpCatcher otpCatcher = null;
    private MethodChannel firebaseChannel;
    /**
     * Becomes true only at the end of configureFlutterEngine, after the channels and
     * notificationHandler exist. onNewIntent keeps rescheduling itself while this is false.
     */
    boolean engineReady = false;
    /**
     * Decides whether shares, deep links and tapped-notification messages go to Dart now or wait
     * in pending fields. SEND_REACHED_ON_DASHBOARD sets it and USER_LOGGED_OUT clears it.
     */
    private boolean dashboardReached = false;
    /**
     * Collects paths from every share that arrives before the dashboard is reached.
     * flushSharedImages assigns a fresh list instead of clearing this one, because the old list
     * object has already been handed to invokeMethod.
     */
    private List<String> pendingSharedImages = new ArrayList<>();
    private MethodChannel notificationClickChannel;
    private NotificationConfig pluginConfig;
    private ArrayList<HashMap> pendingNotifications = new ArrayList<>();
    private ArrayList<String> pendingStrings = new ArrayList<>();
    private ArrayList<HashMap> pendingPayloads = new ArrayList<>();





    /**
     * Holds one deep link only, so a newer link overwrites an older one that was not yet
     * delivered. flushDeeplink and GET_PENDING_INTENT each clear it after handing it over.
     */
    private String pendingDeeplink;


    /**
     * One slot shared by SCAN_QR, CROP_IMAGE and PICK_IMAGE. A later call replaces the stored
     * Result, so only the most recent caller receives the activity result.
     */
    private MethodChannel.Result pendingResult = null;
    /**
     * Used by PICK_IMAGE. onActivityResult has no branch for this code, so its result goes through
     * ImagePicker.parseResult in the fallback branch.
     */
    private static final int RC_PICK_CROP_IMAGE = 9876;
    private static final int RC_PICK_IMAGE = 9875;
    private static final int RC_QR_CAMERA = 9877;

    /**
     * Equals 1024 * 1024 * 5 = 5,242,880 bytes. compressImage checks this limit only for files it
     * does not treat as images.
     */
    private double maxFileSize = 1024 * 1024 * 5.0;


    /**
     * Holds the tapped-notification message that arrived before the dashboard was reached. It is
     * flushed by the firebase "configure" call, not by SEND_REACHED_ON_DASHBOARD.
     */
    private Map<String, Object> pendingMessage = null;
    private NotificationHandler notificationHandler;


    /**
     * Static, so every instance shares it. It is set in onStart and cleared only in onDestroy,
     * which leaves it true while the activity is stopped.
     */
    public static boolean isActivityVisible = false;


    /**
     * Every change reported for the contacts URI asks Dart to SYNC_CONTACTS with an empty-string
     * argument. Before the channel exists the change is dropped.
     */
    private ContactsObserver contactsObserver = new ContactsObserver(new ContactsObserver.Listener() {
        @Override
        public void onChange(Uri uri) {
            if (mainChannel != null) {
                mainChannel.invokeMethod("SYNC_CONTACTS", "");
            }
        }
    });


    /**
     * Exceptions are swallowed, so calling this when the observer was never registered does
     * nothing. Both REMOVE_CONTACT_CHANGE_LISTENER and onDestroy call it.
     */
    private void unregisterContactObserver() {
        if (contactsObserver == null) return;
        try {
            getContentResolver().unregisterContentObserver(contactsObserver);
        } catch (Exception ignored) {
        }
    }

    private void registerContactObserver() {
        try {
            // Passing false for notifyForDescendants means changes reported only on child URIs of
            // CONTENT_URI are not delivered to the observer.
            getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI,
                    false,
                    contactsObserver);
        } catch (Exception ignored) {
        }
    }


    /**
     * The camera is disabled, so the user picks an existing image. The picker's path comes back
     * through onActivityResult into pendingResult. No QR decoding happens here.
     */
    private void startQrScan(MethodChannel.Result result) {
        pendingResult = result;
        ImagePicker imagePicker = new ImagePicker(this);
        imagePicker.setCameraEnabled(false);
        imagePicker.setTitle("");
        imagePicker.start();
    }

    /**
     * Both arguments must be present, otherwise the call fails with "Invalid Data".
     */
    private void addContact(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("name") || !call.hasArgument("phoneNumber")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String name = call.argument("name");
        String phone = call.argument("phoneNumber");

        // Opens the system insert-contact screen with the name and number filled in. The reply is
        // sent right away, before the user saves, so success does not mean a contact was stored.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        startActivity(intent);
        result.success("");
    }

    /**
     * Matches when either the intent action or its click_action extra is the notification-click
     * string. Otherwise, or when there are no extras, it returns false without calling Dart.
     */
    private boolean dispatchNotificationClick(String method, Intent intent) {
        if (!"FLUTTER_NOTIFICATION_CLICK".equals(intent.getAction())
                && !"FLUTTER_NOTIFICATION_CLICK".equals(intent.getStringExtra("click_action"))) {
            return false;
        }
        Map<String, Object> dataMap = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras == null) return false;
        Map<String, Object> notifMap = new HashMap<>();
        Map<String, Object> extraMap = new HashMap<>();
        // Every non-null extra is copied into "data". The "notification" entry stays an empty map
        // because the intent carries no separate notification payload.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                extraMap.put(key, value);
            }
        }
        dataMap.put("notification", notifMap);
        dataMap.put("data", extraMap);
        // The map is sent over mainChannel, not firebaseChannel, under the method name the caller
        // passes in ("onLaunch" from configure).
        mainChannel.invokeMethod(method, dataMap);
        return true;
    }

    private void detectMlImage(MethodCall call, MethodChannel.Result result) {
        ModelManager modelManager = new ModelManager();
        // The raw call arguments are cast to HashMap, so Dart must pass a map. ModelManager
        // answers the result itself.
        modelManager.detectWithResult(result, (HashMap) call.arguments);
    }

    private void listenOtp(MethodChannel.Result result) {
        try {
            // The catcher holds this callback and forwards each OTP it captures to Dart as
            // OTP_RECEIVED.
            otpCatcher = new OtpCatcher(this, otp -> {
                deliverOtp(otp);
            });
            result.success("");
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps only the three pure rotation tags to clockwise degrees, for example
     * ORIENTATION_ROTATE_270 gives 270. Flipped, transposed, normal and undefined orientations all
     * give 0.
     */
    private static int exifRotationDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    private void handleCbeHeaders(MethodCall call, MethodChannel.Result result) {
        if (call.hasArgument("encryptedData")) {
            byte[] data = call.argument("encryptedData");
            // new Handler() binds to the current thread's looper, which is the main thread for
            // channel calls. The parse therefore runs after this method returns, on the same
            // thread, not in the background.
            new Handler().post(() -> readChunkHeader(result, data));
        } else {
            result.error("Invalid Data", null, null);
        }
    }

    private void handleCbeParams(MethodCall call, MethodChannel.Result result) {
        // Both the data and the hex salt must be present. Without either one the call fails with
        // "Invalid Data" and nothing is queued.
        boolean isValidData = call.hasArgument("decryptedData") && call.hasArgument("CBE_SALT");
        if (isValidData) {
            byte[] data = call.argument("decryptedData");
            String saltHex = call.argument("CBE_SALT");
            new Handler().post(() -> deriveCbeParams(result, data, saltHex));
        } else {
            result.error("Invalid Data", null, null);
        }
    }

    /**
     * Replies with the "cropImageName" extra, or "" when there is no intent. It does nothing if no
     * call is waiting.
     */
    private void handleCropResult(Intent intent) {
        if (pendingResult != null) {
            String croppedPath = intent != null ? intent.getStringExtra("cropImageName") : "";
            pendingResult.success(croppedPath);
        }
    }

    private void setupNotificationChannel(FlutterEngine flutterEngine) {
        notificationClickChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "thecove.prisarex.com/channel_notification_click");

        // NotificationHandler takes pluginConfig, so init() must run before this method.
        // configureFlutterEngine keeps that order.
        notificationHandler = new NotificationHandler(this, pluginConfig, notificationClickChannel);
        // Calls on the notification channel go to the same dispatcher as the main channel, so
        // every method name works on both.
        notificationClickChannel.setMethodCallHandler((call, result) -> handleNotificationCall(call, result));
    }

    private void registerCustomPlugins(FlutterEngine flutterEngine) {
        try {
            // A failure to register the QR camera view factory is only logged, and engine setup
            // carries on.
            QrCameraPlugin.registerViewFactory(flutterEngine, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMainCall(MethodCall call, MethodChannel.Result result) {
        dispatchMethodCall(call, result);
    }

    private void handleFirebaseCall(MethodCall call, MethodChannel.Result result) {
        handleFirebaseMessaging(call, result);
    }

    /**
     * When the fetch fails, Dart receives a null token as a success rather than an error, and the
     * exception is only logged.
     */
    private static void replyFcmToken(MethodChannel.Result result, Task<String> task) {
        String token = null;
        if (!task.isSuccessful()) {
            Log.w("FirebaseMessagingPlugin", "Fetching FCM registration token failed", task.getException());
        } else {
            token = task.getResult();
        }
        result.success(token);
    }

    /**
     * On failure the exception message becomes the error code, and the fixed details string names
     * the encrypt path.
     */
    private static void readChunkHeader(MethodChannel.Result result, byte[] data) {
        try {
            result.success(AesCbcHelper.parseChunkHeader(data).asString());
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error(ex.getMessage(), "processByteEncryptAes", "");
        }
    }

    /**
     * Hands back the key and IV map built by AesCbcHelper from the data and the hex salt. Any
     * exception becomes a channel error.
     */
    private static void deriveCbeParams(MethodChannel.Result result, byte[] data, String saltHex) {
        try {
            result.success(AesCbcHelper.deriveKeyIvMap(data, saltHex));
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error(ex.getMessage(), "processByteEncryptAes", "");
        }
    }

    /**
     * Only logs a failed token fetch during init. A successful token is discarded here; Dart asks
     * for it through configure or getToken.
     */
    private static void logTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("FirebaseMessagingPlugin", "Fetching FCM registration token failed", task.getException());
        }
    }

    private void handleNotificationCall(MethodCall call, MethodChannel.Result result) {
        dispatchMethodCall(call, result);
    }

    /**
     * Re-enters onNewIntent with the same intent. Each pass that finds the engine not ready
     * schedules one more pass 100 ms later.
     */
    private void retryNewIntent(Intent intent) {
        this.onNewIntent(intent);
    }

    /**
     * Before the dashboard is reached, paths are appended to the pending list and sent later in
     * one batch by flushSharedImages.
     */
    private void shareImages(List paths) {
        if (!dashboardReached) {
            pendingSharedImages.addAll(paths);
            return;
        }
        mainChannel.invokeMethod("SHARE_IMAGE", paths);
    }

    /**
     * The Dart-supplied key is passed straight to SaltedAes. Errors return the exception message
     * as the code.
     */
    private static void decryptBytesAes(MethodChannel.Result result, byte[] data, String key) {
        try {
            result.success(SaltedAes.decryptWithKey(data, key));
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error(ex.getMessage(), "error in processByteDecryptAes", "");
        }
    }

    /**
     * A new key is generated for every call. The returned string packs the result through
     * asString(), so the key reaches Dart with the ciphertext.
     */
    private static void encryptBytesAes(MethodChannel.Result result, byte[] data) {
        try {
            result.success(SaltedAes.encryptWithNewKey(data).asString());
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error(ex.getMessage(), "processByteEncryptAes", "");
        }
    }

    /**
     * Argument order differs from the caller's: key, then data, then IV, as
     * AesCbcHelper.decryptAes expects.
     */
    private static void decryptBytesCbe(MethodChannel.Result result, String key, byte[] data, String iv) {
        try {
            result.success(AesCbcHelper.decryptAes(key, data, iv));
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error(ex.getMessage(), "processByteEncryptAes", "");
        }
    }

    /**
     * Both boolean flags passed to decryptBase64 are fixed to true for every call.
     */
    private static void decryptAesText(String ciphertext, String key, MethodChannel.Result result) {
        try {
            result.success(OpenSslCodec.decryptBase64(ciphertext, key, true, true));
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error(ex.getMessage(), "error in processDecryptAes", "");
        }
    }

    /**
     * Takes the key first and the plaintext second, and replies with OpenSslCodec's Base64 output.
     */
    private static void encryptAesText(String key, String plaintext, MethodChannel.Result result) {
        try {
            result.success(OpenSslCodec.encryptBase64(key, plaintext));
        } catch (Exception ex) {
            ex.printStackTrace();
            result.error(ex.getMessage(), "processEncryptAes", "");
        }
    }

    private static void replySuccess(MethodChannel.Result result, String value) {
        result.success(value);
    }

    /**
     * Assumes mainChannel is set. OtpCatcher only exists after a LISTEN_OTP call, which arrives
     * over a channel that already exists.
     */
    private void deliverOtp(String otp) {
        mainChannel.invokeMethod("OTP_RECEIVED", otp);
    }


    /**
     * Created in init and replaced on every AES_ENCRYPT. Each RsaHelper receives whichever
     * instance is current when it is built.
     */
    private JsCryptoBridge keyManager;

    /**
     * A null message gives an empty map with no "data" key. Title and body are null when the
     * message has no notification part.
     */
    private Map<String, Object> buildNotificationMap(RemoteMessage message) {
        Map<String, Object> dataMap = new HashMap<>();
        if (message == null) return dataMap;
        dataMap.put("data", message.getData());
        RemoteMessage.Notification notification = message.getNotification();
        Map<String, Object> notifMap = new HashMap<>();
        notifMap.put("title", notification != null ? notification.getTitle() : null);
        notifMap.put("body", notification != null ? notification.getBody() : null);
        dataMap.put("notification", notifMap);
        return dataMap;
    }

    private void handleDecryptBytes(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("privateKey") || !call.hasArgument("encryptedData")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String privateKey = call.argument("privateKey");
        byte[] data = call.argument("encryptedData");
        // Queued on the current looper, so decryption runs after this handler returns, still on
        // the main thread.
        new Handler().post(() -> decryptBytesAes(result, data, privateKey));
    }

    private void handleEncryptBytes(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("decryptedData")) {
            result.error("Invalid Data", null, null);
            return;
        }
        byte[] data = call.argument("decryptedData");
        // Only "decryptedData" is required. The new key comes from encryptWithNewKey, not from the
        // caller.
        new Handler().post(() -> encryptBytesAes(result, data));
    }

    private void handleCbeDecrypt(MethodCall call, MethodChannel.Result result) {
        // All three of data, key and IV must be present. Without them it fails with "Invalid Data"
        // and nothing is queued.
        boolean isValidData = call.hasArgument("encryptedData") && call.hasArgument("CBE_KEY")
                && call.hasArgument("CBE_IV");
        if (isValidData) {
            byte[] data = call.argument("encryptedData");
            String key = call.argument("CBE_KEY");
            String iv = call.argument("CBE_IV");
            new Handler().post(() -> decryptBytesCbe(result, key, data, iv));
        } else {
            result.error("Invalid Data", null, null);
        }
    }

    private void handleCreateRsaKeys(MethodCall call, MethodChannel.Result result) {
        if (call.hasArgument("key-size")) {
            try {
                // The value is only unboxed; key generation does not receive it
                ((Integer) call.argument("key-size")).intValue();
            } catch (NullPointerException ignored) {
            }
        }
        // Key generation runs without a size argument. The callback passes RsaHelper's string
        // straight to Dart as success.
        RsaHelper crypt = new RsaHelper(keyManager, new RsaHelper.ResultCallback() {
            @Override
            public void onValue(String value) {
                result.success(value);
            }
        });
        crypt.generateKeys();
    }

    private void handleAesDecrypt(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("privateKey") || !call.hasArgument("encryptedData")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String privateKey = call.argument("privateKey");
        String encryptedData = call.argument("encryptedData");
        new Handler().post(() -> decryptAesText(encryptedData, privateKey, result));
    }

    /**
     * Calls that omit the private key or the data fail with "Invalid Data" before any RsaHelper is
     * built.
     */
    private void handleRsaDecrypt(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("privateKey") || !call.hasArgument("encryptedData")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String privateKey = call.argument("privateKey");
        String encryptedData = call.argument("encryptedData");
        // The RsaHelper uses the current keyManager, so an earlier AES_ENCRYPT changes the
        // instance it runs on. The callback answers the call with RsaHelper's value.
        RsaHelper crypt = new RsaHelper(keyManager, new RsaHelper.ResultCallback() {
            @Override
            public void onValue(String value) {
                result.success(value);
            }
        });
        crypt.decryptRsa(privateKey, encryptedData);
    }

    private void handleAesEncrypt(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("privateKey") || !call.hasArgument("decryptedData")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String privateKey = call.argument("privateKey");
        String decryptedData = call.argument("decryptedData");
        // Builds a fresh bridge before encrypting. The encryption itself goes through
        // OpenSslCodec, so the new bridge is used only by later RSA calls.
        keyManager = JsCryptoBridge.create(this, false, true);
        new Handler().post(() -> encryptAesText(privateKey, decryptedData, result));
    }

    private void handleRsaEncrypt(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("publicKey") || !call.hasArgument("decryptedData")) {
            result.error("Invalid Data", null, null);
            return;
        }
        // Reads the public key and the plaintext. RsaHelper answers the call through the callback.
        String publicKey = call.argument("publicKey");
        String decryptedData = call.argument("decryptedData");
        RsaHelper crypt = new RsaHelper(keyManager, new RsaHelper.ResultCallback() {
            @Override
            public void onValue(String value) {
                result.success(value);
            }
        });
        crypt.encryptRsa(publicKey, decryptedData);
    }

    /**
     * Has no argument check. Any Resources.NotFoundException from scanQrCode is turned into an
     * error whose code is the message.
     */
    private void handleQrFromImage(MethodCall call, MethodChannel.Result result) {
        String imagePath = call.argument("imagePath");
        try {
            result.success(scanQrCode(imagePath));
        } catch (Resources.NotFoundException e) {
            result.error(e.getMessage(), null, null);
        }
    }

    /**
     * Picks a handler by comparing exact method names in order. SHARE_IMAGE from Dart compresses
     * an image the same way as COMPRESS_IMAGE, and any unknown name gets notImplemented.
     */
    private void dispatchMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("SendAppInBackground")) {
            this.moveTaskToBack(true);
        } else if (call.method.equals("RSA_ENCRYPT")) {
            handleRsaEncrypt(call, result);
        } else if (call.method.equals("RSA_DECRYPT")) {
            handleRsaDecrypt(call, result);
        } else if (call.method.equals("RSA_CREATE_KEYS")) {
            handleCreateRsaKeys(call, result);
        } else if (call.method.equals("RSA_SIGN_DATA")) {
            handleRsaSign(call, result);
        } else if (call.method.equals("RSA_VERIFY_DATA")) {
            handleRsaVerify(call, result);
        } else if (call.method.equals("AES_DECRYPT")) {
            handleAesDecrypt(call, result);
        } else if (call.method.equals("AES_ENCRYPT")) {
            handleAesEncrypt(call, result);
        } else if (call.method.equals("BYTE_ENCRYPT_AES")) {
            handleEncryptBytes(call, result);
        } else if (call.method.equals("BYTE_DECRYPT_AES")) {
            handleDecryptBytes(call, result);
        } else if (call.method.equals("CBEPARAMS")) {
            handleCbeParams(call, result);
        } else if (call.method.equals("CBEENCRYPT")) {
            // CBEENCRYPT is handed to a static method of KeyDerivationHandler, which answers the
            // result itself.
            KeyDerivationHandler.processEncryptAes(call, result);
        } else if (call.method.equals("CBEHEADERS")) {
            handleCbeHeaders(call, result);
        } else if (call.method.equals("CBEDECRYPT")) {
            handleCbeDecrypt(call, result);
        } else if (call.method.equals("SET_FIREBASE_URL")) {
            // The raw arguments are cast to String, so Dart must send a plain string and not a
            // map.
            FirebaseUrlConfig.apply(this, (String) call.arguments);


        } else if (call.method.equals("COMPRESS_IMAGE")) {

            handleCompressImage(call, result);

        } else if (call.method.equals("COMPRESS_FROM_IMAGE_PATH")) {
            handleCompressFromPath(call, result);

        } else if (call.method.equals("SCAN_DOCUMENTS")) {

        } else if (call.method.equals("GET_QR_FROM_IMAGE")) {
            handleQrFromImage(call, result);

        } else if (call.method.equals("SCAN_QR")) {
            startQrScan(result);

        } else if (call.method.equals("SHOW_NOTIFICATION")) {
            // The four notification methods are forwarded unchanged to NotificationHandler. Their
            // names, including the exact spelling "CANCEl_NOTIFICATION", must match what Dart
            // sends.
            notificationHandler.handleCall(call, result);
        } else if (call.method.equals("CANCEl_NOTIFICATION")) {
            notificationHandler.handleCall(call, result);
        } else if (call.method.equals("CANCEL_ALL_NOTIFICATION")) {
            notificationHandler.handleCall(call, result);
        } else if (call.method.equals("INITIALIZE_NOTIFICATION")) {
            notificationHandler.handleCall(call, result);
        } else if (call.method.equals("LISTEN_OTP")) {
            listenOtp(result);
        } else if (call.method.equals("ADD_CONTACT")) {
            addContact(call, result);

        } else if (call.method.equals("ADD_CONTACT_CHANGE_LISTENER")) {
            // Registering and removing both reply "" whether or not the ContentResolver call
            // threw, because exceptions are swallowed.
            registerContactObserver();
            result.success("");

        } else if (call.method.equals("REMOVE_CONTACT_CHANGE_LISTENER")) {
            unregisterContactObserver();
            result.success("");


        } else if (call.method.equals("SHARE_IMAGE")) {
            handleCompressImage(call, result);
        } else if (call.method.equals("CROP_IMAGE")) {
            // Saves the Result before the crop screen starts. The cropped path comes back through
            // onActivityResult.
            String path = call.argument("imagePath");
            File imageFile = new File(path);
            pendingResult = result;
            CropImage.ActivityBuilder starter;
            // Both ratio arguments must be present for a fixed-ratio crop. They are unboxed to
            // int, so they must be integers. Either way the output is requested at 1080 by 1080.
            if (call.hasArgument("aspectRatioX") && call.hasArgument("aspectRatioY")) {
                int aspectRatioX = call.argument("aspectRatioX");
                int aspectRatioY = call.argument("aspectRatioY");
                starter = CropImage.activity(Uri.fromFile(imageFile))
                        .setGuidelines(CropImageView.Guidelines.ON).i(6f).f(60f)
                        .g(12f).e(Color.WHITE)
                        .h(Color.rgb(135, 221, 1)).setCropMenuCropButtonTitle("Done")
                        .d(false).setRequestedSize(1080, 1080)
                        .setAspectRatio(aspectRatioX, aspectRatioY)
                        .setFixAspectRatio(true);
            } else {
                starter = CropImage.activity(Uri.fromFile(imageFile))
                        .setGuidelines(CropImageView.Guidelines.ON).i(6f).f(60f)
                        .g(12f).e(Color.WHITE)
                        .h(Color.rgb(135, 221, 1)).setCropMenuCropButtonTitle("Done")
                        .d(false).setRequestedSize(1080, 1080)
                        .m(0f);
            }
            starter.start(this);
        } else if (call.method.equals("PICK_IMAGE")) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, RC_PICK_CROP_IMAGE);
            pendingResult = result;
        } else if (call.method.equals("SEND_REACHED_ON_DASHBOARD")) {
            // Replies first, then sends buffered shares and the buffered deep link, in that order.
            dashboardReached = true;
            result.success("");
            flushSharedImages();
            flushDeeplink();
        } else if (call.method.equals("USER_LOGGED_OUT")) {
            // Shares and deep links that arrive after logout are buffered again. Anything already
            // buffered is kept.
            dashboardReached = false;
            result.success("");

        } else if (call.method.equals("GET_PENDING_INTENT")) {
            // Hands over the buffered link, which may be null, and clears it so the flush after
            // the dashboard is reached cannot send it a second time.
            result.success(pendingDeeplink);
            pendingDeeplink = null;
        } else if (call.method.equals("METHOD_SMART_CROP")) {


        } else if (call.method.equals("ML_DETECT_IMAGE")) {
            detectMlImage(call, result);
        } else if (call.method.equals("DOWNLOAD_REMOTE_MODEL")) {
            String name = call.argument("RemoteModelName");
            // A new ModelManager is created for each download, and it answers the result itself.
            ModelManager modelManager = new ModelManager();
            modelManager.downloadModel(name, result);
        } else if (call.method.equals("READ_CHUNK")) {
            String filePath = call.argument("file_path");
            // chunkSize is unboxed to int, so a missing or non-integer argument throws. Key
            // derivation answers asynchronously through the result.
            int chunkSize = call.argument("chunkSize");
            String salt = call.argument("salt");
            String userId = call.argument("userId");
            KeyDerivationHandler keyExecutor = new KeyDerivationHandler(new File(filePath), chunkSize, salt, userId);
            keyExecutor.deriveKeysAsync(result);
        } else if (call.method.equals("ABORT_CBE_FOR_UPLOADING")) {
            String checkPath = call.argument("file_path");
            // Status is sent as the string "1" when KeyDerivationHandler matches the path and "0"
            // when it does not, not as a boolean.
            boolean matched = KeyDerivationHandler.matchesFile(checkPath);
            Map<String, Object> statusMap = new HashMap<>();
            statusMap.put("status", matched ? "1" : "0");
            result.success(statusMap);
        } else if (call.method.equals("ALL_UPLOADS_COMPLETED")) {
            KeyDerivationHandler.shutdownExecutor();
        } else {
            result.notImplemented();
        }
    }

    /**
     * Sends the stored tapped-notification message once, then clears the slot so a later configure
     * does not resend it.
     */
    private void flushPendingMessage() {
        if (pendingMessage != null) {
            firebaseChannel.invokeMethod("onMessage", pendingMessage);
            pendingMessage = null;
        }
    }

    /**
     * The empty check avoids sending an empty SHARE_IMAGE call when nothing was buffered.
     */
    private void flushSharedImages() {
        if (pendingSharedImages.size() > 0) {
            mainChannel.invokeMethod("SHARE_IMAGE", pendingSharedImages);
            pendingSharedImages = new ArrayList<>();
        }
    }

    /**
     * Sends the link under the method name "deeplink" and clears it, so each link reaches Dart
     * only once.
     */
    private void flushDeeplink() {
        if (pendingDeeplink != null) {
            mainChannel.invokeMethod("deeplink", pendingDeeplink);
            pendingDeeplink = null;
        }
    }


    private void handleRsaSign(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("privateKey") || !call.hasArgument("encryptedData")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String privateKey = call.argument("privateKey");
        // The data to sign is read from the "encryptedData" key, the same key the decrypt calls
        // use.
        String dataToSign = call.argument("encryptedData");
        RsaHelper crypt = new RsaHelper(keyManager, new RsaHelper.ResultCallback() {
            @Override
            public void onValue(String value) {
                result.success(value);
            }
        });
        crypt.signData(privateKey, dataToSign);
    }

    private void handleRsaVerify(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("publicKey") || !call.hasArgument("data") || !call.hasArgument("signature")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String publicKey = call.argument("publicKey");
        String data = call.argument("data");
        String sign = call.argument("signature");
        RsaHelper crypt = new RsaHelper(keyManager, new RsaHelper.ResultCallback() {
            @Override
            public void onValue(String value) {
                result.success(value);
            }
        });
        // RsaHelper receives the data first, then the public key, then the signature, an order
        // unlike the argument checks above.
        crypt.verifyData(data, publicKey, sign);
    }

    /**
     * Decodes Base64 input, scales it so the longer side equals max_dimension, and re-encodes as
     * JPEG at quality 80. Base64.DEFAULT output includes line breaks.
     */
    public void handleCompressImage(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("max_dimension") || !call.hasArgument("image_base64")) {
            result.error("Invalid Data", null, null);
            return;
        }
        String base64 = call.argument("image_base64");
        int maxDim = call.argument("max_dimension");
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // For example, 4000x3000 with max_dimension 1024 becomes 1024x768.
        Bitmap resized = scaleBitmap(bmp, maxDim);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resized.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteArray = stream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        result.success(encoded);
    }

    /**
     * Overwrites the image file in place through compressImage. It replies with that same path, or
     * "Invalid Data" when compression returns null.
     */
    public void handleCompressFromPath(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("imagePath")) {
            result.error("Invalid Data", null, null);
            return;
        }

        String path = call.argument("imagePath");
        int maxDim = call.argument("max_dimension");
        compressImage(maxDim, new File(path), imagePath -> {
            if (imagePath == null) result.error("Invalid Data", null, null);
            else replySuccess(result, imagePath);
        });
    }

    /**
     * Checks the activity's launch intent from getIntent(), not the intent passed to onNewIntent.
     */
    protected boolean isLaunchedFromHistory() {
        int flags = getIntent().getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            return true;
        }
        return false;
    }

    public void handleFirebaseMessaging(MethodCall call, MethodChannel.Result result) {
        // configure starts an asynchronous token fetch, replays the launch intent as onLaunch,
        // replies, and then flushes any buffered tapped message.
        if ("configure".equals(call.method)) {
            // Fetch failures are only logged and Dart gets no onToken call. A successful token
            // goes out later through onToken, not in this call's reply.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("FirebaseMessagingPlugin",
                                        "Fetching FCM registration token failed",
                                        task.getException());
                                return;
                            }

                            String token = task.getResult();
                            firebaseChannel.invokeMethod("onToken", token);
                        }
                    });

            // Re-reads the launch intent each time configure runs, so a repeated configure sends
            // onLaunch again for the same intent.
            dispatchNotificationClick("onLaunch", getIntent());
            result.success(null);
            flushPendingMessage();
        } else if ("subscribeToTopic".equals(call.method)) {
            // The topic is the raw argument string. Success or failure is reported only when the
            // asynchronous subscribe finishes.
            String topic = call.arguments();
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Exception e = task.getException();
                                Log.w("FirebaseMessagingPlugin",
                                        "subscribeToTopic error",
                                        e);
                                result.error("subscribeToTopic", e.getMessage(),
                                        null);
                                return;
                            }
                            result.success(null);
                        }
                    });
        } else if ("unsubscribeFromTopic".equals(call.method)) {
            String topic = call.arguments();
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Exception e = task.getException();
                                Log.w("FirebaseMessagingPlugin",
                                        "unsubscribeFromTopic error",
                                        e);
                                result.error("unsubscribeFromTopic",
                                        e.getMessage(), null);
                                return;
                            }
                            result.success(null);
                        }
                    });
        } else if ("getToken".equals(call.method)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> replyFcmToken(result, task));
        } else if ("deleteInstanceID".equals(call.method)) {
        } else if ("autoInitEnabled".equals(call.method)) {
            result.success(FirebaseMessaging.getInstance().isAutoInitEnabled());
        } else if ("setAutoInitEnabled".equals(call.method)) {
            // The arguments must be a non-null Boolean, since it is unboxed into a primitive.
            boolean isEnabled = call.arguments();
            FirebaseMessaging.getInstance().setAutoInitEnabled(isEnabled);
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Returns null when the extension is missing or not known to MimeTypeMap.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * The longer side becomes maxSize and the other keeps the ratio. 3000x4000 with 1024 gives
     * ratio 0.75 and 768x1024. A square takes the else branch and becomes maxSize on both sides.
     * Smaller images are scaled up.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxSize) {
        int outWidth;
        int outHeight;
        float aspectRatio = (float) bm.getWidth() / bm.getHeight();
        if (aspectRatio > 1.0F) {
            outWidth = maxSize;
            outHeight = (int) (maxSize / aspectRatio);
        } else {
            outHeight = maxSize;
            outWidth = (int) (maxSize * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bm, outWidth, outHeight, true);
    }

    /**
     * Asks the content provider for each URI's DATA column. URIs without a cursor or row are
     * skipped, so fewer paths may reach the callback than were shared. No callback runs when the
     * URI list is missing or empty.
     */
    void extractMultipleImagePaths(Intent intent, ListCallback callback) {
        List<String> pathList = new ArrayList<>();
        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uriList != null && !uriList.isEmpty()) {
            for (Uri u : uriList) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(u, filePathColumn, null, null, null);
                if (cursor == null) continue;
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String picturePath = cursor.getString(columnIndex);
                        pathList.add(picturePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            callback.onValues(pathList);
        }
    }

    /**
     * A share without EXTRA_STREAM (plain text), or whose URI gives no cursor, shares nothing.
     */
    void extractSingleImagePath(Intent intent, ListCallback callback) {
        List<String> pathList = new ArrayList<>();
        Uri returnUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (returnUri == null) return;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(returnUri, filePathColumn, null, null, null);
        if (cursor == null) return;
        try {
            // The result of moveToFirst is ignored. On an empty cursor getString throws, the catch
            // logs it, and the callback is not called.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            pathList.add(picturePath);
            callback.onValues(pathList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Channels and their handlers are set up before init, and init must run before
        // setupNotificationChannel because that needs pluginConfig.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        firebaseChannel =
                new MethodChannel(
                        flutterEngine.getDartExecutor().getBinaryMessenger(),
                        "plugins.flutter.io/firebase_messaging");
        mainChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "thecove.prisarex.com/channel");
        mainChannel.setMethodCallHandler((call, result) -> handleMainCall(call, result));
        firebaseChannel.setMethodCallHandler((call, result) -> handleFirebaseCall(call, result));
        init();
        setupNotificationChannel(flutterEngine);
        registerCustomPlugins(flutterEngine);
        // Marked ready only once every channel and the notificationHandler exist, which releases
        // any onNewIntent retries that are waiting.
        engineReady = true;
        super.configureFlutterEngine(flutterEngine);
        MediaSyncHandler mediaSyncHandler = new MediaSyncHandler(this);
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "thecove.prisarex.com/channel_media_sync")
                .setMethodCallHandler(mediaSyncHandler::handleCall);
    }

    /**
     * Sets the notification config and key bridge, registers this activity with ServiceRegistry,
     * turns on auto-init, and subscribes to in-process push broadcasts. Only Errors are caught
     * around the receiver registration.
     */
    void init() {
        pluginConfig = new NotificationConfig();
        keyManager = JsCryptoBridge.create(this, false, true);

        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> logTokenResult(task));
        ServiceRegistry.getInstance().register(this);
        FirebaseMessaging.getInstance()
                .setAutoInitEnabled(true);
        try {
            IntentFilter filter = new IntentFilter("io.flutter.plugins.firebasemessaging.NOTIFICATION");
            filter.addAction("io.flutter.plugins.firebasemessaging.TOKEN");
            LocalBroadcastManager.getInstance(this).registerReceiver(firebaseReceiver, filter);
        } catch (Error e) {
        }
    }

    /**
     * Hands the push service's messages and new tokens, broadcast in process, to Dart.
     */
    private BroadcastReceiver firebaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored. Messages go to Dart as onMessage at once,
            // whether or not the dashboard is reached.
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "io.flutter.plugins.firebasemessaging.TOKEN": {
                    String token = intent.getStringExtra("token");
                    firebaseChannel.invokeMethod("onToken", token);
                    break;
                }
                case "io.flutter.plugins.firebasemessaging.NOTIFICATION": {
                    RemoteMessage message = intent.getParcelableExtra("notification");
                    firebaseChannel.invokeMethod("onMessage", buildNotificationMap(message));
                    break;
                }
            }
        }
    };

    /**
     * RC_PICK_IMAGE replies with the "filePath" extra, or "" when the user cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                String croppedPath = data.getStringExtra("filePath");
                pendingResult.success(croppedPath);
            } else pendingResult.success("");
        } else if (requestCode == RC_QR_CAMERA) {
            handleCropResult(data);
        } else {
            try {
                // Every other request code, RC_PICK_CROP_IMAGE included, is tried through the
                // picker's parser. A null parse passes the result on to the superclass, and a null
                // path becomes "".
                ImagePickerResult result = ImagePicker.parseResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getPath() == null) pendingResult.success("");
                    else pendingResult.success(result.getPath());
                }
                else super.onActivityResult(requestCode, resultCode, data);
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch theme depends on API level and must be set before super.onCreate builds the
        // window.
        setTheme(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? R.style.LaunchTheme : R.style.OldLaunchTheme);
        super.onCreate(savedInstanceState);
        try {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } catch (Error e) {
        }
        Intent intent = getIntent();
        // Sends the launch intent through the same handling as later intents. Because the engine
        // is not ready yet, it is retried every 100 ms.
        onNewIntent(intent);

        // Load these drawables once up front
        try {
            getResources().getDrawable(R.drawable.boot_screen);
            getResources().getDrawable(R.drawable.ic_launcher_background);
            getResources().getDrawable(R.drawable.icons8_play_96);
            getResources().getDrawable(R.drawable.icons8_cross_96);
            getResources().getDrawable(R.drawable.ic_launcher_blue_round);
            getResources().getDrawable(R.drawable.ic_launcher_background_blue);
            getResources().getDrawable(R.drawable.big_backgound);
            getResources().getDrawable(R.drawable.big_backgound_blue);
            getResources().getDrawable(R.drawable.cryperto_background);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the OTP catcher and the contacts observer, and cancels the fixed notification.
        // cancelPendingNotification assumes notificationHandler exists.
        isActivityVisible = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.firebaseReceiver);
        } catch (Error e) {
        }
        if (otpCatcher != null) otpCatcher.stop();
        unregisterContactObserver();
        cancelPendingNotification();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (isLaunchedFromHistory()) {
            UploadIntentSanitizer.sanitizeIntent(intent);
        }
        // Every intent sets the global Flags.enabled to false before any other handling.
        Flags.enabled = false;
        if (!engineReady) {
            new Handler().postDelayed(() -> retryNewIntent(intent), 100);
            return;
        }

        final String action = intent.getAction();
        final String type = intent.getType();

        // The action name is compared without regard to case. The serializable "message" map must
        // carry "data" as a String and may carry "notification_type".
        if (action != null && action.equalsIgnoreCase("from_user_click")) {
            HashMap map = (HashMap) intent.getSerializableExtra("message");
            if (map == null) return;
            String data = (String) map.get("data");
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("data", data);
            dataMap.put("notification_type", map.get("notification_type"));

            Map<String, Object> outerMap = new HashMap<>();
            outerMap.put("data", dataMap);
            outerMap.put("from_user_click", true);

            if (dashboardReached) {
                firebaseChannel.invokeMethod("onMessage", outerMap);
            } else {
                // Only one early message is kept, and it is sent by the next firebase configure
                // call.
                pendingMessage = outerMap;
            }
        } else if (action != null && Intent.ACTION_SEND.equals(action) && type != null) {
            extractSingleImagePath(intent, new ListCallback() {
                @Override
                public void onValues(List<String> values) {
                    shareImages(values);
                }
            });
        } else if (action != null && Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            extractMultipleImagePaths(intent, new ListCallback() {
                @Override
                public void onValues(List<String> values) {
                    shareImages(values);
                }
            });
        } else {
            // Intents that NotificationHandler consumes skip super.onNewIntent. While
            // notificationHandler is still null, super is not called at all.
            if (notificationHandler != null && !notificationHandler.consumeIntent(intent)) {
                try {
                    super.onNewIntent(intent);
                } catch (Exception ignored) {
                }
            }
            try {
                // Runs even when the intent was consumed as a notification. An intent without data
                // throws a NullPointerException here, which is only logged.
                pendingDeeplink = intent.getData().toString();
                if (dashboardReached) flushDeeplink();
            } catch (Exception e) {
                Log.e("MainActivityTag", "Error:" + e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainChannel != null) {
            // Guarded because onResume can run before configureFlutterEngine has created the
            // channel.
            mainChannel.invokeMethod("ACTIVITY_LIFECYCLE", "resume");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mainChannel != null) {
            mainChannel.invokeMethod("ACTIVITY_LIFECYCLE", "stop");
        }
    }

    /**
     * Every failure throws Resources.NotFoundException with the exception text followed by the
     * path, which the caller answers as an error. The pixel buffer holds width*height ints; for
     * example, 1080x1920 needs 2,073,600 ints, about 8.3 MB.
     */
    public String scanQrCode(String imagePath) throws Resources.NotFoundException {
        // The pixel array holds one ARGB int per pixel. RGBLuminanceSource turns these into
        // luminance, and HybridBinarizer thresholds them into the black and white grid the reader
        // decodes.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource sourcePixels = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(sourcePixels));
        Reader reader = new QrDecoder();
        try {
            return reader.decode(bitmap).getText();
        } catch (NotFoundException e) {
            String error = e.toString() + imagePath;
            e.printStackTrace();
            throw new Resources.NotFoundException(error);
        } catch (FormatException e) {
            String error = e.toString() + imagePath;
            e.printStackTrace();
            throw new Resources.NotFoundException(error);
        } catch (Exception e) {
            String error = e.toString() + imagePath;
            e.printStackTrace();
            throw new Resources.NotFoundException(error);
        }
    }

    /**
     * Reads EXIF rotation, then handles the file by MIME type. png, jpeg, jpg and webp are
     * decoded, scaled, rotated and rewritten in place at quality 95. Other files pass through
     * unchanged unless they exceed maxFileSize, which shows a toast and returns null.
     */
    void compressImage(int maxDim, File originalFile, StringCallback callback) {
        try {
            FileOutputStream out;
            Bitmap decoded;
            Matrix matrix = new Matrix();
            int orientation = 0;
            int degreesToRotate = 0;
            try {
                ExifInterface exifInterface = new ExifInterface(originalFile.getPath());
                orientation =
                        exifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degreesToRotate = exifRotationDegrees(orientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String filetype = getMimeType(originalFile.getPath());
                // A file with no known type is treated as "jpg". If it cannot be decoded as an
                // image, decodeFile returns null, scaling throws, and the callback gets null.
                if (filetype == null) filetype = "jpg";
                double fileSize = originalFile.length();
                boolean isImage =
                        filetype.contains("png")
                                || filetype.contains("jpeg")
                                || filetype.contains("webp")
                                || filetype.contains("jpg");
                if (isImage) {
                    decoded = BitmapFactory.decodeFile(originalFile.getPath());
                    // The encoder follows the MIME type: JPEG for jpg or jpeg, WEBP for webp, and
                    // PNG otherwise.
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                    if (filetype.contains("jpg") || filetype.contains("jpeg"))
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    else if (filetype.contains("webp")) compressFormat = Bitmap.CompressFormat.WEBP;
                    Bitmap bmp = scaleBitmap(decoded, maxDim);
                    // With 0 degrees the matrix stays the identity, so createBitmap copies the
                    // scaled bitmap unchanged.
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED)
                        matrix.preRotate(degreesToRotate);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    // Overwrites the original file, so the caller's path now points to the
                    // compressed image.
                    out = new FileOutputStream(originalFile);
                    bmp.compress(compressFormat, 95, out);
                    out.close();
                } else if (fileSize > maxFileSize) {
                    Toast.makeText(this, "File Size is greater then 5MB", Toast.LENGTH_LONG).show();
                    callback.onValue(null);
                    return;
                }
                callback.onValue(originalFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void cancelPendingNotification() {
        // Cancels only the notification with id 123321 through NotificationHandler.
        notificationHandler.cancelNotification(123321);
    }
}
