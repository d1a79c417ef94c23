/*
 * Reads and writes booleans in the private unityext_pref preferences. Writes are batched:
 * SetUpdateMode opens an editor, setBooleanPref stages values in it, and UpdateFinish commits them
 * synchronously and drops the editor.
 */
package com.norvilix.unityext.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
	static final String PREF_NAME = "unityext_pref";
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	public SharedPref(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBooleanPref(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	// Changes are kept in the editor opened here until UpdateFinish commits them.
	public void SetUpdateMode() {
		editor = pref.edit();
	}

	public void setBooleanPref(String key, boolean value) {
		// Valid only between SetUpdateMode and UpdateFinish; outside that span the editor is null.
		editor.putBoolean(key, value);
	}

	public void UpdateFinish() {
		editor.commit();
		editor = null;
	}
}
