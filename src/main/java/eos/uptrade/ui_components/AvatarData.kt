/*
 * Sealed variants for avatar content, so an exhaustive when over AvatarData must handle initials
 * plus image and icon, each given as a drawable or resource id.
 */
package eos.uptrade.ui_components

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

/**
 * Data that can be shown in an avatar.
 */
sealed class AvatarData {
    data class Initials(val text: String) : AvatarData()
    data class Image(val image: Drawable?) : AvatarData()
    data class ImageRes(@DrawableRes val imageRes: Int) : AvatarData()
    data class Icon(val icon: Drawable?) : AvatarData()
    data class IconRes(@DrawableRes val iconRes: Int) : AvatarData()
}
