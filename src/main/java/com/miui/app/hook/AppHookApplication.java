/*
 * An Application subclass that installs AppHook right after the base context is attached, before
 * onCreate runs.
 */
package com.miui.app.hook;

import android.app.Application;
import android.content.Context;

public class AppHookApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
		AppHook.install(this);

	}
}
