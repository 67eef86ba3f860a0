/*
 * Base for dialog fields whose content is a text editor supplied by the subclass, wrapped in a
 * shared layout with an error line and an optional description. The wrapper is inflated once, on
 * first need, and reused for every showing of the dialog. Showing the dialog fills the editor with
 * the current value and focuses it, then moves the cursor to the end on the next message loop.
 * Local validation errors and resets drive the error line inside the dialog as well as the
 * parent's error handling.
 */
package de.rendavia.mticket.view.viewtypes;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.tickeos.mobile.android.R;

public abstract class ViewTypeCustomAlertDialog extends ViewTypeAlertDialog {

	private static final String TAG = "ViewTypeCustomAlertDialog";

	/**
	 * These views are all null until getDialogView first runs, and then stay fixed for the
	 * instance.
	 */
	private TextEditorInterface mClientDialogView;
	private TextView mDialogError;
	private ViewGroup mDialogView;
	private TextView mDialogDesc;

	public ViewTypeCustomAlertDialog(LayoutFieldManager lfm, String iconName) {
		super(lfm, iconName);
	}

	public abstract TextEditorInterface createDialogView();

	@Override
	public AlertDialog.Builder buildDialog(AlertDialog.Builder builder) {
		builder.setView(getDialogView());
		builder.setPositiveButton(R.string.eos_ms_dialog_set, this);
		builder.setNegativeButton(R.string.eos_ms_dialog_cancel, this);
		return builder;
	}

	public TextEditorInterface getClientDialogView() {
		// Building the wrapper is what creates the editor, so this forces it.
		if (mClientDialogView == null) {
			this.getDialogView();
		}

		return mClientDialogView;
	}

	@Override
	public AlertDialog getDialog() {
		return super.getDialog();
	}

	public View getDialogView() {
		if (mDialogView == null) {
			// Inflated against the parent view for layout parameters but not attached (false); the
			// dialog attaches it.
			mDialogView = (ViewGroup) LayoutInflater.from(getContext())
					.inflate(R.layout.eos_ms_custom_dialog_view_wrapper, getLayoutFieldManager().getParentView(), false);

			// createDialogView is called once per instance, here.
			mClientDialogView = createDialogView();
			mDialogView.addView(mClientDialogView.getView());
			mDialogError = (TextView) mDialogView.findViewById(R.id.dialog_error);

			String desc = getLayoutFieldManager().getModel().getDescription();
			// The description is shown only when it has non-blank text; otherwise mDialogDesc
			// stays null and the view keeps its layout visibility.
			if (desc != null && desc.trim().length() > 0) {
				mDialogDesc = mDialogView.findViewById(R.id.dialog_desc);
				mDialogDesc.setText(desc);
				mDialogDesc.setVisibility(View.VISIBLE);
			}

		}
		return mDialogView;
	}

	/**
	 * Clears and hides the dialog's error text.
	 */
	@Override
	public void resetError() {
		// Before the wrapper exists there is no error view to clear, but the parent reset still
		// runs.
		if (mDialogError != null) {
			mDialogError.setText(null);
			mDialogError.setVisibility(View.GONE);
		}

		super.resetError();
	}

	/**
	 * Enables or disables a button in the dialog.
	 *
	 * @param whichButton can be DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE
	 * @param enabled     if true the button will be enabled, false the button will be disabled
	 */
	protected void setButtonEnabled(int whichButton, boolean enabled) {
		// getButton gives null for a button the dialog lacks, and that case is ignored.
		Button button = getDialog().getButton(whichButton);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * Sets the client dialog view's error message.
	 *
	 * @param error The error to set.
	 */
	@Override
	public void setLocalValidationError(String error) {
		// The in-dialog error is set only once the wrapper exists; the parent is always told about
		// the error.
		if (mDialogError != null) {
			mDialogError.setText(error);
			mDialogError.setVisibility(View.VISIBLE);
		}

		super.setLocalValidationError(error);
	}

	@Override
	public void showDialog() {
		super.showDialog();
		// Text equal to the default value is not copied in, so the editor keeps its own initial
		// text in that case.
		if (getValue() != null && !getValue().equals(getDefaultValueFromContent())) {
			mClientDialogView.setText(getValue());
		}
		EosViewUtils.setKeyboardFocus(mClientDialogView.getView());

		// A zero-delay post runs after the current message, so the cursor moves only once the text
		// set above has been applied.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mClientDialogView.setCursorToEnd();
			}
		}, 0);
	}

	/**
	 * Contract the editor returned by createDialogView must meet.
	 */
	public interface TextEditorInterface {
		View getView();
		void setText(String text);
		String getText();
		void setCursorToEnd();
	}
}
