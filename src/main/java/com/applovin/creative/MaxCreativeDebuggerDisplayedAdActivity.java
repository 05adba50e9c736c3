/*
 * Adds APMS lifecycle tracing to an activity that otherwise inherits all of its behaviour from its
 * superclass. onCreate starts the activity trace keyed by this class name, while onRestart,
 * onResume and onStart each call a begin hook with that name. Every override then runs super
 * before the end hook, so the superclass work falls inside the span.
 */
package com.applovin.creative;

import android.os.Bundle;

import com.applovin.impl.s6;
import com.huawei.agconnect.apms.instrument.AppInstrumentation;
import com.huawei.agconnect.apms.instrument.Instrumented;
import com.huawei.agconnect.apms.instrument.TraceManager;

@Instrumented
public final class MaxCreativeDebuggerDisplayedAdActivity
        extends s6 {
    protected void onCreate(Bundle paramBundle) {
        TraceManager.startActivityTrace(MaxCreativeDebuggerDisplayedAdActivity.class.getName());
        super.onCreate(paramBundle);
        AppInstrumentation.onActivityCreateEnd();
    }

    protected void onRestart() {
        AppInstrumentation.onActivityRestartBegin(MaxCreativeDebuggerDisplayedAdActivity.class.getName());
        super.onRestart();
        AppInstrumentation.onActivityRestartEnd();
    }

    protected void onResume() {
        AppInstrumentation.onActivityResumeBegin(MaxCreativeDebuggerDisplayedAdActivity.class.getName());
        super.onResume();
        AppInstrumentation.onActivityResumeEnd();
    }

    protected void onStart() {
        AppInstrumentation.onActivityStartBegin(MaxCreativeDebuggerDisplayedAdActivity.class.getName());
        super.onStart();
        AppInstrumentation.onActivityStartEnd();
    }
}
