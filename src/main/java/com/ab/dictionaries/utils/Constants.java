/*
 * Key names for values stored in SharedPreferences through Utils (theme, text size, language,
 * speech, filters, sort checks), plus the file names of the zipped and the extracted database in
 * the cache folder.
 */
package com.ab.dictionaries.utils;

public class Constants {

    public static final String DICTIONARY_PREFS = "dictionary_prefs";
    public static final String THEME = "theme";
    public static final String TEXT_SIZE = "text_size";
    public static final String LANG = "lang";
    public static final String SPEECH = "speech";
    public static final String FILTER = "filter";
    public static final String FAV_ALPH_CHECK = "fav_alph_check";
    public static final String HISTORY_ALPH_CHECK = "history_alph_check";
	public static final String DATABASE_NAME_ORIGINAL ="mydictionary.zip";
	public static final String DATABASE_NAME ="mydictionary.csv";
    public static final String ADMOB = "admob";
    public static final String WORD_ITEM = "word";
    public static final String APNG_DRAWABLE_NAME = "pb.png";
}
