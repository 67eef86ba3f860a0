/*
 * A swipe-to-confirm control in which the user drags a thumb across a card; releasing it past a
 * threshold snaps it to the far end, swaps the mode between forward and reverse, and reports the
 * result through Callback. Touch listeners on the thumb and the text block only set flags on
 * ACTION_DOWN and return false, so onTouchEvent can choose between a drag and a short hint nudge.
 * The thumb moves through a ValueAnimator, and each frame resizes a tail view from the thumb's x.
 * isCheckedIn picks the home side, texts and icon, and the sliderType setter re-runs updateSlider
 * whenever the mode changes.
 */
package eos.uptrade.ui_components

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.res.use
import androidx.core.math.MathUtils
import androidx.core.view.isVisible

import eos.uptrade.ui_components.utility.dimensionFromAttribute

class EosUiSlider : ConstraintLayout {

    /**
     * SLIDER rests on the left and is dragged right; SLIDER_REVERSE rests on the right and is
     * dragged left.
     */
    enum class SliderType {
        SLIDER,
        SLIDER_REVERSE
    }

    var callback: Callback? = null

    var reverseIconDrawable: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }

    /**
     * The field starts null, so the first assignment in the constructor always runs updateSlider.
     * Assigning it inside animateSliderToLeft/Right runs updateSlider only when the mode actually
     * changes, and because the field is set first, the nested call does not recurse again.
     */
    var sliderType: SliderType? = null
        set(value) {
            if (field != value) {
                field = value
                updateSlider()
            }
        }

    /**
     * Offset between the finger's rawX and the thumb's x at ACTION_DOWN. Subtracting it during
     * moves keeps the thumb under the same grip point.
     */
    private var startTouchX = 0f

    var forwardIconDrawable: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }

    /**
     * Fraction of the view width that decides a snap on release. With width 1000 and a thumb 100
     * wide, 0.75 snaps forward once x exceeds 650, and snaps back in reverse once x drops below
     * 250.
     */
    var snapPercent: Float = 0.75F

    private var isSliding = false

    var forwardText: CharSequence? = ""
        set(value) {
            field = value
            updateTitle()
        }

    var reverseText: CharSequence? = ""
        set(value) {
            field = value
            updateTitle()
        }

    var forwardSubtitleText: CharSequence? = ""
        set(value) {
            field = value
            updateSubtitle()
        }

    var reverseSubtitleText: CharSequence? = ""
        set(value) {
            field = value
            updateSubtitle()
        }

    /**
     * Set by the child touch listeners on ACTION_DOWN and read by onTouchEvent, which sees the
     * same event afterwards.
     */
    private var buttonTouched = false
    private var bgTouched = false

    private val density = resources.displayMetrics.density
    /**
     * Evaluates to 0, so the thumb's travel reaches both edges.
     */
    private val padding = 0 * density
    private var isDragEnabled = true
    /**
     * Both animators are reset to null in their end and cancel listeners, so a non-null value
     * means an animation is running.
     */
    private var tailAnimator: ValueAnimator? = null
    private var thumbAnimator: ValueAnimator? = null

    /**
     * onSlideCompleted fires after a forward slide past the threshold, and onReverseSlideCompleted
     * after a reverse one.
     */
    interface Callback {
        fun onSlideCompleted()
        fun onReverseSlideCompleted()
    }

    var isLoading = false
        set(value) {
            field = value

            findViewById<ProgressBar>(R.id.eos_ui_slider_progressBar)?.isVisible = isLoading
            findViewById<FrameLayout>(R.id.eos_ui_slider_progressBarBG)?.isVisible = isLoading
            // While loading, dragging is disabled and the thumb animates back to its home side.
            setDragEnabled(!isLoading)
        }

    private var isCheckedIn = false

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, defStyleAttr = R.attr.eosUiSliderStyle)

    constructor(context: Context) : this(context, null) {}

    constructor(
        context: Context,
        set: AttributeSet? = null,
        defStyleAttr: Int = R.attr.eosUiSliderStyle
    ) : super(context, set, defStyleAttr) {

        context.obtainStyledAttributes(set, R.styleable.EosUiSlider, defStyleAttr, 0)
            .use { attrs ->

                inflate(context, R.layout.eos_ui_slider, this)

                clipChildren = false
                clipToPadding = false

                elevation = context.dimensionFromAttribute(R.attr.eosUiDimButtonElevation)

                // Only the integer 1 selects the reverse type; any other value, including a
                // missing attribute, gives SLIDER.
                sliderType =
                    if (attrs.getInteger(R.styleable.EosUiSlider_eosUiSliderType, 0) != 1) SliderType.SLIDER else SliderType.SLIDER_REVERSE
                // A blank android:text falls back to the forward-text attribute, then to an empty
                // string.
                val title = attrs.getString(R.styleable.EosUiSlider_android_text).let {
                    if (it.isNullOrBlank())
                        attrs.getString(R.styleable.EosUiSlider_eosUiSliderForwardText) ?: ""
                    else
                        it
                }

                forwardText = title

                reverseText = attrs.getString(R.styleable.EosUiSlider_eosUiSliderReverseText)
                    ?: ""

                forwardSubtitleText =
                    attrs.getString(R.styleable.EosUiSlider_eosUiSliderForwardSubtitle)
                reverseSubtitleText =
                    attrs.getString(R.styleable.EosUiSlider_eosUiSliderReverseSubtitle)

                val reverseIconId =
                    attrs.getResourceId(R.styleable.EosUiSlider_eosUiSliderReverseIcon, -1).let {
                        if (it == -1) {
                            R.drawable.eos_ui_ic_chevron_left_double
                        } else it
                    }

                reverseIconDrawable = ResourcesCompat.getDrawable(getResources(), reverseIconId, context.getTheme())

                val forwardIconId =
                    attrs.getResourceId(R.styleable.EosUiSlider_eosUiSliderForwardIcon, -1)

                if (forwardIconDrawable == null) {
                    val forwardIconId =
                        forwardIconId.let {
                            if (forwardIconId == -1) {
                                R.drawable.eos_ui_ic_chevron_right_double
                            } else forwardIconId
                        }

                    forwardIconDrawable =
                        ResourcesCompat.getDrawable(getResources(), forwardIconId, context.getTheme())
                }


                snapPercent = attrs.getFloat(R.styleable.EosUiSlider_eosUiSliderSnapPos, 0.75F)

                // Returning false leaves the event unconsumed, so the flag is already set when
                // this view's onTouchEvent handles the same ACTION_DOWN.
                findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        buttonTouched = true
                    }

                    false // Allow further processing of touch events if necessary
                }

                findViewById<LinearLayout>(R.id.eos_ui_slider_texts).setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        bgTouched = true
                    }

                    false // Allow further processing of touch events if necessary
                }

                // Keeps the home side in step with the initial type; onLayout uses it to place the
                // thumb.
                isCheckedIn = sliderType == SliderType.SLIDER_REVERSE

                findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x = padding
            }
    }

    /**
     * Returns an absolute x for the thumb. The ends are 0 and card width minus thumb width, and a
     * hint stops 6.6% of the card width away from home. Example: a card 1000 wide with a thumb 100
     * wide gives FULL_RIGHT 900, HINT_RIGHT 66 and HINT_LEFT 834.
     */
    private fun getSliderAnimatePosition(
        sliderAnimationTypes: SliderAnimationTypes,
    ): Float {
        val hintOffset = findViewById<CardView>(R.id.eos_ui_slider).width.times(.066F)
        val startPos = padding
        val endPos =
            findViewById<CardView>(R.id.eos_ui_slider).width.toFloat() - (findViewById<FrameLayout>(
                R.id.eos_ui_slider_thumb
            ).width)

        return when (sliderAnimationTypes) {
            SliderAnimationTypes.FULL_LEFT_SLIDE -> startPos
            SliderAnimationTypes.FULL_RIGHT_SLIDE -> endPos
            SliderAnimationTypes.HINT_LEFT_SLIDE -> endPos - hintOffset
            SliderAnimationTypes.HINT_RIGHT_SLIDE -> {
                hintOffset
            }
        }
    }

    private fun animateSliderHint() {
        if (sliderType == SliderType.SLIDER) {
            animateThumb(SliderAnimationTypes.HINT_RIGHT_SLIDE, ANIM_DURATION_SHORT)
        } else {
            animateThumb(SliderAnimationTypes.HINT_LEFT_SLIDE, ANIM_DURATION_SHORT)
        }
    }

    private fun animateSliderHintReturn() {
        if (sliderType == SliderType.SLIDER) {
            animateThumb(SliderAnimationTypes.FULL_LEFT_SLIDE, ANIM_DURATION_SHORT)
        } else {
            animateThumb(SliderAnimationTypes.FULL_RIGHT_SLIDE, ANIM_DURATION_SHORT)
        }
    }

    /**
     * Switches to forward mode and moves texts, icon and margins with it. When called from the
     * reverse type, the sliderType assignment also triggers updateSlider.
     */
    private fun animateSliderToLeft() {
        animateThumb(SliderAnimationTypes.FULL_LEFT_SLIDE, ANIM_DURATION)
        isCheckedIn = false
        sliderType = SliderType.SLIDER
        // Insets the texts on the start side by the thumb width, so the text does not sit under
        // the resting thumb.
        setHorizontalMargins(findViewById(R.id.eos_ui_slider_texts), findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).width, 0)
        updateTitle()
        updateSubtitle()
        updateIcon()
    }

    private fun animateSliderToRight() {
        animateThumb(SliderAnimationTypes.FULL_RIGHT_SLIDE, ANIM_DURATION)
        isCheckedIn = true
        sliderType = SliderType.SLIDER_REVERSE
        setHorizontalMargins(findViewById(R.id.eos_ui_slider_texts), 0, findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).width)
        updateTitle()
        updateSubtitle()
        updateIcon()
    }

    /**
     * Any running thumb animation is cancelled first, so only one animator moves the thumb at a
     * time. Before the first layout, widths are 0, so no animation is started.
     */
    private fun animateThumb(
        sliderAnimationTypes: SliderAnimationTypes,
        animDuration: Long,
    ) {
        val newPos = getSliderAnimatePosition(sliderAnimationTypes)
        if (!isLaidOut) return

        thumbAnimator?.cancel()
        thumbAnimator = ValueAnimator.ofFloat(findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x, newPos)
        thumbAnimator?.apply {
            interpolator = DecelerateInterpolator(2.6f)
            duration = animDuration
            addUpdateListener {
                findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x = it.animatedValue as Float
                // The tail follows every animated frame, not just the final position.
                updateTail()
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) = Unit

                override fun onAnimationEnd(p0: Animator) {
                    thumbAnimator = null
                }

                override fun onAnimationCancel(p0: Animator) {
                    thumbAnimator = null
                }

                override fun onAnimationRepeat(p0: Animator) = Unit
            })
            start()
        }
    }

    /**
     * Shrinks the tail from its current width to 0 over ANIM_DURATION. It returns at once if a
     * tail animation is already running, so repeated calls during one mode change start only one
     * animator.
     */
    private fun deferredTailAnim() {
        if (tailAnimator != null) return
        if (!isLaidOut) return

        tailAnimator?.cancel()

        // The same params object is mutated on each frame and set to 0 on end, so the tail ends
        // empty even if the last frame fell short.
        val layoutParams: ConstraintLayout.LayoutParams =
            findViewById<View>(R.id.eos_ui_slider_thumb_tail).layoutParams as ConstraintLayout.LayoutParams

        tailAnimator = ValueAnimator.ofInt(
            layoutParams.width, 0
        )
        tailAnimator?.apply {
            addUpdateListener {
                layoutParams.width = it.animatedValue as Int
                findViewById<View>(R.id.eos_ui_slider_thumb_tail).requestLayout()
            }
            duration = ANIM_DURATION
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    layoutParams.width = 0
                    tailAnimator = null
                }

                override fun onAnimationCancel(p0: Animator) {
                    tailAnimator = null
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

            })
            start()
        }
    }

    /**
     * Acts only on a real change. Enabling moves nothing, while disabling sends the thumb to the
     * end matching isCheckedIn.
     */
    private fun setDragEnabled(value: Boolean) {
        if (isDragEnabled == value) return

        isDragEnabled = value

        if (isDragEnabled) return
        if (isCheckedIn) {
            animateThumb(SliderAnimationTypes.FULL_RIGHT_SLIDE, ANIM_DURATION)
        } else {
            animateThumb(SliderAnimationTypes.FULL_LEFT_SLIDE, ANIM_DURATION)
        }
    }

    private fun setHorizontalConstraints(
        view: View,
        startToStart: Int,
        endToEnd: Int
    ): ConstraintLayout.LayoutParams {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.startToStart = startToStart
        layoutParams.endToEnd = endToEnd
        // The tail starts with zero width until updateTail sizes it from the thumb position.
        view.layoutParams.width = 0
        view.layoutParams = layoutParams
        view.requestLayout()
        return layoutParams
    }

    private fun setHorizontalMargins(layoutParams: LinearLayout, start:Int, end:Int){
        val marginLayoutParams = layoutParams.layoutParams as ConstraintLayout.LayoutParams
        marginLayoutParams.marginStart = start
        marginLayoutParams.marginEnd = end
        layoutParams.layoutParams = marginLayoutParams
        layoutParams.gravity = Gravity.CENTER
        layoutParams.requestLayout()
    }

    private fun switchConstraints() {
        // When checked in, the tail is anchored to the parent's end and grows leftward to the
        // thumb; otherwise it is anchored to the start.
        if (isCheckedIn) {
            setHorizontalConstraints(
                findViewById(R.id.eos_ui_slider_thumb_tail),
                ConstraintLayout.LayoutParams.UNSET,
                ConstraintLayout.LayoutParams.PARENT_ID
            )
        } else {
            setHorizontalConstraints(
                findViewById(R.id.eos_ui_slider_thumb_tail),
                ConstraintLayout.LayoutParams.PARENT_ID,
                ConstraintLayout.LayoutParams.UNSET
            )
        }
    }

    private fun updateIcon() {
        findViewById<ImageView>(R.id.eos_ui_slider_thumb_icon)
            .setImageDrawable(
                if (isCheckedIn) {
                    reverseIconDrawable
                } else {
                    forwardIconDrawable
                }
            )
    }

    private fun updateSlider() {
        if (sliderType == SliderType.SLIDER) {
            animateSliderToLeft()
        } else {
            animateSliderToRight()
        }
        deferredTailAnim()
        switchConstraints()
       }

    private fun updateSubtitle() {
        // A null or blank subtitle is hidden with GONE, so it takes no space in the text block.
        if (isCheckedIn) {
            findViewById<TextView>(R.id.eos_ui_slider_subtitle).text =
                reverseSubtitleText
            findViewById<TextView>(R.id.eos_ui_slider_subtitle).visibility =
                if (reverseSubtitleText.isNullOrBlank()) View.GONE else View.VISIBLE
        } else {
            findViewById<TextView>(R.id.eos_ui_slider_subtitle).text =
                forwardSubtitleText
            findViewById<TextView>(R.id.eos_ui_slider_subtitle).visibility =
                if (forwardSubtitleText.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Covers the track from the home edge to the thumb. Forward mode uses x + thumb width, so x
     * 300 with a thumb 100 wide gives 400. Checked in, it uses card width minus x, so a card 1000
     * wide with x 600 gives 400.
     */
    private fun updateTail(){
        if (isCheckedIn) {
            val layoutParams = findViewById<View>(R.id.eos_ui_slider_thumb_tail).layoutParams
            layoutParams.width = findViewById<View>(R.id.eos_ui_slider).width - findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x.toInt()
            findViewById<View>(R.id.eos_ui_slider_thumb_tail).requestLayout()
        } else {
            val layoutParams = findViewById<View>(R.id.eos_ui_slider_thumb_tail).layoutParams
            layoutParams.width = findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x.toInt() + findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).width

            findViewById<View>(R.id.eos_ui_slider_thumb_tail).requestLayout()
        }
        invalidate()
    }

    private fun updateTitle() {
        findViewById<TextView>(R.id.eos_ui_slider_text).text =
            if (isCheckedIn) {
                reverseText
            } else {
                forwardText
            }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only when the bounds changed. It puts the thumb on its home side, reapplies texts,
        // margins and constraints through updateSlider, then cancels the animators that call
        // started, so the thumb keeps the position set here.
        if (!changed) return

        val startPos =
            if (isCheckedIn) width - padding - findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).width else padding

        findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x = startPos
        updateSlider()

        thumbAnimator?.cancel()
        tailAnimator?.cancel()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // Clears the thumb flag so a press made while disabled cannot start a drag later.
        if (!isDragEnabled || !isEnabled) {
            buttonTouched = false
            return false
        }

        if (event?.action == MotionEvent.ACTION_DOWN) {
            if (buttonTouched) {
                isSliding = true
                // Example: finger rawX 250 with thumb x 200 stores 50; moving to rawX 400 then
                // puts the thumb at 350.
                this.startTouchX =
                    event.rawX - findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x
                // Stops parent containers from intercepting the following moves as their own
                // scroll.
                requestDisallowInterceptTouchEvent(true)

                // Running animations are cancelled so they do not fight the finger.
                thumbAnimator?.cancel()
                tailAnimator?.cancel()

                buttonTouched = false
                // Returning true on ACTION_DOWN is what delivers the later MOVE and UP events to
                // this view.
                return true
            } else if (bgTouched) {
                isSliding = false
                // A press on the text area only nudges the thumb a short way from home; ACTION_UP
                // or ACTION_CANCEL returns it.
                animateSliderHint()
                return true
            }
        } else if (event?.action == MotionEvent.ACTION_MOVE) {
            if (isSliding) {
                // Clamped so the thumb stays fully inside the view.
                findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x =
                    MathUtils.clamp(
                        event.rawX - startTouchX,
                        padding,
                        width.toFloat() - padding - findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).width
                    )

                updateTail()

                return true
            }
        } else if (event?.action == MotionEvent.ACTION_UP) {
            if (isSliding) {
                if (sliderType == SliderType.SLIDER_REVERSE) {
                    // Reverse mode snaps when the thumb's left edge passes (1 - snapPercent) of
                    // the width; otherwise it animates back to the right.
                    if (findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x < width.toFloat() * (1 - snapPercent)) {
                        animateSliderToLeft()
                        deferredTailAnim()
                        switchConstraints()
                        callback?.onReverseSlideCompleted()
                    } else {
                        animateSliderToRight()
                    }

                } else {
                    // Forward mode compares the thumb's right edge with snapPercent of the width.
                    if (findViewById<FrameLayout>(R.id.eos_ui_slider_thumb).x + findViewById<FrameLayout>(
                            R.id.eos_ui_slider_thumb
                        ).width > width * snapPercent
                    ) {
                        animateSliderToRight()
                        deferredTailAnim()
                        switchConstraints()
                        callback?.onSlideCompleted()
                    } else {
                        // A short drag animates back home without a callback and without a mode
                        // change.
                        animateSliderToLeft()
                    }

                }

                isSliding = false
                return true
            } else if (bgTouched) {
                animateSliderHintReturn()
                bgTouched = false
                return true
            }
        } else if (event?.action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture ends any drag and sends the thumb back home without firing a
            // callback.
            isSliding = false
            animateSliderHintReturn()
            bgTouched = false
            return true
        }
        return false
    }

    /**
     * Resolves the resource, and the property setter then refreshes the thumb icon.
     */
    fun setForwardIconDrawableRes(@DrawableRes drawableResId: Int) {
        forwardIconDrawable = ContextCompat.getDrawable(context, drawableResId)
    }

    fun setReverseIconDrawableRes(@DrawableRes drawableResId: Int) {
        reverseIconDrawable = ContextCompat.getDrawable(context, drawableResId)
    }

    /**
     * The FULL values are the two ends of the track; the HINT values are short nudges away from
     * the home end.
     */
    enum class SliderAnimationTypes {
        FULL_RIGHT_SLIDE,
        FULL_LEFT_SLIDE,
        HINT_RIGHT_SLIDE,
        HINT_LEFT_SLIDE
    }

    companion object {
        /**
         * Durations in milliseconds: the short one for hint nudges, the long one for full slides
         * and tail shrinking.
         */
        const val ANIM_DURATION_SHORT = 400L
        const val ANIM_DURATION = 1700L
    }
}
