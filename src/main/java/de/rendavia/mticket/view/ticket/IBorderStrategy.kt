package de.rendavia.mticket.view.ticket

import android.graphics.Canvas

/** Draws a view's border once the view's size is known. */
interface IBorderStrategy {
    fun drawBorder(canvas: Canvas)

    fun setDimension(widthPx: Int, heightPx: Int)
}
