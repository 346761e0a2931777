/*
 * Carries the same eight fields as the stored word record in a Parcel, so an entry can travel
 * between Android components. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, since a Parcel holds no field names. The CREATOR companion rebuilds instances
 * from a Parcel.
 */
package com.ab.dictionaries.objects

import android.os.Parcel
import android.os.Parcelable

class WordParcItem : Parcelable
{
    var id: Int = 0
    var word: String? = null
    var accent_word: String? = null
    var definition: String? = null
    var isFav: String? = null
    var fav_time: String? = null
    var isHistory: String? = null
    var history_time: String? = null

    override fun describeContents(): Int
    {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        // The id goes first, then seven strings in a fixed order that the Parcel constructor reads
        // back.
        dest.writeInt(this.id)
        dest.writeString(this.word)
        dest.writeString(this.accent_word)
        dest.writeString(this.definition)
        dest.writeString(this.isFav)
        dest.writeString(this.fav_time)
        dest.writeString(this.isHistory)
        dest.writeString(this.history_time)
    }

    constructor()
    {
    }

    // Reading in a different order than writeToParcel would silently put values in the wrong
    // fields.
    protected constructor(`in`: Parcel)
    {
        this.id = `in`.readInt()
        this.word = `in`.readString()
        this.accent_word = `in`.readString()
        this.definition = `in`.readString()
        this.isFav = `in`.readString()
        this.fav_time = `in`.readString()
        this.isHistory = `in`.readString()
        this.history_time = `in`.readString()
    }

    // Android looks for a static field named CREATOR when unparcelling, which this named companion
    // provides.
    companion object CREATOR : Parcelable.Creator<WordParcItem>
    {
        override fun createFromParcel(parcel: Parcel): WordParcItem
        {
            return WordParcItem(parcel)
        }

        /**
         * Array slots start null and are filled as items are read.
         */
        override fun newArray(size: Int): Array<WordParcItem?>
        {
            return arrayOfNulls(size)
        }
    }
}
