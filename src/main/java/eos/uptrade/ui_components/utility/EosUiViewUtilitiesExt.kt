/*
 * Gives this file's top-level functions the Java class name EosUiViewUtilitiesKt. It offers
 * Context shortcuts for a theme color state list and a fraction resource, plus the color-type
 * check used by getColorStateListFromAttr.
 */
@file:JvmName("EosUiViewUtilitiesKt")

package eos.uptrade.ui_components.utility

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.FractionRes

private const val DEFAULT_BASE = 1
private const val DEFAULT_PARENT_BASE = 1

fun Context.getColorStateListFromAttr(@AttrRes attr: Int): ColorStateList? =
    EosUiViewUtilities.getColorStateListFromAttr(this, attr)

/**
 * Bases of 1 return the fraction unscaled, so both 50% and 50%p give 0.5.
 */
fun Context.getFraction(@FractionRes id: Int): Float =
    resources.getFraction(id, DEFAULT_BASE, DEFAULT_PARENT_BASE)

/**
 * True for any color int type; their codes form one unbroken range, and both ends count.
 */
internal fun isColorTypeCompat(typedValue: TypedValue) =
    typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT
