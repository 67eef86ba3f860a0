package de.rendavia.ticketkauf.helper

import b0.b_2
import java.util.concurrent.CancellationException
import kotlin.reflect.KClass
import p0.d_2
import p0.e_2
import p0.f_2
import p0.m_2
import p0.n_2
import p0.s_2

/**
 * Capacities 0, -1, -2 and Int.MAX_VALUE select special channel kinds; any other value is used
 * directly as buffer size.
 */
public fun <E> createChannel(
    capacity: Int = 0,
    onBufferOverflow: e_2 = e_2.SUSPEND,
    onUndeliveredElement: ((E) -> Unit)? = null
): f_2<E> =
    when (capacity) {
        // rendezvous
        0 -> {
            // A rendezvous with a non-suspending overflow policy becomes a buffer of one slot
            // using that policy.
            when (onBufferOverflow) {
                e_2.SUSPEND -> n_2<E>(null, 1)
                else -> d_2<E>(1, onBufferOverflow, null)
            }
        }
        // conflated
        -1 -> {
            // Any other policy throws IllegalArgumentException.
            require(onBufferOverflow == e_2.SUSPEND) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            m_2<E>(null)
        }
        // unlimited
        Int.MAX_VALUE -> n_2<E>(null, 0)
        // buffered: default capacity when suspending, otherwise a single slot
        -2 -> {
            val bufferedCapacity = if (onBufferOverflow == e_2.SUSPEND) f_2.a.a() else 1
            d_2<E>(bufferedCapacity, onBufferOverflow, null)
        }
        else -> if (capacity == 1 && onBufferOverflow == e_2.DROP_OLDEST) {
            m_2<E>(null)
        } else {
            d_2<E>(capacity, onBufferOverflow, null)
        }
    }

public inline fun Throwable.addSuppressed(exception: Throwable) {
    // Skips self-suppression, which Throwable.addSuppressed rejects with IllegalArgumentException.
    if (this !== exception) b_2.a.a(this, exception)
}

public fun cancelConsumed(elem: s_2<*>, cause: Throwable?) {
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
    elem.a(exception)
}

@PublishedApi
internal fun createFailure(exception: Throwable): Any =
    w.f_2.a_2(exception)

internal fun <T : Any> KClass<T>.toJavaClass(): Class<*> =
    java.let { klass ->
        if (klass.isPrimitive) {
            // Primitive classes map to their boxed types, e.g. int to java.lang.Integer; others
            // pass through unchanged.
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
    // Rethrows the stored exception only for values built by createFailure; any other value,
    // including null, is ignored.
    if (result is w.f_2.a_2) throw result.a
}
