/*
 * Shows one station search result, either as an animated loading placeholder or as the station's
 * headline, subtitle, distance badge and row of signet icons, depending on isLoading. Each public
 * property stores its value and immediately pushes it into the inflated child views. The headline
 * setter writes plain text, so highlightText must be set after headlineText for the highlight to
 * show. signets and signetDrawables share one container and each rebuilds it from scratch, so
 * whichever is set last wins.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import eos.uptrade.ui_components.utility.EosUiViewUtilities
import eos.uptrade.ui_components.utility.dimensionFromAttribute
import eos.uptrade.ui_components.utility.getFraction

/**
 * A view for displaying station search results.
 *
 * The appropriate elements for loading or station data will be displayed, according to the
 * current state, see [isLoading].
 *
 * @property isLoading When set to `true`, the view will display placeholders with a loading
 * animation. Otherwise, two text lines (headline and subtitle) and vehicle signets will be
 * displayed
 * @property headlineText The station name to display as a headline if [isLoading] is `false`
 * @property subtitleText A subtitle to display below the [headlineText]
 * @property highlightText Headline chars matching the chars of this text in order will be
 * highlighted in color (matching is case-insensitive, whitespace is ignored)
 * @property distanceText A text to display on the badge to the end of the view, e.g. `"1.2km"`.
 * The badge is hidden if the text is blank.
 * @property signets List of [EosUiSignets] types or @[DrawableRes] ids to display to the end.
 * @property signetDrawables List of particular [Drawable]s to display to the end.
 */
class EosUiStationSearchResult @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiStationSearchResultStyle
) : FrameLayout(context, attrs, defStyleAttr) {
    private val loadingView: ConstraintLayout
    private val loadingHeadline: View
    private val loadingSignets: View
    private val loadingDistance: View
    private val stationView: ConstraintLayout
    private val headlineTv: TextView
    private val subtitleTv: TextView
    private val signetContainer: LinearLayout
    private val badge: EosUiBadge

    // Highlight matching char by char, case-insensitive
    private fun highlightStationChars(highlight: CharSequence) {
        // Whitespace is removed from the highlight only, so headline spaces stay in place and can
        // never match.
        val filteredHighlight = highlight.replace(Regex("\\s"), "")
        // If the headline or the highlight is blank, the plain headline is restored, which also
        // clears any earlier colouring.
        val content = headlineText?.takeIf { it.isNotBlank() && filteredHighlight.isNotBlank() }
        if (content == null) {
            headlineTv.text = headlineText
            return
        }

        val spannable = SpannableStringBuilder()
        val color = EosUiViewUtilities.getColorFromAttr(context, R.attr.eosUiColorPrimary)
        // filterIndex points at the next highlight char to find. For example, headline
        // "Hauptbahnhof" with highlight "h bf" colours the H, the first b and the final f, and any
        // highlight chars left unmatched are ignored.
        var filterIndex = 0
        content.forEach { char ->
            if (filteredHighlight.length > filterIndex &&
                char.equals(filteredHighlight.substring(filterIndex)[0], true)
            ) {
                filterIndex++
                val highlightSpan = ForegroundColorSpan(color)
                val start = spannable.length
                spannable.append(char)
                // Each matched char gets its own one-character span in the theme's primary colour.
                spannable.setSpan(highlightSpan, start, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                spannable.append(char)
            }
        }
        headlineTv.text = spannable
    }


    /**
     * Signet type codes understood by updateSignets; any other int in signets is treated as a
     * drawable resource id.
     */
    companion object EosUiSignets {
        const val BUS = 0
        const val TRAM = 1
        const val U_BAHN = 2
        const val S_BAHN = 3
        const val RE = 4
        const val ICE = 5
    }

    /**
     * Starts as true, matching the attribute default, but the initializer skips the setter; the
     * init block assigns it through the setter, which starts or stops the animations.
     */
    var isLoading: Boolean = true
        set(value) {
            field = value
            setLoadingState(value)
        }

    private fun setBadgeText(text: CharSequence?) {
        // A null or blank text hides the badge and leaves its previous text in place, because text
        // is written only when it is non-blank.
        badge.visibility =
            if (text.isNullOrBlank()) View.GONE
            else View.VISIBLE
        if (!text.isNullOrBlank()) badge.text = text
    }

    private fun setLoadingState(loading: Boolean) {
        loadingView.visibility = loading.let { if (it) View.VISIBLE else View.GONE }
        stationView.visibility = loading.let { if (it) View.GONE else View.VISIBLE }
        if (loading) {
            startAnimation(loadingHeadline)
            startAnimation(loadingSignets)
            startAnimation(loadingDistance)
        } else {
            stopAnimation(loadingHeadline)
            stopAnimation(loadingSignets)
            stopAnimation(loadingDistance)
        }
    }

    /**
     * The view's background must be an AnimationDrawable, otherwise the cast throws. The fade
     * durations are in milliseconds and apply when frames change.
     */
    private fun startAnimation(view: View) {
        (view.background as AnimationDrawable).apply {
            setEnterFadeDuration(2000)
            setExitFadeDuration(4000)
            start()
        }
    }

    private fun stopAnimation(view: View) {
        (view.background as AnimationDrawable).stop()
    }

    /**
     * Rebuilds the signet row from the given Drawables and removes views left by any earlier
     * signets or signetDrawables call; an empty list leaves the row GONE.
     */
    private fun updateSignetDrawables(list: List<Drawable>) {
        signetContainer.removeAllViews()
        signetContainer.visibility =
            if (list.isEmpty()) View.GONE
            else View.VISIBLE

        list.takeIf { it.isNotEmpty() }
            ?.forEach { backgroundRes ->
                val ctx = context
                val signet = ImageView(ctx, null, R.attr.eosUiStationSearchResultSignetStyle)
                val layoutParams = MarginLayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                // Neighbouring signets are separated only by an end margin, read from a theme
                // dimension and truncated to whole pixels.
                layoutParams.setMargins(
                    0, 0,
                    ctx.dimensionFromAttribute(
                        R.attr.eosUiDimStationSearchResultSignetMarginEnd
                    ).toInt(), 0
                )
                signet.layoutParams = layoutParams
                signet.background = backgroundRes

                signetContainer.addView(signet)
            }
    }

    var headlineText: CharSequence? = ""
        set(value) {
            field = value
            headlineTv.text = value
        }
    var subtitleText: CharSequence? = ""
        set(value) {
            field = value
            subtitleTv.text = value
            // Only a null or empty value hides the subtitle; a blank but non-empty string still
            // shows it.
            subtitleTv.visibility = if (value == null || value.isEmpty()) View.GONE
            else View.VISIBLE
        }
    var highlightText: CharSequence? = ""
        set(value) {
            field = value
            // Null counts as no highlight, which restores the plain headline.
            highlightStationChars(value ?: "")
        }
    var distanceText: CharSequence? = ""
        set(value) {
            field = value
            setBadgeText(value)
        }
    /**
     * Setting a new list replaces all current signet views, including those added through
     * signetDrawables.
     */
    var signets: List<Int> = emptyList()
        set(@DrawableRes value) {
            field = value
            updateSignets(value)
        }

    var signetDrawables: List<Drawable> = mutableListOf()
        set(value) {
            field = value
            updateSignetDrawables(value)
        }

    /**
     * For example, listOf(BUS, ICE) adds the bus and ICE drawables in that order. Each one is
     * loaded with ContextCompat, so a value that is neither a known code nor a valid drawable id
     * fails here.
     */
    private fun updateSignets(list: List<Int>) {
        signetContainer.removeAllViews()
        signetContainer.visibility = if (list.isEmpty()) View.GONE
        else View.VISIBLE

        list.forEach { resource ->
            // Known signet types map to their drawables, other values are used as drawable ids
            @DrawableRes val backgroundRes = when (resource) {
                BUS -> R.drawable.eos_ui_ic_signet_bus
                TRAM -> R.drawable.eos_ui_ic_signet_tram
                U_BAHN -> R.drawable.eos_ui_ic_signet_ubahn
                S_BAHN -> R.drawable.eos_ui_ic_signet_sbahn
                RE -> R.drawable.eos_ui_ic_signet_re
                ICE -> R.drawable.eos_ui_ic_signet_ice
                else -> resource
            }
            val ctx = context
            val signet = ImageView(ctx, null, R.attr.eosUiStationSearchResultSignetStyle)
            val layoutParams = MarginLayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                0, 0,
                ctx.dimensionFromAttribute(
                    R.attr.eosUiDimStationSearchResultSignetMarginEnd
                ).toInt(), 0
            )
            signet.layoutParams = layoutParams
            signet.background = ContextCompat.getDrawable(context, backgroundRes)

            signetContainer.addView(signet)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The enabled state is also shown through alpha, read from fraction resources, so the
        // dimming amount is set in resources rather than in this code.
        alpha = context.getFraction(
            if (enabled) R.fraction.eos_ui_alpha_enabled
            else R.fraction.eos_ui_alpha_disabled
        )
    }

    init {
        // The view's own attributes are resolved against eosUiStationSearchResultStyle, with no
        // default style resource.
        context.obtainStyledAttributes(
            attrs, R.styleable.EosUiStationSearchResult,
            defStyleAttr, 0
        ).apply {
            try {
                // The child views must be found before any property below is set, because every
                // setter writes into them.
                inflate(context, R.layout.eos_ui_station_search_result, this@EosUiStationSearchResult)

                loadingView = findViewById(R.id.eos_ui_station_result_loading)
                loadingHeadline = findViewById(R.id.eos_ui_station_result_loading_headline)
                loadingSignets = findViewById(R.id.eos_ui_station_result_loading_signets)
                loadingDistance = findViewById(R.id.eos_ui_station_result_loading_distance)
                stationView = findViewById(R.id.eos_ui_station_result)
                headlineTv = findViewById(R.id.eos_ui_station_result_headline)
                subtitleTv = findViewById(R.id.eos_ui_station_result_subtitle)
                signetContainer = findViewById(R.id.eos_ui_station_result_signet_container)
                badge = findViewById(R.id.eos_ui_station_result_badge)

                // A missing attribute gives null, which clears the headline and hides the subtitle
                // and the badge.
                headlineText = getString(R.styleable.EosUiStationSearchResult_eosUiStationHeadline)
                subtitleText = getString(R.styleable.EosUiStationSearchResult_eosUiStationSubtitle)
                distanceText = getString(R.styleable.EosUiStationSearchResult_eosUiBadgeText)
                // Defaults to loading, so a result created without this attribute shows the
                // placeholder animation until isLoading is set to false.
                isLoading = getBoolean(R.styleable.EosUiStationSearchResult_eosUiIsLoading, true)
                // The self-assignment runs the setter with the empty default list, which clears
                // the signet container and hides it.
                signets = signets
            } finally {
                recycle()
            }
        }
    }
}
