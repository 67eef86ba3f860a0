package de.rendavia.mticket.options.items;

import de.rendavia.mticket.options.BaseOptionFragment;

/**
 * An item without an action (a message text, or a type this build does not handle).
 */
public class MessageOptionItem extends BaseOptionItem {

    @Override
    public void onAction(BaseOptionFragment fragment) {
    }
}
