package de.rendavia.mticket;

/**
 * Host callbacks of the manifest messages shown by {@link MessagesHandler}.
 */
public interface MessagesHandlerInterface {
    void notifyMessageOpenWebLinkClicked(String link);

    void notifyMessageOpenStoreLinkClicked(String link);

    void notifyMessageFullscreenDialogCancelClick();

    void notifyMessageInlineDialogCancelClick();
}
