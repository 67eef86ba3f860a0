package de.rendavia.mticket.di.core

@JvmInline
value class ComponentProviderBuilder<T>(
    val componentClass: Class<T>
)  {

    // Registers a provider for R that is built from the component of this builder's class
    inline fun <reified R : Any> provide(
        noinline provider: (T) -> R
    ) {
        // Looks up the parent component on every call, so re-registering componentClass also
        // affects R.
        ComponentLocator.registerComponentProvider<R> {
            provider(ComponentLocator.getComponent(this, componentClass))
        }
    }

}
