/*
 * Shows a swipeable tutorial of five fixed pages in a ViewPager. WizardPagerAdapter inflates each
 * page on demand into the pager and removes it when the pager discards it, using the inflated view
 * itself as the page's key object.
 */
package com.ab.dictionaries.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R

class HelpFragment : BaseFragment(R.layout.fragment_help) {
    internal lateinit var activity: DictionaryActivity
    internal lateinit var pager: ViewPager

    override fun getTitle() = resources.getString(R.string.help)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)
        // Keeps the soft keyboard hidden while the tutorial is shown.
        getActivity()!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        activity = getActivity() as DictionaryActivity

        pager = container.findViewById(R.id.pager)
        pager.adapter = WizardPagerAdapter()
    }

    inner class WizardPagerAdapter : PagerAdapter() {
        /**
         * Page order and page count both come from this array, so adding a layout here adds a
         * page.
         */
        var layouts = intArrayOf(R.layout.tut1, R.layout.tut2, R.layout.tut3, R.layout.tut4, R.layout.tut5)
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(this@HelpFragment.context)
            // attachToRoot is false, so inflate returns the page root itself, which is then added
            // by hand and returned as the page key.
            val layout = inflater.inflate(layouts[position], container, false) as ViewGroup
            container.addView(layout)
            return layout
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Receives the object returned by instantiateItem, which is the inflated view, so this
            // cast holds.
            container.removeView(any as View)
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // An identity check is enough because each page's key object is its own view.
            return view === any
        }
    }

    companion object {

        fun newInstance() = HelpFragment()
    }
}
