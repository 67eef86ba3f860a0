/*
 * Adds a text field's local checks when it is built and edits its value in a dialog. The
 * constructor adds a required check and, if the content holds a "pattern", a pattern check, in
 * that order. createDialogView wraps a single-line EditText in a TextEditorInterface. When the
 * dialog's positive button is pressed, onClick clears the shown error and stores the editor's text
 * as the value. onCreateView keeps the row holder so that getViewHolder can hand it out later.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;
import de.rendavia.mticket.view.validator.PatternValidator;
import de.rendavia.mticket.view.validator.RequiredValidator;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

/**
 * A text field: the row shows the label and the value, a tap opens a text editor in a dialog.
 * Required fields and fields with a content "pattern" are checked locally.
 */
public class ViewTypeTextInput extends ViewTypeCustomAlertDialog {
    /**
     * Set in onCreateView; it is null until the row view has been created.
     */
    private EosUiViewHolderListItem mHolder;

    public ViewTypeTextInput(LayoutFieldManager lfm, String iconName) {
        super(lfm, iconName);
        // Added before the pattern check, so it comes first in the field's validator order.
        if (isRequired()) {
            getValidators().add(new RequiredValidator(this, getContext().getString(R.string.eos_ms_validator_required)));
        }
        // The pattern string is taken as it stands from the content; its error message is the
        // generic pattern text.
        if (getModel().getContent().has("pattern")) {
            getValidators().add(new PatternValidator(this, getModel().getContent().get("pattern").getAsString(),
                    getContext().getString(R.string.eos_ms_validator_pattern)));
        }
    }

    @Override
    public TextEditorInterface createDialogView() {
        final EditText editText = new EditText(getContext());
        // A single line, so Enter cannot add line breaks to the value.
        editText.setSingleLine(true);
        return new TextEditorInterface() {
            @Override
            public View getView() {
                return editText;
            }

            @Override
            public void setText(String text) {
                editText.setText(text);
            }

            @Override
            public String getText() {
                return editText.getText().toString();
            }

            @Override
            public void setCursorToEnd() {
                // Puts the cursor after the last character, for example at index 5 for "Hello".
                editText.setSelection(editText.getText().length());
            }
        };
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button stores the text; any other button leaves the old value
        // unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Clears the old error first, so a newly entered value does not carry a stale message
            // from an earlier failed check.
            resetError();
            setValue(getClientDialogView().getText());
        }
    }

    @Override
    public EosUiViewHolderListItem getViewHolder() {
        return mHolder;
    }

    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        mHolder = new EosUiViewHolderListItem(new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconLabelStyle));
        mHolder.setHeadlineText(content.getLabel());
        // Taps on the row are handled by this object.
        mHolder.setOnClickListener(this);
        return mHolder;
    }
}
