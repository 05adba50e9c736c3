/*
 * Inherits its screen logic from the superclass and only instruments four lifecycle callbacks for
 * APMS. The class name serves as the trace key: onCreate passes it to the trace manager, and the
 * other three pass it to their begin hooks. Super always runs between the start call and the end
 * call, so reordering them would leave superclass time outside the span.
 */
package com.applovin.mediation;

import android.os.Bundle;

import com.applovin.impl.jr;
import com.huawei.agconnect.apms.instrument.AppInstrumentation;
import com.huawei.agconnect.apms.instrument.Instrumented;
import com.huawei.agconnect.apms.instrument.TraceManager;

@Instrumented
public final class MaxDebuggerWaterfallKeywordsActivity
        extends jr {
    protected void onCreate(Bundle paramBundle) {
        TraceManager.startActivityTrace(MaxDebuggerWaterfallKeywordsActivity.class.getName());
        super.onCreate(paramBundle);
        AppInstrumentation.onActivityCreateEnd();
    }

    protected void onRestart() {
        AppInstrumentation.onActivityRestartBegin(MaxDebuggerWaterfallKeywordsActivity.class.getName());
        super.onRestart();
        AppInstrumentation.onActivityRestartEnd();
    }

    protected void onResume() {
        AppInstrumentation.onActivityResumeBegin(MaxDebuggerWaterfallKeywordsActivity.class.getName());
        super.onResume();
        AppInstrumentation.onActivityResumeEnd();
    }

    protected void onStart() {
        AppInstrumentation.onActivityStartBegin(MaxDebuggerWaterfallKeywordsActivity.class.getName());
        super.onStart();
        AppInstrumentation.onActivityStartEnd();
    }
}
