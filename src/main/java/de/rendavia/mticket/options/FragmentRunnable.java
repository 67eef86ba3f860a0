/*
 * Runnable that calls back into a BaseOptionFragment: action id 0 rebuilds the fragment's list
 * through createListOnUiThread, and any other id shows the fragment's info dialog.
 */
package de.rendavia.mticket.options;

public final class FragmentRunnable implements Runnable {
    public final int actionId;
    public final BaseOptionFragment fragment;

    public FragmentRunnable(BaseOptionFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (actionId != 0) {
            fragment.showInfoDialog();
            return;
        }
        fragment.createListOnUiThread();
    }
}
