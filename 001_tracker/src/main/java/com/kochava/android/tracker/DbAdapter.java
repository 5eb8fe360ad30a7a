package com.kochava.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The tracker's key-value store: one private preferences file of the app, with values tagged by
 * type through Utils.put and Utils.get.
 */
final class DbAdapter {

	private final SharedPreferences sharedPreferences;

	DbAdapter(@NonNull Context context) {
		// KvInitParamsTest writes to this same file name directly, so a rename must be made there
		// too.
		sharedPreferences = context.getSharedPreferences("tracker_db", Context.MODE_PRIVATE);
	}

	/**
	 * An entry written without a type tag reads back as null.
	 */
	@Nullable
	Object get(@NonNull String key) {
		return Utils.get(sharedPreferences, key);
	}

	/**
	 * False for a type Utils.put does not tag, such as a Long; nothing is stored then.
	 */
	boolean put(@NonNull String key, @NonNull Object value) {
		return Utils.put(sharedPreferences, key, value);
	}
}
