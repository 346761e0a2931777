package com.ab.dictionaries.utils;

/**
 * The one-method callback through which RealmModel answers.
 */
public interface Callback<T> {
    void onResult(T result);
}
