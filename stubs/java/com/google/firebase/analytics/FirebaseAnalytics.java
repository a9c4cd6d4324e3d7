package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which no registry here serves: each event and its parameters go
 * to the log under the tag FirebaseAnalytics.
 */
public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        for (String key : params.keySet())
            line.append(' ').append(key).append('=').append(params.get(key));
        Log.i("FirebaseAnalytics", line.toString());
    }
}
