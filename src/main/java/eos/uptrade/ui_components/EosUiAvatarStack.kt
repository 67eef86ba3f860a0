package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import eos.uptrade.ui_components.utility.dpToPx
import eos.uptrade.ui_components.utility.getColorStateListFromAttr

/**
 * @see [eos.uptrade.ui_components.EosUiAvatar] attached
 */
class EosUiAvatarStack @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * avatarStackViews returns this same list, so changes made through it affect the stack
     * directly.
     */
    private var avatars = mutableListOf<EosUiAvatar>()

    init {
        View.inflate(context, R.layout.eos_ui_avatar_stack_layout, this)
    }

    /**
     * If needed, we can directly access the EosUiAvatar elements of the stack, in order to
     * customize further each one of them individually, if needed.
     *
     * @return The stack of the avatar view objects.
     */
    val avatarStackViews: MutableList<EosUiAvatar>
        get() = avatars

    /**
     * Sets the avatars up to a maximum of 4. If there are more than 4 given avatars, only 4
     * are shown and the fourth one shows the remaining quantity.
     */
    var avatarStack: List<AvatarData> = emptyList()
        set(value) {
            field = value
            updateAvatars(value)
        }

    private fun updateAvatars(avatarList: List<AvatarData>) {
        // A new list replaces the avatars of the previous one.
        avatars.forEach { removeView(it) }
        avatars.clear()
        // At most four avatars are created. Each one is shifted 20dp further right, e.g. index 3
        // starts at 60dp, so they overlap, with later children drawn on top.
        for (index in 0 until minOf(avatarList.size, 4)) {
            val avatar = EosUiAvatar(context).apply {
                avatarData = avatarList[index]
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(20.dpToPx(context) * index, 0, 0, 0)
                }
                // Draws a surface-coloured outline around each avatar where it overlaps its
                // neighbour.
                setHasBorder(true)
            }
            avatars.add(avatar)
            addView(avatar)
        }

        if (avatarList.size > 4) {
            // The fourth avatar shows how many avatars are not displayed.
            avatars[3].accessoryViewType = 2
            // The fourth avatar keeps its own content and carries the count of hidden entries,
            // e.g. 7 entries show "+3".
            avatars[3].accessoryViewText = "+${avatarList.size - 4}"
            avatars[3].accessoryViewBackgroundTint =
                context.getColorStateListFromAttr(R.attr.eosUiColorError)
        }

        // An empty list hides the whole stack.
        visibility = if (avatarList.isEmpty()) GONE else VISIBLE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Each avatar applies its own enabled or disabled alpha.
        avatars.forEach { it.isEnabled = enabled }
    }
}
