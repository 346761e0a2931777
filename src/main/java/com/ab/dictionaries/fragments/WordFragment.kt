/*
 * Shows one dictionary entry and lets the user tap any word in its definition to look that word up
 * in a slide-up panel. onCreate reads a WordParcItem from the arguments. onViewCreated renders its
 * definition through formatStr and Html.fromHtml, gives each space-separated word its own
 * ClickableSpan through getEachWord, and records the entry in history. A tap strips punctuation
 * and calls findWord, whose RealmModel callback fills the panel views inside wordView and rebinds
 * the panel's share, play and like buttons to the found item. Speech uses a TextToSpeech engine
 * created in onViewCreated or onResume and shut down in onPause and onDestroy; entries with an id
 * below DictionariesApp.langs[2] use the langs[0] locale, and the others use langs[1].
 */
package com.ab.dictionaries.fragments

import android.content.Intent
import android.graphics.Color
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
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.ab.dictionaries.DictionariesApp
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R
import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.objects.WordParcItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.L
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils
import com.ab.dictionaries.views.SimpleViewAnimator
import com.like.LikeButton
import com.like.OnLikeListener

import java.util.Locale

/**
 * Implements TextToSpeech.OnInitListener so that the engine built with `this` reports back to
 * onInit once it has bound, which is when its language can be set.
 */
class WordFragment : BaseFragment(R.layout.fragment_word), TextToSpeech.OnInitListener {

    /**
     * The views without a "Find" suffix show the entry passed in arguments; the views ending in
     * Find, and likeBtnInto, live inside wordView and show the word most recently looked up by a
     * tap.
     */
    private var likeButton                    : LikeButton? = null
    private var word                          : AppCompatTextView? = null
    private var description                   : AppCompatTextView? = null
    /**
     * These four copy DictionariesApp.langs[0..3] in onViewCreated; the rest of the class reads
     * DictionariesApp.langs directly.
     */
    internal lateinit var langStart           : String
    internal lateinit var langEnd             : String
    internal lateinit var countStart          : String
    internal lateinit var countEnd            : String
    private var likeBtnInto                   : LikeButton? = null
    private var descriptionFind               : AppCompatTextView? = null
    private var wordFind                      : AppCompatTextView? = null
    /**
     * Panel that holds the looked-up word; close hides it and findWord makes it visible, with the
     * slide animations set in onViewCreated.
     */
    private var wordView                      : SimpleViewAnimator? = null
    internal lateinit var closeBtn            : AppCompatImageButton
    internal lateinit var shareBtn            : AppCompatImageButton
    internal lateinit var playBtn             : AppCompatImageButton
    internal lateinit var realmModel          : RealmModel
    internal lateinit var activity            : DictionaryActivity
    private var isWord                        = false
    /**
     * Nullable because onPause shuts the engine down and clears it, and onResume builds a new one
     * when it finds null.
     */
    internal var tts                          : TextToSpeech? = null
    internal var text                         : String? = null
    internal var wordItem: WordItem?          = null
    private var item: WordParcItem? = null

    /**
     * A getter, not a stored value, so each read builds a fresh span; getEachWord sets one span
     * per word, and reusing a single span object in setSpan would only move it to the last range.
     */
    private val clickableSpan: ClickableSpan
        get() = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The tapped range is read from the TextView selection, which LinkMovementMethod
                // sets to the touched span before it calls onClick; the cast assumes the span is
                // only attached to an AppCompatTextView.
                val tv = widget as AppCompatTextView
                var theWord = tv.text.subSequence(tv.selectionStart, tv.selectionEnd).toString()
                L.log("tapped on:", theWord)
                // Spans run from word start to just before the next space, and the last one runs
                // to the text end, so stray spaces and punctuation glued to the word are removed
                // here before the lookup.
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

            override fun updateDrawState(ds: TextPaint) {
                // Keeps linked words looking like plain black text instead of the default link
                // colour and underline.
                ds.color = Color.BLACK
                ds.isUnderlineText = false
            }
        }

    companion object {

        /**
         * The "word" key must match the one onCreate reads back with getParcelable.
         */
        fun newInstance(item: WordParcItem): WordFragment {
            val bundle = Bundle()
            bundle.putParcelable("word", item)
            val fragment = WordFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Turns a raw definition into HTML for Html.fromHtml. For entries below langs[2] in the
         * en→da pair, only the text before the first "***" is kept. Each remaining "***" becomes a
         * line break and a dash, and Roman and Arabic sense markers start a new line in bold.
         * Example: "x 1.foo 2)bar" becomes "x <br/><b>1.</b>foo <br/><b>2)</b>bar".
         */
        fun formatStr(i: Int, def: String): String {
            var str = def
            if (i < DictionariesApp.langs[2].toInt()) {
                if (DictionariesApp.langs[0] == "en") {
                    if (DictionariesApp.langs[1] == "da") {
                        if (def.contains("***")) {
                            // Example: "cat *** kat" splits into ["cat ", " kat"], and only "cat "
                            // is kept.
                            val strs = def.split("\\*\\*\\*".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                            str = strs[0]
                        }
                    }
                }
            }
            if (str.contains("***")) {
                str = str.replace("***", "<br/>-")
            }
            // Removes the space after an opening bracket, so "( n )" becomes "(n )".
            if (str.contains("( ")) {
                str = str.replace("( ", "(")
            }
            if (str.contains("[ ")) {
                str = str.replace("[ ", "[")
            }
            // The Roman patterns need a leading space, so " II." is never matched by the " I."
            // step; each numeral is replaced on its own pass.
            if (str.contains(" I.")) {
                str = str.replace(" I.", "<br/><b>I.</b>")
            }
            if (str.contains(" II.")) {
                str = str.replace(" II.", "<br/><b>II.</b>")
            }
            if (str.contains(" III.")) {
                str = str.replace(" III.", "<br/><b>III.</b>")
            }
            if (str.contains(" IV.")) {
                str = str.replace(" IV.", "<br/><b>IV.</b>")
            }
            if (str.contains(" V.")) {
                str = str.replace(" V.", "<br/><b>V.</b>")
            }
            if (str.contains(" VI.")) {
                str = str.replace(" VI.", "<br/><b>VI.</b>")
            }
            if (str.contains(" VII.")) {
                str = str.replace(" VII.", "<br/><b>VII.</b>")
            }
            if (str.contains(" VIII.")) {
                str = str.replace(" VIII.", "<br/><b>VIII.</b>")
            }
            if (str.contains(" IX.")) {
                str = str.replace(" IX.", "<br/><b>IX.</b>")
            }
            // Arabic markers are matched without a leading space, so every occurrence of a digit
            // followed by "." or ")" anywhere in the text gets a break and bold tags.
            if (str.contains("1.")) {
                str = str.replace("1.", "<br/><b>1.</b>")
            }
            if (str.contains("2.")) {
                str = str.replace("2.", "<br/><b>2.</b>")
            }
            if (str.contains("3.")) {
                str = str.replace("3.", "<br/><b>3.</b>")
            }
            if (str.contains("4.")) {
                str = str.replace("4.", "<br/><b>4.</b>")
            }
            if (str.contains("5.")) {
                str = str.replace("5.", "<br/><b>5.</b>")
            }
            if (str.contains("6.")) {
                str = str.replace("6.", "<br/><b>6.</b>")
            }
            if (str.contains("7.")) {
                str = str.replace("7.", "<br/><b>7.</b>")
            }
            if (str.contains("8.")) {
                str = str.replace("8.", "<br/><b>8.</b>")
            }
            if (str.contains("9.")) {
                str = str.replace("9.", "<br/><b>9.</b>")
            }
            if (str.contains("1)")) {
                str = str.replace("1)", "<br/><b>1)</b>")
            }
            if (str.contains("2)")) {
                str = str.replace("2)", "<br/><b>2)</b>")
            }
            if (str.contains("3)")) {
                str = str.replace("3)", "<br/><b>3)</b>")
            }
            if (str.contains("4)")) {
                str = str.replace("4)", "<br/><b>4)</b>")
            }
            if (str.contains("5)")) {
                str = str.replace("5)", "<br/><b>5)</b>")
            }
            if (str.contains("6)")) {
                str = str.replace("6)", "<br/><b>6)</b>")
            }
            if (str.contains("7)")) {
                str = str.replace("7)", "<br/><b>7)</b>")
            }
            if (str.contains("8)")) {
                str = str.replace("8)", "<br/><b>8)</b>")
            }
            if (str.contains("9)")) {
                str = str.replace("9)", "<br/><b>9)</b>")
            }
            return str
        }

        /**
         * Returns every position of c in s in ascending order. Example: "ab cd e" with ' ' gives
         * [2, 5], and a string without c gives an empty array.
         */
        fun getIndices(s: String, c: Char): Array<Int> {
            val indicesList = arrayListOf<Int>()
            var pos = s.indexOf(c, 0)
            while (pos != -1) {
                indicesList.add(pos)
                // Searching again from pos + 1 moves past the match just found, so the loop ends
                // when indexOf returns -1.
                pos = s.indexOf(c, pos + 1)
            }
            return indicesList.toTypedArray()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The item stays null when no arguments are present, and the many item!! reads later
        // assume newInstance was used.
        arguments?.let {
            item = it.getParcelable("word")
        }
    }

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)
        // getActivity() is cast to DictionaryActivity, so the fragment only works inside that
        // activity; the cast result is used for the action bar and for colour lookup in
        // getEachWord.
        activity = getActivity() as DictionaryActivity
        langStart = DictionariesApp.langs[0]
        langEnd = DictionariesApp.langs[1]
        countStart = DictionariesApp.langs[2]
        countEnd = DictionariesApp.langs[3]
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        wordView = container.findViewById(R.id.map_filter_view)
        // The panel's child views are looked up inside wordView so that they are separate from the
        // entry's own word, desc and star_button views, which share the same ids.
        wordView!!.inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up)
        wordView!!.outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_down)
        wordFind = wordView!!.findViewById(R.id.word)
        descriptionFind = wordView!!.findViewById(R.id.desc)
        likeBtnInto = wordView!!.findViewById(R.id.star_button)
        closeBtn = wordView!!.findViewById(R.id.close)
        playBtn = wordView!!.findViewById(R.id.play)
        shareBtn = wordView!!.findViewById(R.id.share)
        // Construction binds to the engine asynchronously; the language is chosen only later, in
        // onInit.
        tts = TextToSpeech(context, this)

        word = container.findViewById(R.id.word)
        description = container.findViewById(R.id.desc)
        likeButton = container.findViewById(R.id.star_button)
        realmModel = RealmModel.with(this)

        word!!.text = item!!.accent_word
        // Favourite state is stored as the string "1" or "0"; any other value shows as not liked.
        likeButton!!.setLiked(item!!.isFav == "1")
        val str = formatStr(item!!.id, item!!.definition!!)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // SPANNABLE is required because getEachWord casts the text to Spannable to attach the
            // per-word spans.
            description!!.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        } else {
            description!!.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE)
        }
        // Spans are attached after setText; LinkMovementMethod is what routes taps to them.
        getEachWord(description!!)
        description!!.movementMethod = LinkMovementMethod.getInstance()

        // The stored setting 0, 1 or 2 picks the 14, 18 or 24 dimension, applied as pixels; any
        // other value leaves the layout's size unchanged.
        if (Utils.getInt("text_size") == 0) {
            description!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_14))
        } else if (Utils.getInt("text_size") == 1) {
            description!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_18))
        } else if (Utils.getInt("text_size") == 2) {
            description!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_24))
        }

        // Writes the favourite flag for the shown entry on every toggle.
        likeButton!!.setOnLikeListener(object: OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                realmModel.favWord(item!!.id, "1")
            }

            override fun unLiked(likeButton: LikeButton) {
                realmModel.favWord(item!!.id, "0")
            }
        })
        // Marks the entry as viewed each time the view is created.
        realmModel.historyWord(item!!.id, "1")
        closeBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                wordView!!.visibility = View.GONE
            }
        })
    }

    override fun getTitle() = ""

    /**
     * Runs once the engine has bound. Entries below langs[2] speak in langs[0]. Others speak in
     * langs[1], except when langs[1] is "bg", where the engine keeps the language it already has.
     * The status argument is not checked.
     */
    override fun onInit(status: Int) {
        if (item!!.id < DictionariesApp.langs[2].toInt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // forLanguageTag parses a BCP 47 tag; the Locale constructor is the older call for
                // earlier platform levels.
                tts!!.language = Locale.forLanguageTag(DictionariesApp.langs[0])
            } else {
                tts!!.language = Locale(DictionariesApp.langs[0])
            }
        } else {
            if (DictionariesApp.langs[1] != "bg") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts!!.language = Locale.forLanguageTag(DictionariesApp.langs[1])
                } else {
                    tts!!.language = Locale(DictionariesApp.langs[1])
                }
            }
        }
    }

    /**
     * Picks the same language as onInit for the given entry, then speaks its accent_word.
     * QUEUE_FLUSH drops anything still queued, so repeated taps restart speech instead of piling
     * up.
     */
    private fun convertTextToSpeech(wordItem: WordParcItem) {
        if (wordItem.id < DictionariesApp.langs[2].toInt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts!!.language = Locale.forLanguageTag(DictionariesApp.langs[0])
            } else {
                tts!!.language = Locale(DictionariesApp.langs[0])
            }
        } else {
            if (DictionariesApp.langs[1] != "bg") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts!!.language = Locale.forLanguageTag(DictionariesApp.langs[1])
                } else {
                    tts!!.language = Locale(DictionariesApp.langs[1])
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The four-argument speak exists only from Lollipop on; the older three-argument form
            // is used below it.
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    /**
     * Same as the WordParcItem overload, but for items returned by the lookup in findWord.
     */
    private fun convertTextToSpeech(wordItem: WordItem) {
        if (wordItem.id < DictionariesApp.langs[2].toInt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts!!.language = Locale.forLanguageTag(DictionariesApp.langs[0])
            } else {
                tts!!.language = Locale(DictionariesApp.langs[0])
            }
        } else {
            if (DictionariesApp.langs[1] != "bg") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts!!.language = Locale.forLanguageTag(DictionariesApp.langs[1])
                } else {
                    tts!!.language = Locale(DictionariesApp.langs[1])
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            tts!!.speak(wordItem.accent_word, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    /**
     * Wraps each space-separated word of the view's text in its own clickable span. Leading and
     * trailing characters at or below ' ' are skipped before splitting. Example: "  ab cd " gives
     * pos 2 and trimmed "ab cd" with one space at 2, so the spans cover [2,4) "ab" and [5,8) "cd
     * ", and the last span runs to the full length.
     */
    fun getEachWord(txt: AppCompatTextView) {
        val spannable = txt.text as Spannable

        val text = txt.text.toString()
        var pos = 0
        var epos = text.length - 1
        var startFound = false
        // Two-phase scan: first pos moves right past leading whitespace, then epos moves left past
        // trailing whitespace. For text that is all whitespace, pos passes epos and trimmed is
        // empty.
        while (pos <= epos) {
            val c = text[if (!startFound) pos else epos]
            if (!startFound) {
                if (c > ' ') startFound = true else pos++
            } else {
                if (c > ' ') break else epos--
            }
        }
        val trimmed = text.substring(pos, epos + 1)
        val spaceIndices = getIndices(trimmed, ' ')
        // indices are relative to the trimmed text, so shift them past the leading whitespace
        var start = pos
        // The range includes spaceIndices.size, giving one more pass than there are spaces, for
        // the final word after the last space.
        for (i in 0..spaceIndices.size) {
            val end = if (i < spaceIndices.size) {
                spaceIndices[i] + pos
            } else {
                spannable.length
            }
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Skips the space itself, so the next span starts at the following character.
            start = end + 1
        }
        // Colour used while a tapped span is selected.
        txt.highlightColor = ContextCompat.getColor(activity, R.color.colorPrimary)
    }

    /**
     * Looks the tapped string up through RealmModel and shows the result in the slide-up panel; a
     * null result leaves the panel as it was.
     */
    private fun findWord(str: String) {
        realmModel.findWord(str, object : Callback<WordItem?> {
            override fun onResult(item: WordItem?) {
                item?.let {
                    wordFind!!.text = item.accent_word
                    // The found item goes through the same formatting and text-size steps as the
                    // main entry, but its spans are not made clickable.
                    val formatted = formatStr(item.id, item.definition!!)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        descriptionFind!!.setText(Html.fromHtml(formatted, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                    } else {
                        descriptionFind!!.setText(Html.fromHtml(formatted), TextView.BufferType.SPANNABLE)
                    }
                    if (Utils.getInt("text_size") == 0) {
                        descriptionFind!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_14))
                    } else if (Utils.getInt("text_size") == 1) {
                        descriptionFind!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_18))
                    } else if (Utils.getInt("text_size") == 2) {
                        descriptionFind!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_24))
                    }
                    wordView!!.visibility = View.VISIBLE
                    // The first matching branch wins. Example: langs[0] "en", langs[1] "el", id ≥
                    // langs[2] gives GONE. The final branch shows play for any id below langs[2],
                    // and for "ae" or "bg" sources with an id at or above it. This mirrors
                    // onCreateOptionsMenu.
                    when {
                        DictionariesApp.langs[0] == "ae" && item.id < DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.GONE
                        DictionariesApp.langs[0] == "bg" && item.id < DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.GONE
                        DictionariesApp.langs[0] == "sw" && item.id < DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.GONE
                        DictionariesApp.langs[1] == "el" && item.id >= DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.GONE
                        DictionariesApp.langs[1] == "da" && item.id >= DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.VISIBLE
                        DictionariesApp.langs[1] == "ru" && item.id >= DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.VISIBLE
                        DictionariesApp.langs[0] == "no" && item.id < DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.VISIBLE
                        DictionariesApp.langs[1] == "no" && item.id >= DictionariesApp.langs[2].toInt() -> playBtn.visibility = View.VISIBLE
                        item.id < DictionariesApp.langs[2].toInt() || DictionariesApp.langs[0] == "ae" || DictionariesApp.langs[0] == "bg" -> playBtn.visibility = View.VISIBLE
                        else -> playBtn.visibility = View.GONE
                    }
                    // Listeners are set again on each lookup so they capture the current item; the
                    // shared body holds the raw definition, not the HTML-formatted one.
                    shareBtn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val sharingIntent = Intent(Intent.ACTION_SEND)
                            sharingIntent.setType("text/plain")
                            val shareBody = "${item.accent_word}\r\n${item.definition}\r\n"
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, item.accent_word)
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                            startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.app_name)))
                        }
                    })
                    playBtn.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View) {
                            convertTextToSpeech(item)
                        }
                    })
                    likeBtnInto!!.setLiked(item.isFav == "1")

                    // Each lookup replaces the panel's like listener, so favWord always receives
                    // the id of the word currently shown.
                    likeBtnInto!!.setOnLikeListener(object: OnLikeListener {
                        override fun liked(likeButton: LikeButton) {
                            realmModel.favWord(item.id, "1")
                        }

                        override fun unLiked(likeButton: LikeButton) {
                            realmModel.favWord(item.id, "0")
                        }
                    })
                    // Words reached by tapping are added to history as well.
                    realmModel.historyWord(item.id, "1")
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // After onPause has cleared the engine, this creates a new one, which triggers onInit
        // again. On first start onViewCreated has already made one, so none is created here.
        if (tts == null) tts = TextToSpeech(context, this)
    }

    override fun onPause() {
        // Releases the engine's service connection when the screen leaves the foreground;
        // onResume makes a new one.
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
            tts = null
        }
        super.onPause()
    }

    override fun onDestroy() {
        // The reference is not cleared here, because the fragment is going away.
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
        super.onDestroy()
    }

    /**
     * Decides whether the play item is visible for the opened entry, using the same ordered rules
     * as the panel's play button in findWord.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.word_menu, menu)
        if (DictionariesApp.langs[0] == "ae" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
        }
        else if (DictionariesApp.langs[0] == "bg" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
        }
        else if (DictionariesApp.langs[0] == "sw" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
        }
        else if (DictionariesApp.langs[1] == "el" && item!!.id >= DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = false
        }
        else if (DictionariesApp.langs[1] == "da" && item!!.id >= DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = true
        }
        else if (DictionariesApp.langs[1] == "ru" && item!!.id >= DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = true
        }
        else if (DictionariesApp.langs[0] == "no" && item!!.id < DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = true
        }
        else if (DictionariesApp.langs[1] == "no" && item!!.id >= DictionariesApp.langs[2].toInt()) {
            menu.findItem(R.id.action_play).isVisible = true
        }
        else if (item!!.id < DictionariesApp.langs[2].toInt() || DictionariesApp.langs[0] == "ae" || DictionariesApp.langs[0] == "bg") {
            menu.findItem(R.id.action_play).isVisible = true
        } else {
            menu.findItem(R.id.action_play).isVisible = false
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.action_play) {
            // Speaks the opened entry. It returns false after the call, just like the final return
            // below.
            convertTextToSpeech(item!!)
        } else if (menuItem.itemId == R.id.action_share) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.setType("text/plain")
            // Sends the headword and raw definition, separated by CRLF, to a chooser titled with
            // the app name.
            val shareBody = "${item!!.accent_word}\r\n${item!!.definition}\r\n"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, item!!.accent_word)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.app_name)))
            return true
        } else if (menuItem.itemId == android.R.id.home) {
            // Up navigation pops this fragment off the back stack, and false is returned so the
            // activity also sees the event.
            fragmentManager!!.popBackStack()
            return false
        }
        return false
    }

}
