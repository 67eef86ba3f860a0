/*
 * Draws three horizontally scrolling wave layers, each moving at its own speed with a slow
 * sinusoidal wobble, and tiles every layer across the drawable's width. Each draw reads the clock
 * to compute per-layer offsets, then schedules its own invalidation about 100 ms later, so the
 * animation keeps running as long as a callback keeps drawing it. setBounds must run before
 * drawing, since it sizes the layers whose widths drive the wrapping and tiling; alpha, color
 * filter and tint calls are passed on to every layer.
 */
package eos.uptrade.ui_components.drawable

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.R
import kotlin.math.PI
import kotlin.math.sin

class WaveDrawable(context: Context) : Drawable() {

    /**
     * Posted through scheduleSelf from draw; invalidating asks for the next frame.
     */
    private val invalidateRunnable = object : Runnable {
        override fun run() {
            invalidateSelf()
        }
    }

    /**
     * Loaded once per instance in layerResIds order; the !! makes construction throw if any layer
     * drawable can't be loaded.
     */
    private var waveLayers: List<Drawable> = layerResIds.map { ContextCompat.getDrawable(context, it)!! }
    /**
     * Used in draw to turn the dp-based speed into pixels.
     */
    private val density: Float = context.resources.displayMetrics.density

    override fun draw(canvas: Canvas) {
        // Seconds since boot as a double, so the wave phase keeps advancing across draws.
        val time = SystemClock.elapsedRealtime() * 0.001
        // Per layer, jitter is amplitude times sin(2π·phase)/(2π) times period, where phase is the
        // fractional part of time/period; for layer 0 (amplitude 10, period 47 s) it swings
        // between about ±74.8 translation units over 47 s.
        waveLayers.forEachIndexed { layerIdx, waveLayerDrawable ->
            val jitter = layerJitter[layerIdx] * (sin(time / layerJitterPeriod[layerIdx] % 1f * 2 * PI) / 2 / PI).toFloat() * layerJitterPeriod[layerIdx]

            // Steady drift plus wobble; layer 1 has a negative velocity, so it moves opposite to
            // layers 0 and 2.
            val translation = time * layerVelocities[layerIdx] + jitter
            // At density 2 and ignoring jitter, layer 0 after 10 s is at 10·2·0.5·2 = 20 px.
            val translationPx = translation * velocityRefPixelsPerSecond * density
            // Kotlin's % keeps the sign of the dividend, so this lies in (-width, width).
            val modulatedTranslationPx = (translationPx % waveLayerDrawable.bounds.width()).toFloat()
            // Shifting positive remainders left by one width puts the first tile's start in
            // (-width, 0], so the tile covers the left edge; with width 300, 450 px gives 150 and
            // then -150, and -450 px gives -150 unchanged.
            val positiveModulatedTranslationPx =
                modulatedTranslationPx + if (modulatedTranslationPx > 0) -waveLayerDrawable.bounds.width() else 0

            // Tile the layer horizontally until it covers the whole drawable width
            var currentTranslationPx = positiveModulatedTranslationPx
            // Each tile is drawn inside its own save/restore so translations don't pile up on the
            // caller's canvas, and the finally restores it even if a layer's draw throws.
            val save = canvas.save()
            canvas.translate(currentTranslationPx, 0f)
            try {
                waveLayerDrawable.draw(canvas)
            } finally {
                canvas.restoreToCount(save)
            }
            // Adds tiles one layer width apart until a tile's right edge reaches this drawable's
            // width.
            while (currentTranslationPx + waveLayerDrawable.bounds.width() < bounds.width()) {
                currentTranslationPx += waveLayerDrawable.bounds.width()
                val tileSave = canvas.save()
                canvas.translate(currentTranslationPx, 0f)
                try {
                    waveLayerDrawable.draw(canvas)
                } finally {
                    canvas.restoreToCount(tileSave)
                }
            }
        }
        // Removing the pending runnable first keeps at most one redraw queued even when draw runs
        // more often than every 100 ms.
        unscheduleSelf(invalidateRunnable)
        scheduleSelf(invalidateRunnable, SystemClock.uptimeMillis() + UPDATE_INTERVAL_MILLIS)
    }

    override fun getIntrinsicHeight(): Int {
        // Reports the largest layer bounds, so the value depends on the last setBounds call.
        return waveLayers.maxOf { it.bounds.height() }
    }

    override fun getIntrinsicWidth(): Int {
        return waveLayers.maxOf { it.bounds.width() }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        waveLayers.forEach { it.alpha = alpha }
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        // Scale is integer division: a 100 px height over a 40 px layer gives 2 and an 80 px tall
        // layer, a height below the layer's intrinsic height gives 0 and an empty layer, and an
        // intrinsic height of 0 would throw ArithmeticException.
        super.setBounds(left, top, right, bottom)
        // Scale each layer by a whole-number factor of its intrinsic height
        waveLayers.forEach {
            val scale = (bottom - top) / it.intrinsicHeight
            // Layer bounds start at the origin; draw places each tile by translating the canvas.
            it.setBounds(0, 0, it.intrinsicWidth * scale, it.intrinsicHeight * scale)
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        waveLayers.forEach { it.colorFilter = colorFilter }
    }

    /**
     * Only available from API 29, matching the platform Drawable method it overrides.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun setTintBlendMode(blendMode: BlendMode?) {
        waveLayers.forEach { it.setTintBlendMode(blendMode) }
    }

    override fun setTintList(tint: ColorStateList?) {
        waveLayers.forEach { it.setTintList(tint) }
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        waveLayers.forEach { it.setTintMode(tintMode) }
    }

    companion object {

        /**
         * Parallel to the three lists below: index i of each describes layer i, so all must have
         * the same length.
         */
        private val layerResIds = listOf(
            R.drawable.eos_ui_wave_0,
            R.drawable.eos_ui_wave_1,
            R.drawable.eos_ui_wave_2
        )

        /**
         * Speed in translation units per second, turned into pixels in draw.
         */
        private val layerVelocities = listOf(
            2f,
            -5f,
            7f
        )

        /**
         * Wobble amplitude per layer, multiplied by the layer's period in draw.
         */
        private val layerJitter = listOf(
            10f,
            7f,
            7f
        )

        /**
         * Wobble period of each layer in seconds.
         */
        private val layerJitterPeriod = listOf(
            47f,
            37f,
            29f
        )

        /**
         * Pixels per second before density for one velocity unit, so layer 2 drifts 3.5 dp per
         * second.
         */
        private const val velocityRefPixelsPerSecond = 0.5f
        /**
         * Delay between redraws, giving about ten frames per second.
         */
        private const val UPDATE_INTERVAL_MILLIS = 100L

    }
}
