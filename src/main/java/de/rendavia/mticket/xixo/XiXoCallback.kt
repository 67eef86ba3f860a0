package de.rendavia.mticket.xixo

/**
 * Completion of a XiXo step.
 */
fun interface XiXoCallback {
    fun onComplete()
}
