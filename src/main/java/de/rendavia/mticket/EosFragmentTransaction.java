package de.rendavia.mticket;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment transaction parked by {@link EosFragmentManager} while the activity state is saved.
 */
public class EosFragmentTransaction {
    private final Fragment mFragment;
    private final boolean mAddToBackStack;
    private final String mTag;
    private final Bundle mArgs;
    private final int mAction;

    public EosFragmentTransaction(Fragment fragment, boolean addToBackStack, String tag, Bundle args, int action) {
        mFragment = fragment;
        mAddToBackStack = addToBackStack;
        mTag = tag;
        mArgs = args;
        mAction = action;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public boolean isAddToBackStack() {
        return mAddToBackStack;
    }

    public String getTag() {
        return mTag;
    }

    public Bundle getArgs() {
        return mArgs;
    }

    public int getAction() {
        return mAction;
    }
}
