package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.utility.colorFromAttr

/**
 * Extended variant of [EosUiTextInput] replacing the end icon with a search icon if not text is entered in it and with
 * a delete icon as soon as the user enters any text. Pressing the delete icon empties the text field.
 */
class EosUiSearchField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiSearchFieldStyle,
) : EosUiTextInput(context, attrs, defStyleAttr) {

    /**
     * Icon displayed at the end of the search field while there is text to delete.
     */
    var iconDelete: Drawable? = null
        set(value) {
            // Skips re-tinting and re-showing a drawable that is already set.
            if (value != field) {
                field = value
                // close icon colored by default
                value?.setTint(context.colorFromAttr(R.attr.eosUiColorGrey200))
                // Only shown now if it matches the current text; otherwise it waits for the next
                // text change.
                if (isTextDeletable()) normalEndIcon = value
            }
        }

    /**
     * Icon displayed at the end of the search field while no text is entered.
     */
    var iconSearch: Drawable? = null
        set(value) {
            if (value != field) {
                field = value
                // search icon colored by default
                value?.setTint(context.colorFromAttr(R.attr.eosUiColorGrey200))
                if (!isTextDeletable()) normalEndIcon = value
            }
        }

    /**
     * if true, when text is cleared, the field will switch back to normal state.
     */
    var resetToNormalWhenBlank = true

    /**
     * Whitespace-only text counts as nothing to delete, so it shows the search icon and the
     * end-icon click falls to the default.
     */
    private fun isTextDeletable() : Boolean { return !editText.text.isBlank() }

    init {
        // configure input type
        editText.inputType = InputType.TYPE_CLASS_TEXT

        // read attributes
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.EosUiSearchField,
            defStyleAttr,
            0
        )
        iconSearch = ContextCompat.getDrawable(
            context,
            a.getResourceId(R.styleable.EosUiSearchField_eosUiSearchIcon, R.drawable.eos_ui_ic_search)
        )
        iconDelete = ContextCompat.getDrawable(
            context,
            a.getResourceId(R.styleable.EosUiSearchField_eosUiCloseIcon, R.drawable.eos_ui_ic_close)
        )
        a.recycle()

        // deal with text change
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs after the text is already replaced, so isTextDeletable sees the new content.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // if configured, rest upon empty text
                if (resetToNormalWhenBlank && (s == null || s.isBlank())) fieldState = EosUiTextInput.State.NORMAL
                // update end icon
                normalEndIcon = if (isTextDeletable()) iconDelete else iconSearch
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    override fun dispatchNormalEndIconClick(view: View) {
        // is text is entered, empty the edit text
        if (isTextDeletable()) editText.text.clear()
        // otherwise, call default
        else super.dispatchNormalEndIconClick(view)
    }

}
