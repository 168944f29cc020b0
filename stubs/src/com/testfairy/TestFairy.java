// Stand-in for the TestFairy SDK: the remote test-session service is not rebuilt, so its calls
// only log.
package com.testfairy;

import android.content.Context;
import android.util.Log;

public class TestFairy {

    private static final String TAG = "TestFairy";

    public static void begin(Context context, String appToken) {
        Log.i(TAG, "begin: no session is recorded by this stand-in");
    }

    public static void setCorrelationId(String correlationId) {
        Log.i(TAG, "setCorrelationId: " + correlationId);
    }
}
