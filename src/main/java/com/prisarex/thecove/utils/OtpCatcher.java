package com.prisarex.thecove.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the SMS Retriever on construction and hands the first run of up to six digits in a
 * retrieved SMS to the listener.
 */
public class OtpCatcher implements LifecycleObserver {
    private Context context;
    private CodeListener listener;
    boolean listening = true;

    public OtpCatcher(Context context, CodeListener listener){
        this.context = context;
        this.listener = listener;
        start();
    }

    /**
     * Unregistering twice throws IllegalArgumentException, which is swallowed here; the receiver
     * field is not cleared.
     */
    public void stop(){
        try {
            if(smsReceiver!=null) {
                context.unregisterReceiver(smsReceiver);
            }
        } catch (Exception e){

        }
    }

    BroadcastReceiver smsReceiver = null;

    public interface CodeListener {
        void onCode(String code);
    }

    public void start(){
        Task<Void> task = SmsRetriever.getClient(context).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });


        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    switch(status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            if(!listening){
                                return;
                            }
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            // Takes the first run of 1 to 6 digits: "code 123456789" yields
                            // "123456", "code 12" yields "12".
                            Pattern pattern = Pattern.compile("[0-9]{1,6}");
                            Matcher m = pattern.matcher(message);
                            if(m.find()) {
                                String code = m.group();
                                listener.onCode(code);
                            }
                            break;
                    }
                }
            }
        };
        // Requiring SEND_PERMISSION limits delivery to senders that hold it.
        context.registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION, null);
    }
}
