package com.ab.dictionaries.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A tab or screen whose view is the given layout and which has an options menu.
 */
abstract class BaseFragment(layoutId: Int) : Fragment(layoutId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    abstract fun getTitle(): String
}
