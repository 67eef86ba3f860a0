/*
 * Shows an avatar, a headline, a subtitle and a trailing icon inside a card inflated from a fixed
 * layout. The child views are looked up once in init, and each property writes straight through to
 * its view. The text and icon properties hide their view when it is empty, and init feeds the
 * styled attributes through those same setters.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import eos.uptrade.ui_components.utility.dimensionFromAttribute

/**
 * A `MaterialCardView` with [EosUiAvatar] and specific text & icon fields.
 */
class EosUiUserCard @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = R.attr.eosUiUserCardStyle
) : MaterialCardView(context, attrs, defStyle) {
	private val avatar: EosUiAvatar
	private val headline: TextView
	private val subtitle: TextView
	private val icon: ImageView

	var headlineText: CharSequence?
		get() = headline.text
		set(value) {
			headline.text = value
			// Null or empty text sets the view to GONE, so it takes no space in the card.
			headline.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
		}

	var subtitleText: CharSequence?
		get() = subtitle.text
		set(value) {
			subtitle.text = value
			subtitle.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
		}

	var avatarData: AvatarData
		get() = avatar.avatarData
		set(value) {
			avatar.avatarData = value
		}

	var iconDrawable: Drawable?
		get() = icon.drawable
		set(value) {
			icon.setImageDrawable(value)
			icon.visibility = if (value == null) View.GONE else View.VISIBLE
		}

	init {
		inflate(context, R.layout.eos_ui_user_card, this)

		// Initialise elevation depending on the global configuration
		elevation = context.dimensionFromAttribute(R.attr.eosUiDimButtonElevation)

		avatar = findViewById(R.id.eos_ui_user_card_avatar)
		headline = findViewById(R.id.eos_ui_user_card_headline)
		subtitle = findViewById(R.id.eos_ui_user_card_subtitle)
		icon = findViewById(R.id.eos_ui_user_card_icon)

		val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.EosUiUserCard, defStyle, 0)

		styledAttributes.getDrawable(R.styleable.EosUiUserCard_eosUiAvatarIcon)?.let { drawable ->
			this.avatarData = AvatarData.Icon(drawable)
		}

		// Runs after the icon attribute, so when both attributes are set the image wins; with
		// neither set, the avatar keeps its own data.
		styledAttributes.getDrawable(R.styleable.EosUiUserCard_eosUiAvatarImage)?.let { drawable ->
			this.avatarData = AvatarData.Image(drawable)
		}

		// The attributes are passed even when absent, so a null result hides the headline,
		// subtitle or icon by default.
		this.headlineText = styledAttributes.getText(R.styleable.EosUiUserCard_eosUiUserCardHeadline)
		this.subtitleText = styledAttributes.getText(R.styleable.EosUiUserCard_eosUiUserCardSubtitle)
		this.iconDrawable = styledAttributes.getDrawable(R.styleable.EosUiUserCard_eosUiUserCardIcon)

		styledAttributes.recycle()
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		// Only the avatar follows the enabled state; the text and icon views are left as they are.
		avatar.isEnabled = enabled
	}

	fun setIconDrawableRes(@DrawableRes id: Int) {
		// A null result hides the icon through the iconDrawable setter.
		iconDrawable = ContextCompat.getDrawable(context, id)
	}
}
