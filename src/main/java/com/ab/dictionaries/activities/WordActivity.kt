/*
 * Shows one dictionary entry received as the parcelable extra "word", renders its definition as
 * HTML through formatStr, and makes every space-separated token clickable through getEachWord. A
 * tap on a token runs clickableSpan, which strips punctuation and calls findWord; the RealmModel
 * callback then fills the sliding wordView panel with the matching entry. A TextToSpeech engine is
 * created in onCreate, released in onPause and rebuilt in onResume, and onInit and
 * convertTextToSpeech pick its locale by comparing the entry id with DictionariesApp.langs[2].
 * Favourite and history flags are written through realmModel, and banner and interstitial ads load
 * only when DictionariesApp.isPro is false.
 */
package com.ab.dictionaries.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import com.ab.dictionaries.DictionariesApp
import com.ab.dictionaries.R
import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.objects.WordParcItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.L
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils
import com.ab.dictionaries.views.SimpleViewAnimator
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.like.LikeButton
import com.like.OnLikeListener

import java.util.Locale

class WordActivity : AppCompatActivity(), TextToSpeech.OnInitListener{
    /**
     * Assigned in onCreate before any listener or lookup can use it; because it is lateinit,
     * reading it earlier throws.
     */
    internal lateinit var realmModel: RealmModel
    /**
     * Read from the intent extras, then dereferenced with !! throughout, so an intent without a
     * "word" extra fails in onCreate when the title is set.
     */
    private var item: WordParcItem? = null
    private var word: AppCompatTextView? = null
    private var description: AppCompatTextView? = null

    /**
     * These four are copies of DictionariesApp.langs[0..3], taken once in onCreate; the other
     * methods read DictionariesApp.langs directly.
     */
    internal lateinit var langStart:String
    internal lateinit var langEnd:String

    internal lateinit var countStart:String
    internal lateinit var countEnd:String
    internal var adView: AdView? = null
    internal var wordItem: WordItem? = null
    internal var text: String? = null
    /**
     * Set to null in onPause and rebuilt in onResume, so it is non-null only while the activity is
     * in the foreground; this activity receives its onInit callback.
     */
    internal var tts: TextToSpeech? = null
    private var likeButton: LikeButton? = null
    internal lateinit var mActionBarToolbar: Toolbar
    internal var mInterstitialAd: InterstitialAd? = null

    /**
     * The lookup panel and the views found inside it, searched within wordView's own subtree even
     * though the main screen is searched with the same ids word and star_button.
     */
    private var wordView: SimpleViewAnimator? = null
    private var wordFind: AppCompatTextView? = null
    private var descriptionFind: AppCompatTextView? = null
    private var likeBtnInto: LikeButton? = null
    internal lateinit var closeBtn: AppCompatImageButton
    internal lateinit var playBtn: AppCompatImageButton
    internal lateinit var shareBtn: AppCompatImageButton

    private val isWord = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // layout picks it up.
        if (Utils.getInt("theme") == 1)
            setTheme(R.style.AppThemeDark)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word)

        mActionBarToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mActionBarToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        val extras = intent.extras
        if (extras != null) {
            item = extras.getParcelable("word")
        }

        this.adView = findViewById(R.id.base_advertising)
        langStart = DictionariesApp.langs[0]
        langEnd = DictionariesApp.langs[1]
        countStart = DictionariesApp.langs[2]
        countEnd = DictionariesApp.langs[3]

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.setAdUnitId(getResources().getString(R.string.big_ad_unit_id))
        // The stored "admob" counter goes up on every open, including pro users, but an
        // interstitial is requested only at 3 or more for non-pro users, and the counter is then
        // reset. From a stored 0, the first two opens leave it at 1 and 2, and the third reaches
        // 3, loads an ad and stores 0 again.
        Utils.setInt("admob",Utils.getInt("admob")+1)
        if (mInterstitialAd != null && !DictionariesApp.isPro){
            if (Utils.getInt("admob") >=3){
                val request = AdRequest.Builder().addTestDevice("A1442EC55FD56C213301E93B59229FB1").build()
                mInterstitialAd!!.loadAd(request)
                Utils.setInt("admob",0)
            }
        }
        mInterstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // The ad is shown as soon as it loads.
                mInterstitialAd!!.show()
            }
        })

        // The slide animations are given to wordView here; afterwards only its visibility is
        // switched, by the close button and by findWord.
        wordView = findViewById(R.id.map_filter_view)
        wordView!!.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_up))
        wordView!!.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_down))
        wordFind = wordView!!.findViewById(R.id.word)
        descriptionFind = wordView!!.findViewById(R.id.desc)
        likeBtnInto = wordView!!.findViewById(R.id.star_button)
        closeBtn = wordView!!.findViewById(R.id.close)
        playBtn = wordView!!.findViewById(R.id.play)
        shareBtn = wordView!!.findViewById(R.id.share)

        tts = TextToSpeech(this, this)
        word = findViewById(R.id.word)
        description = findViewById(R.id.descBig)
        likeButton = findViewById(R.id.star_button)

        realmModel = RealmModel.with(this)
        word!!.text = item!!.accent_word
        // isFav is kept as a string, and only "1" counts as liked; any other value shows the
        // button unliked.
        likeButton!!.isLiked = item!!.isFav == "1"

        // Android N and later take the flags overload of fromHtml, and older versions take the
        // single-argument one. The SPANNABLE buffer type is required because getEachWord casts the
        // view's text to Spannable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            description!!.setText(Html.fromHtml(formatStr(item!!.id, item!!.definition!!), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        } else {
            description!!.setText(Html.fromHtml(formatStr(item!!.id, item!!.definition!!)), TextView.BufferType.SPANNABLE)
        }
        // Spans are attached only after the text is set, and LinkMovementMethod is what delivers
        // taps to the ClickableSpans; without it, onClick never runs.
        getEachWord(description!!)
        description!!.movementMethod = LinkMovementMethod.getInstance()
        // Settings 0, 1 and 2 map to the 14, 18 and 24 dimensions; any other value keeps the size
        // from the layout. findWord repeats the same mapping for the panel.
        if (Utils.getInt("text_size") == 0) {
            description!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_14))
        } else if (Utils.getInt("text_size") == 1) {
            description!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_18))
        } else if (Utils.getInt("text_size") == 2) {
            description!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_24))
        }

        likeButton!!.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                realmModel.favWord(item!!.id, "1")
            }

            override fun unLiked(likeButton: LikeButton) {
                realmModel.favWord(item!!.id, "0")
            }
        })
        // Every time the screen opens, the shown entry is flagged in history.
        realmModel.historyWord(item!!.id, "1")

        closeBtn.setOnClickListener { wordView!!.visibility = View.GONE }

        // Pro users never get a banner request; the view is hidden instead.
        if (!DictionariesApp.isPro) {
            val request = AdRequest.Builder().addTestDevice("A1442EC55FD56C213301E93B59229FB1").build()
            adView!!.loadAd(request)
        } else {
            adView!!.visibility = View.GONE
        }

    }

    /**
     * The status argument is not checked. Entries whose id is below langs[2] use langs[0] as the
     * locale, and the rest use langs[1], except that "bg" leaves the engine's language unchanged.
     * With langs[2] = "5000", id 120 selects langs[0] and id 7000 selects langs[1]. Because
     * onResume builds a new engine, this runs again after every resume.
     */
    override fun onInit(status: Int) {

        if (item!!.id < DictionariesApp.langs[2].toInt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Locale.forLanguageTag exists from Lollipop on; older versions build the Locale
                // from the plain language string.
                tts!!.setLanguage(Locale.forLanguageTag(DictionariesApp.langs[0]))
            } else {
                tts!!.setLanguage(Locale(DictionariesApp.langs[0]))
            }
        } else {
            if (DictionariesApp.langs[1] !="bg") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts!!.setLanguage(Locale.forLanguageTag(DictionariesApp.langs[1]))
                } else {
                    tts!!.setLanguage(Locale(DictionariesApp.langs[1]))
                }
            }
        }

    }

    /**
     * The locale choice from onInit is applied again before each utterance, so the voice matches
     * this entry even when the other overload last set the other language. QUEUE_FLUSH drops
     * anything still queued, so repeated taps restart the word rather than queueing it.
     */
    private fun convertTextToSpeech(wordItem: WordParcItem) {
        if (wordItem.id < DictionariesApp.langs[2].toInt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts!!.setLanguage(Locale.forLanguageTag(DictionariesApp.langs[0]))
            } else {
                tts!!.setLanguage(Locale(DictionariesApp.langs[0]))
            }
        } else {
            if (DictionariesApp.langs[1] !="bg") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts!!.setLanguage(Locale.forLanguageTag(DictionariesApp.langs[1]))
                } else {
                    tts!!.setLanguage(Locale(DictionariesApp.langs[1]))
                }
            }
        }
        // From Lollipop on, speak takes a Bundle and an utterance id, both passed as null; older
        // versions use the HashMap overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null)
        }

    }

    /**
     * Same locale rule and speech call as the WordParcItem overload, used by the panel's play
     * button for entries returned by findWord.
     */
    private fun convertTextToSpeech(wordItem: WordItem) {

        if (wordItem.id < DictionariesApp.langs[2].toInt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts!!.setLanguage(Locale.forLanguageTag(DictionariesApp.langs[0]))
            } else {
                tts!!.setLanguage(Locale(DictionariesApp.langs[0]))
            }
        } else {
            if (DictionariesApp.langs[1] !="bg") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts!!.setLanguage(Locale.forLanguageTag(DictionariesApp.langs[1]))
                } else {
                    tts!!.setLanguage(Locale(DictionariesApp.langs[1]))
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null)
        }

    }

    // Looks up the tapped word without surrounding punctuation
    private val clickableSpan: ClickableSpan
        get() =
            object : ClickableSpan() {
                // LinkMovementMethod selects the span's range when a touch lands on it, so the
                // selection bounds cover exactly the tapped token. The replacements then strip
                // spaces and the punctuation listed below; for example "(house)," becomes "house"
                // before the lookup.
                override fun onClick(widget: View) {
                    val tv = widget as AppCompatTextView
                    var theWord = tv.text.subSequence(tv.selectionStart, tv.selectionEnd).toString()
                    L.log("tapped on:", theWord)
                    if (theWord.contains(" ")) theWord = theWord.replace(" ", "")
                    if (theWord.contains(";")) theWord = theWord.replace(";", "")
                    if (theWord.contains(",")) theWord = theWord.replace(",", "")
                    if (theWord.contains(")")) theWord = theWord.replace(")", "")
                    if (theWord.contains(".")) theWord = theWord.replace(".", "")
                    if (theWord.contains("(")) theWord = theWord.replace("(", "")
                    if (theWord.contains("=")) theWord = theWord.replace("=", "")
                    if (theWord.contains("[")) theWord = theWord.replace("[", "")
                    if (theWord.contains("]")) theWord = theWord.replace("]", "")
                    findWord(theWord)

                }

                // super is not called, so neither the underline nor the link colour is applied,
                // and the definition keeps its normal text appearance.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }

    /**
     * Both helpers have no instance state, so they can be called without an activity.
     */
    companion object {

        // Turns a raw definition into HTML with line breaks before numbered sections
        fun formatStr(id:Int, def: String): String {
            // Only for entries below the langs[2] threshold with langs[0] "en" and langs[1] "da",
            // everything after the first "***" is discarded. The split drops trailing empty
            // pieces, and parts[0] is the text before the marker, which is empty when the
            // definition starts with "***".
            var fString = def
            if (id < DictionariesApp.langs[2].toInt() && DictionariesApp.langs[0] == "en" && DictionariesApp.langs[1] == "da") {
                if (def.contains("***")) {
                    val parts = Regex("\\*\\*\\*").split(def, 0).dropLastWhile { i -> i.isEmpty()}.toTypedArray()
                    fString = parts[0]
                }
            }
            // Any "***" still present becomes a line break followed by a dash.
            if (fString.contains("***")) fString = fString.replace("***", "<br/>-")
            if (fString.contains("( ")) fString = fString.replace("( ", "(")
            if (fString.contains("[ ")) fString = fString.replace("[ ", "[")
            // Roman numerals are matched only with a leading space and a trailing dot; none of
            // these patterns is contained in another, so the order of replacement does not matter.
            if (fString.contains(" I.")) fString = fString.replace(" I.", "<br/><b>I.</b>")
            if (fString.contains(" II.")) fString = fString.replace(" II.", "<br/><b>II.</b>")
            if (fString.contains(" III.")) fString = fString.replace(" III.", "<br/><b>III.</b>")
            if (fString.contains(" IV.")) fString = fString.replace(" IV.", "<br/><b>IV.</b>")
            if (fString.contains(" V.")) fString = fString.replace(" V.", "<br/><b>V.</b>")
            if (fString.contains(" VI.")) fString = fString.replace(" VI.", "<br/><b>VI.</b>")
            if (fString.contains(" VII.")) fString = fString.replace(" VII.", "<br/><b>VII.</b>")
            if (fString.contains(" VIII.")) fString = fString.replace(" VIII.", "<br/><b>VIII.</b>")
            if (fString.contains(" IX.")) fString = fString.replace(" IX.", "<br/><b>IX.</b>")

            // Arabic markers need no leading space. Each replace runs once over the whole string,
            // so a marker is wrapped only once; "a 1.cat 2)dog" becomes "a <br/><b>1.</b>cat
            // <br/><b>2)</b>dog".
            if (fString.contains("1.")) fString = fString.replace("1.", "<br/><b>1.</b>")
            if (fString.contains("2.")) fString = fString.replace("2.", "<br/><b>2.</b>")
            if (fString.contains("3.")) fString = fString.replace("3.", "<br/><b>3.</b>")
            if (fString.contains("4.")) fString = fString.replace("4.", "<br/><b>4.</b>")
            if (fString.contains("5.")) fString = fString.replace("5.", "<br/><b>5.</b>")
            if (fString.contains("6.")) fString = fString.replace("6.", "<br/><b>6.</b>")
            if (fString.contains("7.")) fString = fString.replace("7.", "<br/><b>7.</b>")
            if (fString.contains("8.")) fString = fString.replace("8.", "<br/><b>8.</b>")
            if (fString.contains("9.")) fString = fString.replace("9.", "<br/><b>9.</b>")
            if (fString.contains("1)")) fString = fString.replace("1)", "<br/><b>1)</b>")
            if (fString.contains("2)")) fString = fString.replace("2)", "<br/><b>2)</b>")
            if (fString.contains("3)")) fString = fString.replace("3)", "<br/><b>3)</b>")
            if (fString.contains("4)")) fString = fString.replace("4)", "<br/><b>4)</b>")
            if (fString.contains("5)")) fString = fString.replace("5)", "<br/><b>5)</b>")
            if (fString.contains("6)")) fString = fString.replace("6)", "<br/><b>6)</b>")
            if (fString.contains("7)")) fString = fString.replace("7)", "<br/><b>7)</b>")
            if (fString.contains("8)")) fString = fString.replace("8)", "<br/><b>8)</b>")
            if (fString.contains("9)")) fString = fString.replace("9)", "<br/><b>9)</b>")

            return fString
        }

        /**
         * Collects every position of c in ascending order by resuming each search one past the
         * last hit; it returns an empty array when c does not occur. For "ab cd e" and ' ', the
         * result is [2, 5].
         */
        fun getIndices(s: String, c: Char): Array<Int> {
            val indices = ArrayList<Int>()
            var pos = s.indexOf(c)
            while (pos != -1) {
                indices.add(pos)
                pos = s.indexOf(c, pos + 1)
            }
            return indices.toTypedArray()
        }
    }

    // Makes every space-separated word of the text clickable
    fun getEachWord(txt: AppCompatTextView) {
        // The cast works only because the text was set with BufferType.SPANNABLE; spans added here
        // change the text the view displays.
        val txtSpan:Spannable = txt.text as Spannable

        val text = txt.text.toString()
        // The loop is a manual trim: it first advances first past leading characters at or below '
        // ', then moves last back past trailing ones. For "  ab cd ", first ends at 2 and last at
        // 6.
        var last = text.length-1
        var first = 0
        var firstLetter = false
        while (first <= last) {
            val isBlank = text[if (firstLetter) last else first] <= ' '
            if (!firstLetter) {
                if (isBlank) {
                    first++
                } else {
                    firstLetter = true
                }
            } else {
                if (!isBlank) {
                    break
                } else {
                    last--
                }
            }
        }
        // These indices count from the trimmed text; adding first maps them onto txtSpan.
        val trimmed = text.substring(first, last+1)
        // Tokens are split only at ' ', so a line break that fromHtml produced between two words
        // stays inside one span.
        val spaceIndices = getIndices(trimmed, ' ')
        var preSpace = first


        // The loop runs size+1 times, once for each space plus a final span to the end of the
        // text. For "  ab cd", first is 2 and the indices are [2]. The first span covers 2 to 4
        // ("ab"), preSpace moves to 5, and the last span covers 5 to 7 ("cd").
        for (ix in 0..spaceIndices.size) {
            val start = preSpace
            val end = if (ix < spaceIndices.size) spaceIndices[ix] + first else txtSpan.length
            // Each read of clickableSpan builds a new object, which matters because setting the
            // same span object again would move it rather than add a second one.
            txtSpan.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            preSpace = end+1
        }

        // This colour fills the selection that LinkMovementMethod draws over a tapped token.
        txt.setHighlightColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null))
    }

    /**
     * A null result leaves the panel as it was, so a tap on an unknown word does nothing visible.
     * On a hit, the panel gets the same formatting and text size as the main definition, but
     * getEachWord is not applied, so words in the panel cannot be tapped. The share, play and like
     * listeners are replaced on every lookup so that they act on the latest entry, and the entry
     * is flagged in history.
     */
    private fun findWord(word:String) {
        realmModel.findWord(word,object :Callback<WordItem?>{
            override fun onResult(item: WordItem?) {
                if (item != null) {
                    wordFind!!.text = item.accent_word
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        descriptionFind!!.setText(Html.fromHtml(formatStr(item.id, item.definition!!), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                    } else {
                        descriptionFind!!.setText(Html.fromHtml(formatStr(item.id, item.definition!!)), TextView.BufferType.SPANNABLE)
                    }
                    if (Utils.getInt("text_size") == 0) {
                        descriptionFind!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_14))
                    } else if (Utils.getInt("text_size") == 1) {
                        descriptionFind!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_18))
                    } else if (Utils.getInt("text_size") == 2) {
                        descriptionFind!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_24))
                    }
                    wordView!!.visibility = View.VISIBLE
                    // The first matching branch decides, in the same order as onCreateOptionsMenu.
                    // With langs ["en", "fr", "5000"], an entry with id 7000 matches nothing until
                    // the branch that hides the button, while id 120 falls through to the final
                    // else and shows it.
                    if (DictionariesApp.langs[0] == "ae" && item.id < DictionariesApp.langs[2].toInt()) {
                        playBtn.visibility = View.GONE
                    } else if (DictionariesApp.langs[0] == "bg" && item.id < DictionariesApp.langs[2].toInt()) {
                        playBtn.visibility = View.GONE
                    } else if (DictionariesApp.langs[0] == "sw" && item.id < DictionariesApp.langs[2].toInt()) {
                        playBtn.visibility = View.GONE
                    } else if (DictionariesApp.langs[1] == "el" && item.id >= DictionariesApp.langs[2].toInt()) {
                        playBtn.visibility = View.GONE
                    } else if (item.id >= DictionariesApp.langs[2].toInt() && DictionariesApp.langs[1] == "da") {
                        playBtn.visibility = View.VISIBLE
                    } else if (DictionariesApp.langs[1] == "ru" && item.id >= DictionariesApp.langs[2].toInt()) {
                        playBtn.visibility = View.VISIBLE
                    } else if (DictionariesApp.langs[0] == "no" && item.id < DictionariesApp.langs[2].toInt()) {
                        playBtn.visibility = View.VISIBLE
                    } else if (DictionariesApp.langs[1] == "no" && item.id >= DictionariesApp.langs[2].toInt()) {
                        playBtn.visibility = View.VISIBLE
                    } else if (item.id >= DictionariesApp.langs[2].toInt() && DictionariesApp.langs[0] != "ae" && DictionariesApp.langs[0] != "bg") {
                        playBtn.visibility = View.GONE
                    } else {
                        playBtn.visibility = View.VISIBLE
                    }
                    // The shared text uses the raw definition, not the HTML from formatStr, with
                    // CRLF after the word and after the definition.
                    shareBtn.setOnClickListener {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        val defFinal = item.accent_word + "\r\n" + item.definition + "\r\n"
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.accent_word)
                        sendIntent.putExtra(Intent.EXTRA_TEXT, defFinal)
                        startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.app_name)))
                    }
                    playBtn.setOnClickListener { convertTextToSpeech(item) }
                    likeBtnInto!!.isLiked = item.isFav == "1"
                    likeBtnInto!!.setOnLikeListener(object : OnLikeListener {
                        override fun liked(likeButton: LikeButton) {
                            realmModel.favWord(item.id, "1")
                        }

                        override fun unLiked(likeButton: LikeButton) {
                            realmModel.favWord(item.id, "0")
                        }
                    })
                    realmModel.historyWord(item.id, "1")
                }
            }
        })
    }




    /**
     * The speech engine is stopped and released whenever the activity leaves the foreground, and
     * made again in onResume.
     */
    public override fun onPause() {
        // Setting the field to null is what lets onResume notice that the engine was released and
        // build a new one.
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
            tts = null
        }
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    public override fun onDestroy() {
        // After a normal onPause the engine is already null, so this branch runs only if onDestroy
        // arrives while it still exists.
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A new engine starts asynchronous initialisation and calls onInit again, which reapplies
        // the locale for the current entry.
        if (tts == null) tts = TextToSpeech(this, this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }
        if (adView != null) {
            adView!!.resume()
        }

    }


    /**
     * Each early return fixes the play item's visibility for one language and id case. When none
     * matches, the final expression shows it for ids below langs[2], or when langs[0] is "ae" or
     * "bg". With langs ["en", "fr", "5000"] and id 7000, that expression is false, so the item is
     * hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.word_menu, menu)


        if (DictionariesApp.langs[0] == "ae" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
            return true
        }
        if (DictionariesApp.langs[0] == "bg" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
            return true
        }
        if (DictionariesApp.langs[0] == "sw" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
            return true
        }
        if (DictionariesApp.langs[1] == "el" && item!!.id >= DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
            return true
        }
        if (item!!.id >= DictionariesApp.langs[2].toInt() && DictionariesApp.langs[1] == "da") {
            menu.findItem(R.id.action_play).isVisible = true
            return true
        }
        if (DictionariesApp.langs[1] == "ru" && item!!.id >= DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = true
            return true
        }
        if (DictionariesApp.langs[0] == "no" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = true
            return true
        }
        if (DictionariesApp.langs[1] == "no" && item!!.id >= DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = true
            return true
        }
        menu.findItem(R.id.action_play).isVisible = item!!.id < DictionariesApp.langs[2].toInt() || DictionariesApp.langs[0] == "ae" || DictionariesApp.langs[0] == "bg"
        return true
    }

    /**
     * Only share reports the event as handled; play and home do their work and still fall through
     * to return false.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_play) {
            convertTextToSpeech(item!!)
        }
        if (menuItem.itemId == R.id.action_share) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            val defFinal = item!!.accent_word + "\r\n" + item!!.definition + "\r\n"
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, item!!.accent_word)
            sendIntent.putExtra(Intent.EXTRA_TEXT, defFinal)
            startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.app_name)))
            return true
        } else if (menuItem.itemId == android.R.id.home) {
            finish()
        }

        return false
    }


}
