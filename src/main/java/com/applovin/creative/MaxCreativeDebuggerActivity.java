/*
 * Wraps the Android activity lifecycle of a screen whose behaviour lives entirely in the
 * superclass, adding APMS tracing around four callbacks. Each override calls a begin hook named
 * after this class, then super, then the matching end hook, so the measured span covers the
 * superclass work. onCreate opens the activity trace instead of calling a begin hook.
 */
package com.applovin.creative;

import android.os.Bundle;

import com.applovin.impl.u4;
import com.huawei.agconnect.apms.instrument.AppInstrumentation;
import com.huawei.agconnect.apms.instrument.Instrumented;
import com.huawei.agconnect.apms.instrument.TraceManager;

@Instrumented
public final class MaxCreativeDebuggerActivity
        extends u4 {
    protected void onCreate(Bundle paramBundle) {
        TraceManager.startActivityTrace(MaxCreativeDebuggerActivity.class.getName());
        super.onCreate(paramBundle);
        AppInstrumentation.onActivityCreateEnd();
    }

    protected void onRestart() {
        AppInstrumentation.onActivityRestartBegin(MaxCreativeDebuggerActivity.class.getName());
        super.onRestart();
        AppInstrumentation.onActivityRestartEnd();
    }

    protected void onResume() {
        AppInstrumentation.onActivityResumeBegin(MaxCreativeDebuggerActivity.class.getName());
        super.onResume();
        AppInstrumentation.onActivityResumeEnd();
    }

    protected void onStart() {
        AppInstrumentation.onActivityStartBegin(MaxCreativeDebuggerActivity.class.getName());
        super.onStart();
        AppInstrumentation.onActivityStartEnd();
    }
}
