/*
 * Supplies this app's storage folder, a fixed non-pro flag and a language code string to the
 * shared dictionaries base class.
 */
package com.ab.german_bulgarian;

import android.content.Context;

import com.ab.dictionaries.DictionariesApp;

public class GermanBulgarianApp extends DictionariesApp {

	public String getDir(Context context) {
		// Appends the package name as a subfolder of the app's external files directory.
		return context.getExternalFilesDir(null).getAbsolutePath() + "/" + GermanBulgarianApp.class.getPackage().getName();
	}

	public boolean isPro(Context context) {
		return false;
	}

	public String getLangs(Context context) {
		return "de_bg_66812_92281";
	}
}
