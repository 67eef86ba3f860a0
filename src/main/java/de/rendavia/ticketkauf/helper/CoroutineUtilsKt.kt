/*
 * Helpers for coroutine channels and results. createChannel turns a capacity code and an overflow
 * policy into a kotlinx Channel. cancelConsumed cancels a consumed channel with a
 * CancellationException. The other functions guard suppression, wrap or rethrow Result failures
 * and box primitive classes. None of them share state.
 */
package de.rendavia.ticketkauf.helper

import java.util.concurrent.CancellationException
import kotlin.reflect.KClass
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

public fun <E> createChannel(
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    onUndeliveredElement: ((E) -> Unit)? = null
): Channel<E> =
    when (capacity) {
        // rendezvous
        0 -> {
            // At zero capacity, a policy that does not suspend needs a slot to drop from, so
            // DROP_OLDEST or DROP_LATEST gets a one-element buffer.
            when (onBufferOverflow) {
                BufferOverflow.SUSPEND -> Channel<E>(Channel.RENDEZVOUS, onUndeliveredElement = onUndeliveredElement)
                else -> Channel<E>(1, onBufferOverflow, onUndeliveredElement)
            }
        }
        // conflated
        -1 -> {
            // Capacity -1 with DROP_OLDEST or DROP_LATEST throws IllegalArgumentException.
            require(onBufferOverflow == BufferOverflow.SUSPEND) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            Channel<E>(Channel.CONFLATED, onUndeliveredElement = onUndeliveredElement)
        }
        // unlimited
        Int.MAX_VALUE -> Channel<E>(Channel.UNLIMITED, onUndeliveredElement = onUndeliveredElement)
        // buffered: default capacity when suspending, otherwise a single slot
        -2 -> {
            val bufferedCapacity = if (onBufferOverflow == BufferOverflow.SUSPEND) Channel.BUFFERED else 1
            Channel<E>(bufferedCapacity, onBufferOverflow, onUndeliveredElement)
        }
        else -> if (capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST) {
            // One slot that drops its oldest element acts as a conflated channel. For example,
            // capacity 1 with DROP_OLDEST keeps only the latest send.
            Channel<E>(Channel.CONFLATED, onUndeliveredElement = onUndeliveredElement)
        } else {
            Channel<E>(capacity, onBufferOverflow, onUndeliveredElement)
        }
    }

public inline fun Throwable.addSuppressed(exception: Throwable) {
    // Skips self-suppression, which Throwable.addSuppressed rejects with IllegalArgumentException.
    if (this !== exception) (this as java.lang.Throwable).addSuppressed(exception)
}

public fun cancelConsumed(elem: ReceiveChannel<*>, cause: Throwable?) {
    val exception =
        if (cause == null) {
            null
        } else {
            (cause as? CancellationException) ?: run {
                CancellationException("Channel was consumed, consumer had failed").apply {
                    initCause(cause)
                }
            }
        }
    elem.cancel(exception)
}

/**
 * Returns the Result typed as Any; throwOnFailure rethrows it.
 */
@PublishedApi
internal fun createFailure(exception: Throwable): Any =
    Result.failure<Any?>(exception)

internal fun <T : Any> KClass<T>.toJavaClass(): Class<*> =
    java.let { klass ->
        if (klass.isPrimitive) {
            // Int::class.java is the primitive int, so it maps to java.lang.Integer. Other
            // primitives map to their wrappers in the same way, and non-primitive classes pass
            // through unchanged.
            when (klass.name) {
                "boolean" -> Boolean::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "char" -> Char::class.javaObjectType
                "short" -> Short::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "double" -> Double::class.javaObjectType
                "void" -> Void::class.javaObjectType
                else -> klass
            }
        } else {
            klass
        }
    }

internal fun throwOnFailure(result: Any?) {
    // A value that is not a Result, or a successful Result, has no effect. A failed Result
    // rethrows its exception.
    if (result is Result<*>) result.getOrThrow()
}
