// Stands in for the Outbrain SDK's error reporting (com.fentario.OBSDK.Errors), which is not on the class
// path; nothing is sent to a server, the error is logged.
package com.fentario.OBSDK.Errors;

import android.util.Log;

public class OBErrorReporting {

    private static final String TAG = "OBErrorReporting";
    private static final OBErrorReporting instance = new OBErrorReporting();

    public static OBErrorReporting getInstance() {
        return instance;
    }

    public void reportErrorToServer(Exception e) {
        Log.e(TAG, "OBSDK error", e);
    }
}
