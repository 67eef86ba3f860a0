package de.rendavia.mticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.rendavia.mticket.model.manifest.Message;
import de.tickeos.mobile.android.R;

/**
 * A screen that shows the manifest's inline message of its type (if there is one to show) in the
 * view {@code R.id.tickeos_inline_message_container} of its layout.
 */
public abstract class BaseInlineMessageFragment extends BaseCartFragment implements MessagesHandlerInterface {

    private final MessagesHandler mMessagesHandler = new MessagesHandler();
    private ViewGroup mInlineMessageContainer;

    /**
     * @return the message type shown by this screen, e.g. "inline_dashboard" or "inline_cart"
     */
    protected abstract String getInlineMessageType();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInlineMessageContainer = view.findViewById(R.id.tickeos_inline_message_container);
        if (mInlineMessageContainer == null) {
            return;
        }
        Message message = MessagesChecker.getInstance().getMessage(requireContext(), getInlineMessageType());
        if (message == null) {
            mInlineMessageContainer.setVisibility(View.GONE);
            return;
        }
        mInlineMessageContainer.removeAllViews();
        ViewGroup content = (ViewGroup) LayoutInflater.from(requireContext())
                .inflate(R.layout.eos_ms_message_inline, mInlineMessageContainer, false);
        mInlineMessageContainer.addView(content);
        mInlineMessageContainer.setVisibility(View.VISIBLE);
        mMessagesHandler.setListener(this);
        mMessagesHandler.createInlineMessage(requireContext(), message, content);
    }

    @Override
    public void notifyMessageOpenWebLinkClicked(String link) {
        mActivity.openLink(link);
    }

    @Override
    public void notifyMessageOpenStoreLinkClicked(String link) {
        mActivity.openLink(link);
    }

    @Override
    public void notifyMessageFullscreenDialogCancelClick() {
    }

    @Override
    public void notifyMessageInlineDialogCancelClick() {
        if (mInlineMessageContainer != null) {
            mInlineMessageContainer.setVisibility(View.GONE);
        }
    }
}
