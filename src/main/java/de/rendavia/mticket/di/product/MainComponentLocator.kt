/*
 * Java-callable shortcut that fetches MainComponent from ComponentLocator by class, throwing
 * IllegalStateException when no provider is registered.
 */
package de.rendavia.mticket.di.product

import android.content.Context
import de.rendavia.mticket.di.core.ComponentLocator

object MainComponentLocator {

    @JvmStatic
    fun getMainComponent(context: Context): MainComponent =
        ComponentLocator.getComponent(context,MainComponent::class.java)
}
