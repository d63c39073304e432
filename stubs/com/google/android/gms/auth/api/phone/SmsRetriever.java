/* Stand-in for Play services' SmsRetriever; deliver() plays an SMS reaching a started retriever. */
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    /** The application whose retriever was last started. */
    static Context started;

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }

    /** An SMS arrives: once a retriever was started in this app, broadcasts it as Play services does. */
    public static void deliver(Context context, String message) {
        Context app = context.getApplicationContext();
        if (started != app) return;
        Intent intent = new Intent(SMS_RETRIEVED_ACTION).setPackage(app.getPackageName());
        intent.putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(EXTRA_SMS_MESSAGE, message);
        app.sendBroadcast(intent, SEND_PERMISSION);
    }
}
