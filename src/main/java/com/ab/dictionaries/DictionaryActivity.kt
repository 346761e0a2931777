/*
 * Hosts the dictionary screen: it reads the saved settings, asks for storage access, and shows a
 * loading animation until the word store is ready, then replaces it with a five-tab pager.
 * onCreate reaches getDB either directly or through the permission result. getDB asks RealmModel
 * whether words exist through DatabaseCheckCallback, and that callback, or the import callbacks it
 * starts, finishes by calling getSearch. getSearch builds the pager, opens the search tab, loads
 * an ad unless DictionariesApp.isPro is set, and configures the rating prompt. display pushes a
 * page into the content container, and both pager swipes and back-stack changes refresh the
 * toolbar title.
 */
package com.ab.dictionaries

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ab.dictionaries.fragments.BaseFragment
import com.ab.dictionaries.fragments.FavoritesFragment
import com.ab.dictionaries.fragments.HelpFragment
import com.ab.dictionaries.fragments.HistoryFragment
import com.ab.dictionaries.fragments.SearchFragment
import com.ab.dictionaries.fragments.SettingsFragment
import com.ab.dictionaries.utils.LocaleController
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.kobakei.ratethisapp.RateThisApp
import com.linecorp.apng.ApngDrawable
import kotlinx.android.synthetic.main.activity_dictionary.*

class DictionaryActivity : AppCompatActivity() {

    // Serves as both the adapter's page count and the pager's off-screen limit, so all five pages
    // stay built. getCount returns this value whatever the list holds, so setupViewPager must add
    // exactly this many fragments.
    internal val PAGE_COUNT = 5

    companion object {
        lateinit var mPrefs: SharedPreferences

        /**
         * Request code that onRequestPermissionsResult matches against.
         */
        private var PERMISSIONS_REQUEST_READ_WRITE = 400
    }

    private var configController: LocaleController? = null

    internal lateinit var tabLayout: TabLayout
    internal var realmModel: RealmModel? = null

    // Becomes true once getSearch has shown the tabs.
    internal var isDb = false

    internal var adView: AdView? = null
    internal lateinit var apngDrawable: ApngDrawable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Utils reads the stored settings through mPrefs, the theme among them.
        mPrefs = getSharedPreferences("dictionary_prefs", Context.MODE_PRIVATE)
        // The dark theme must be set before super.onCreate and setContentView so that the inflated
        // views take its colours.
        if (Utils.getInt("theme") == 1) {
            setTheme(R.style.AppThemeDark)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dictionary)

        RateThisApp.onCreate(this)
        RateThisApp.showRateDialogIfNeeded(this)
        setSupportActionBar(findViewById(R.id.toolbar))

        configController = LocaleController(this)
        realmModel = RealmModel.with(this)
        tabLayout = findViewById(R.id.bottomNavigation)
        adView = findViewById(R.id.base_advertising)
        viewPagerHome.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showTitle()
        })
        supportFragmentManager.addOnBackStackChangedListener { showTitle() }

        // The loading animation is decoded from the pb.png asset only after that asset is checked
        // to be APNG, and use closes the stream opened for the check.
        if (assets.open("pb.png").buffered().use { ApngDrawable.isApng(it) }) {
            apngDrawable = ApngDrawable.decode(assets, "pb.png")
        }
        // Clears the stored speech value on every launch.
        Utils.set("speech", "")

        // Permission is requested only when both read and write are ungranted; if either one is
        // granted, getDB runs at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_READ_WRITE)
            }
        } else {
            getDB()
        }
    }

    // A null fragment is ignored. Otherwise the fragment replaces whatever is in the content
    // container and joins the back stack, so Back returns to the previous view, and the back-stack
    // listener set in onCreate retitles the toolbar.
    fun display(fragment: Fragment?) {
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .addToBackStack(null)
                    .replace(R.id.content, fragment).commit()
        }
    }

    // The toolbar shows the title of the word view while it is open, or else of the selected tab:
    // the pager gives only its selected page a visible hint.
    private fun showTitle() {
        val shown = supportFragmentManager.fragments.filter { it is BaseFragment && it.isAdded && it.userVisibleHint }
        val fragment = shown.firstOrNull { it.id == R.id.content } ?: shown.firstOrNull()
        if (fragment != null) title = (fragment as BaseFragment).getTitle()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSIONS_REQUEST_READ_WRITE) {
            // Only the first result, read access, decides whether getDB runs; a denial just shows
            // a toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getDB()
            } else {
                DictionariesApp.showToast(resources.getString(R.string.perm_error), false)
            }
        }
    }

    // Creates RealmModel again if it is missing, then asks whether any words are stored and lets
    // DatabaseCheckCallback handle the answer.
    private fun getDB() {
        if (realmModel == null) {
            realmModel = RealmModel.with(this)
        }
        realmModel!!.hasWords(DatabaseCheckCallback(this))
    }

    fun getSearch() {
        if (!DictionariesApp.isPro) {
            val adRequest = AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build()
            adView!!.loadAd(adRequest)
        } else {
            adView!!.visibility = View.GONE
        }
        // Keeps the soft keyboard shown for the search page.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        isDb = true
        progressView.visibility = View.GONE
        apngDrawable.stop()
        tabLayout.visibility = View.VISIBLE
        val viewPager = findViewById<ViewPager>(R.id.viewPagerHome)
        viewPager.offscreenPageLimit = PAGE_COUNT
        setupViewPager(viewPager)
        // Index 2 is SearchFragment, the third page added in setupViewPager, which matches the
        // search icon set below.
        viewPager.currentItem = 2
        // setupWithViewPager inside setupViewPager has already created the five tabs, so getTabAt
        // can find each of them here.
        tabLayout.getTabAt(0)!!.setIcon(R.drawable.help_btn)
        tabLayout.getTabAt(1)!!.setIcon(R.drawable.settings_btn)
        tabLayout.getTabAt(2)!!.setIcon(R.drawable.search_btn)
        tabLayout.getTabAt(3)!!.setIcon(R.drawable.fav_btn)
        tabLayout.getTabAt(4)!!.setIcon(R.drawable.history_btn)

        // A word view still open over the tabs keeps its own title.
        title = (supportFragmentManager.findFragmentById(R.id.content) as BaseFragment?)?.getTitle() ?: resources.getString(R.string.search)

        val config = RateThisApp.Config(3, 10)
        config.setTitle(R.string.rate_app)
        config.setUrl(resources.getString(R.string.link_rate))
        config.setMessage(R.string.rate_txt)
        config.setYesButtonText(R.string.rate)
        config.setNoButtonText(R.string.no_thx)
        config.setCancelButtonText(R.string.later)
        RateThisApp.init(config)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(HelpFragment())
        adapter.addFragment(SettingsFragment())
        adapter.addFragment(SearchFragment())
        adapter.addFragment(FavoritesFragment())
        adapter.addFragment(HistoryFragment())
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onResume() {
        // Uses the same theme check as onCreate, run before super.onResume.
        if (Utils.getInt("theme") == 1) {
            setTheme(R.style.AppThemeDark)
        }
        super.onResume()
        // Status bar colouring needs API 21 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }
        if (adView != null)
            adView!!.resume()
    }

    override fun onPause() {
        super.onPause()
        if (adView != null)
            adView!!.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null)
            adView!!.destroy()
    }

    // Keeps the pages in the order they were added, and getItem indexes that list directly, so any
    // position past the added count throws.
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return PAGE_COUNT
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }
    }
}
