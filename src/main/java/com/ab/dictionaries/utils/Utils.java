package com.ab.dictionaries.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.ab.dictionaries.DictionariesApp;
import com.ab.dictionaries.DictionaryActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
    /**
     * Evaluated once when the class loads. The trailing slash lets file names be appended
     * directly.
     */
    public static String databasePath = DictionariesApp.Companion.getCacheDirMy() + "/";

    /**
    * Set SharedPreferences value
    * @param key String
    * @param value String
    */
    public static void set(String key, String value) {
        // Silently does nothing until DictionaryActivity.mPrefs has been set.
        if (DictionaryActivity.mPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = DictionaryActivity.mPrefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Set SharedPreferences value
     * @param key String
     * @param value Integer
     */
    public static void setInt(String key, int value) {
        if (DictionaryActivity.mPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = DictionaryActivity.mPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Get value of SharedPreferences from the key
     * @param key String
     * @return value String, or empty if null
     */
    public static String get(String key) {
        if (DictionaryActivity.mPrefs == null || DictionaryActivity.mPrefs.getString(key, "") == null) {
            return "";
        }
        return DictionaryActivity.mPrefs.getString(key, "");
    }

    /**
     * Get value of SharedPreferences from the key
     * @param key String
     * @return value Integer, or 0 if null
     */
    public static int getInt(String key) {
        if (DictionaryActivity.mPrefs != null) {
            // A missing key or unset prefs both return 0, which is the same as the first option
            // for TEXT_SIZE and LANG.
            return DictionaryActivity.mPrefs.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Convert dimensions from dp to px
     * @param context Context
     * @param dp float
     * @return px int
     */
    public static int dpToPx(Context context, float dp) {
        // Example: 16dp at density 2.75 gives 44px, rounded to the nearest pixel.
        return Math.round(dp * (context.getResources().getDisplayMetrics().density));
    }

    /**
     * Copy database to cache folder
     * @param context Context
     */
    public static void copydatabase(Context context) throws IOException {

        // Copies the zip asset into the cache folder, overwriting any earlier copy. If the folder
        // is missing and mkdir fails, nothing is written. mkdir creates only the last folder
        // level.
        InputStream myInput = context.getAssets().open(Constants.DATABASE_NAME_ORIGINAL, AssetManager.ACCESS_STREAMING);

        String outFileName = Utils.databasePath + Constants.DATABASE_NAME_ORIGINAL;

        OutputStream myOutput = null;
	    File dir = new File(databasePath);
	    if(dir.exists()){
		    myOutput = new FileOutputStream(outFileName);
		    byte[] buffer = new byte[1024];
		    int length;
		    // read returns -1 at end of stream, which ends the loop.
		    while ((length = myInput.read(buffer)) > 0) {
			    myOutput.write(buffer, 0, length);
		    }
		    myOutput.flush();
		    myOutput.close();
		    myInput.close();
	    }else if(dir.mkdir()){
		    myOutput = new FileOutputStream(outFileName);
		    byte[] buffer = new byte[1024];
		    int length;
		    while ((length = myInput.read(buffer)) > 0) {
			    myOutput.write(buffer, 0, length);
		    }
		    myOutput.flush();
		    myOutput.close();
		    myInput.close();
	    }

    }

	/**
	 * Extract the archive's entries from the cache folder into the csv database file
	 * @return boolean
	 */
	public static boolean unpackZip() throws IOException {

		// Always returns true. Failures reach the caller as IOException.
		FileInputStream is = new FileInputStream(Utils.databasePath+Constants.DATABASE_NAME_ORIGINAL);
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		ZipEntry ze;
		int count;
		byte[] buffer = new byte[1024];
		while ((ze = zis.getNextEntry()) != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Each entry reopens the csv path from the start, so the file ends up holding the
			// last entry's bytes.
			FileOutputStream fout = new FileOutputStream(Utils.databasePath+Constants.DATABASE_NAME);

			// Each chunk passes through baos and is written unchanged, so the output matches
			// the entry byte for byte.
			while ((count = zis.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
				byte[] bytes = baos.toByteArray();
				fout.write(bytes);
				baos.reset();
			}

			fout.close();
			zis.closeEntry();
		}

		zis.close();

		return true;
	}

	/**
	 * Check if database exists in cache folder
	 * @return boolean
	 */
	public static boolean checkDbExist(Context context){
    	// Checks only that the csv exists, not that it is complete. The context argument is not
    	// used.
    	File db = new File(Utils.databasePath+Constants.DATABASE_NAME);
    	return db.exists();
	}
}
