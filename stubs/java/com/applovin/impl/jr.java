// Stands in for com.applovin.impl.jr, an obfuscated base activity of the AppLovin SDK (the base of the
// bundled MaxDebuggerWaterfallKeywordsActivity); the SDK is not on the class path, so this is a plain Activity.
package com.applovin.impl;

import android.app.Activity;

public class jr extends Activity {
}
