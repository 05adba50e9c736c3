// Stands in for com.applovin.impl.u4, an obfuscated base activity of the AppLovin SDK (the base of the
// bundled MaxCreativeDebuggerActivity); the SDK is not on the class path, so this is a plain Activity.
package com.applovin.impl;

import android.app.Activity;

public class u4 extends Activity {
}
