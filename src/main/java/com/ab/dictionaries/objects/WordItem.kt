/*
 * Defines the database-stored record for one dictionary entry, holding its word, accented form,
 * definition, and favourite and history markers with their times. The explicit getters and setters
 * read and write the same public fields that @JvmField exposes, so callers can use either style.
 * Favourite and history markers and their times are kept as nullable strings, not booleans or
 * numbers.
 */
package com.ab.dictionaries.objects

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class WordItem : RealmObject() {

    /**
     * Each stored row must carry a distinct id; every new instance starts at 0 until one is
     * assigned.
     */
    @PrimaryKey
    @JvmField var id: Int = 0
    @JvmField var word: String? = null
    @JvmField var accent_word: String? = null
    @JvmField var definition: String? = null
    @JvmField var isFav: String? = null
    @JvmField var fav_time: String? = null
    @JvmField var isHistory: String? = null
    @JvmField var history_time: String? = null

    fun getId(): Int {
        return id
    }

    fun setId(id: Int) {
        this.id = id
    }

    fun getWord(): String? {
        return word
    }

    fun setWord(word: String?) {
        this.word = word
    }

    fun getAccent_word(): String? {
        return accent_word
    }

    fun setAccent_word(accent_word: String?) {
        this.accent_word = accent_word
    }

    fun getDefinition(): String? {
        return definition
    }

    fun setDefinition(definition: String?) {
        this.definition = definition
    }

    /**
     * Returns the string marker itself, so callers must compare its text rather than test it as a
     * boolean.
     */
    fun isFav(): String? {
        return isFav
    }

    fun setFav(fav: String?) {
        this.isFav = fav
    }

    fun getFav_time(): String? {
        return fav_time
    }

    fun setFav_time(fav_time: String?) {
        this.fav_time = fav_time
    }

    fun isHistory(): String? {
        return isHistory
    }

    /**
     * Writes the isHistory field, despite the setter's shorter name.
     */
    fun setHistory(history: String?) {
        this.isHistory = history
    }

    fun getHistory_time(): String? {
        return history_time
    }

    fun setHistory_time(history_time: String?) {
        this.history_time = history_time
    }
}
