package de.rendavia.mticket.view.ticket

import android.graphics.Canvas
import android.graphics.Paint
import de.rendavia.mticket.common.GraphicUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.helper.EosViewUtils

/**
 * Draws a stroked rectangle as the border of a ticket.
 *
 * @property color Specifies the color of the stroke.
 * @property width Specifies the width of the stroke.
 */
class StrokeBorderStrategy(val color: String, val width: Int) : IBorderStrategy {

    private val TAG = "BorderStrategy"

    private val paint = Paint()

    private var dimensions: Pair<Float, Float>? = null

    /**
     * Initializes a new instance of the [StrokeBorderStrategy] class.
     */
    init {
        // width is in dp and converted to pixels here, while setDimension takes pixels.
        paint.strokeWidth = EosViewUtils.dpToPx(width)
        paint.color = GraphicUtils.parseColor(color)
        // STROKE paints only the outline, centred on the rectangle edge, so half the stroke width
        // lies outside the given bounds.
        paint.style = Paint.Style.STROKE
    }

    /**
     * Draw border in the given [canvas].
     */
    override fun drawBorder(canvas: Canvas) {
        // Nothing is drawn until setDimension has run; a warning is logged instead.
        dimensions?.let { (width, height) ->
            canvas.drawRect(0f, 0f, width, height, paint)
        } ?: run {
            LogCat.w(TAG, "Set dimensions before calling draw Border. In View class use the method onSizeChanged()")
        }
    }

    /**
     * Sets the size of the rectangle drawn as border.
     */
    override fun setDimension(widthPx: Int, heightPx: Int) {
        dimensions = Pair(widthPx.toFloat(), heightPx.toFloat())
    }
}
