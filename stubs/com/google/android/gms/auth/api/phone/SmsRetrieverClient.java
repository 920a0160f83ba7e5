// Stand-in for Google Play services SMS Retriever (SmsRetrieverClient).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    /** Starts listening; the app then receives SmsRetriever.SMS_RETRIEVED_ACTION broadcasts. */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
