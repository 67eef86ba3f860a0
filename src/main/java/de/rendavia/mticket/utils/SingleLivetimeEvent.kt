package de.rendavia.mticket.utils

import java.util.concurrent.atomic.AtomicBoolean

data class SingleLivetimeEvent<T>(val value: T) {
    /**
     * The flag is not a constructor property, so equals and copy ignore it; a copy starts
     * unhandled.
     */
    private val handled = AtomicBoolean(false)

    // true only for the first read, false afterwards
    val once
        get() = handled.compareAndSet(false, true)

    /**
     * Returns null after the first read, and also on the first read when value itself is null.
     */
    val valueOnce get() = if (once) value else null

    inline fun <R> once(block: (T) -> R): R? = if (once) block(value) else null
}
