/* Stand-in for Play services' SmsRetrieverClient: starting always succeeds. */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public final class SmsRetrieverClient {
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    public Task<Void> startSmsRetriever() {
        // Never times out, unlike the real retriever's five-minute wait.
        SmsRetriever.started = context.getApplicationContext();
        return Task.forResult(null);
    }
}
