package com.ab.dictionaries.fragments

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import com.ab.dictionaries.R
import com.ab.dictionaries.utils.Constants
import com.ab.dictionaries.utils.Utils

/**
 * Theme, text size, interface language and search language, each stored under its Constants key
 * as the index of the chosen button.
 */
class SettingsFragment : BaseFragment(R.layout.fragment_settings) {

    override fun getTitle(): String = resources.getString(R.string.settings)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        choice(view, R.id.theme_group, Constants.THEME, R.id.theme_light, R.id.theme_dark)
        choice(view, R.id.size_group, Constants.TEXT_SIZE, R.id.size_small, R.id.size_medium, R.id.size_large)
        choice(view, R.id.lang_group, Constants.LANG, R.id.lang_en, R.id.lang_de, R.id.lang_bg)
        choice(view, R.id.filter_group, Constants.FILTER, R.id.filter_both, R.id.filter_de, R.id.filter_bg)
    }

    private fun choice(view: View, groupId: Int, key: String, vararg buttons: Int) {
        val group = view.findViewById<RadioGroup>(groupId)
        group.check(buttons[Utils.getInt(key)])
        group.setOnCheckedChangeListener { _, checkedId ->
            val value = buttons.indexOf(checkedId)
            if (value != Utils.getInt(key)) {
                Utils.setInt(key, value)
                // The activity's onCreate applies the theme and, through LocaleController, the
                // language.
                if (key == Constants.THEME || key == Constants.LANG) requireActivity().recreate()
            }
        }
    }
}
