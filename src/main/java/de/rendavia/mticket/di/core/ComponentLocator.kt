package de.rendavia.mticket.di.core

import android.content.Context

object ComponentLocator {

    /**
     * Keyed by component class; registering the same class again replaces the earlier provider.
     */
    private val componentProviderMap : MutableMap<Class<*>, (Context)->Any?> = mutableMapOf()

    fun <T> getComponent(context: Context, clazz: Class<T>): T {
        // Providers must be registered before the first lookup, otherwise this throws.
        val provider = componentProviderMap[clazz] ?: throw IllegalStateException("No provider for $clazz")
        // Unchecked cast: a provider returning the wrong type fails only where the result is used.
        return provider(context) as T
    }

    // Runs the given registrations on a builder for the component class T
    inline fun <reified T : Any> mappings(block : ComponentProviderBuilder<T>.() -> Unit){
        ComponentProviderBuilder(T::class.java).block()
    }

    fun <T> setComponentProvider(clazz: Class<T>, provider : (Context)->T){
        componentProviderMap[clazz] = provider
    }

    /**
     * Registers the provider for the component class given by the reified type argument.
     */
    inline fun <reified T : Any> registerComponentProvider(
        noinline provider: Context.() -> T
    ) {
        setComponentProvider(T::class.java, provider)
    }

    inline fun <reified T : Any> getComponent(context: Context): T =
        getComponent(context, T::class.java)

}
