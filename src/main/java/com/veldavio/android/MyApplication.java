/*
 * Declares the app's Application class, which adds nothing to CoreApplication.
 */
package com.veldavio.android;

import com.zenmerio.android.CoreApplication;

public class MyApplication extends CoreApplication {
}
