/*
 * Click listener bound to one option item and the fragment showing it. A click always forwards to
 * item.onAction(fragment).
 */
package de.rendavia.mticket.options;

import android.view.View;

import de.rendavia.mticket.options.items.BaseOptionItem;

public final class ItemClickListener implements View.OnClickListener {
    public final int actionId;
    public final BaseOptionItem item;
    public final BaseOptionFragment fragment;

    public ItemClickListener(BaseOptionItem item, BaseOptionFragment fragment, int actionId) {
        this.actionId = actionId;
        this.item = item;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0 and 1 and every other id lead to the same call, so the stored action id does not
        // change the outcome.
        switch (actionId) {
            case 0:
                item.onAction(fragment);
                return;
            case 1:
                item.onAction(fragment);
                return;
            default:
                item.onAction(fragment);
                return;
        }
    }
}
