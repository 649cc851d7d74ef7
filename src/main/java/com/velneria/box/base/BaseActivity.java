/*
 * Gives every screen a context field pointing at itself, a private "magicBox" preferences file
 * that fragments and adapters also read, and a lookup for resource strings.
 */
package com.velneria.box.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's screens: the shared library's BaseActivity with the context and preferences they use.
 */
public abstract class BaseActivity extends com.telratix.android.common.BaseActivity {

	public Context context = this;

	/** The app's settings file, shared by every screen. */
	public SharedPreferences preferences() {
		return getSharedPreferences("magicBox", Context.MODE_PRIVATE);
	}

	public String getStringResource(int id) {
		return getString(id);
	}
}
