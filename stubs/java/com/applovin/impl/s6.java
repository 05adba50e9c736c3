// Stands in for com.applovin.impl.s6, an obfuscated base activity of the AppLovin SDK (the base of the
// bundled MaxCreativeDebuggerDisplayedAdActivity); the SDK is not on the class path, so this is a plain Activity.
package com.applovin.impl;

import android.app.Activity;

public class s6 extends Activity {
}
