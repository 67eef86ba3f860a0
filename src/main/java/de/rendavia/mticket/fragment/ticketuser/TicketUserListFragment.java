/*
 * Lists the travellers through one TicketUserListAdapter that lives as long as the fragment and
 * reloads while the fragment is resumed. Editing and creating go to TicketUserEditFragment with
 * this fragment as its target. The edit screen's RESULT_OK result carries the saved user, whose id
 * the adapter then marks as selected. Deleting goes through a confirmation dialog and the
 * adapter's deleteObject.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;

/**
 * The travellers: the "me" row and the saved ticket users. A tap edits a user, the add button
 * creates one, a long press deletes one.
 */
public class TicketUserListFragment extends BaseFragment implements TicketUserListAdapter.AdapterCallback {

    public static final String TAG = "TicketUserListFragment";
    /**
     * The request code matched in onActivityResult to tell the edit screen's result from others.
     */
    private static final int REQUEST_EDIT = 1;

    private TicketUserListAdapter mAdapter;
    private ListView mListView;

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One adapter for the fragment's life: the edit screen's result reaches it before the view
        // is rebuilt, also in a fragment restored after the activity was recreated.
        mAdapter = new TicketUserListAdapter(requireContext(), new ArrayList<>());
        // The fragment receives the adapter's taps and long presses.
        mAdapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.eos_ms_tickeos_fragment_ticketuser_list, container, false);
        mListView = root.findViewById(R.id.ticketuser_list);
        mListView.setAdapter(mAdapter);
        // Null opens the edit screen for a new user.
        root.findViewById(R.id.btn_add).setOnClickListener(v -> editTicketUser(null));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopReload in onPause, so the reload is tied to the resumed state.
        mAdapter.asyncReload();
    }

    @Override
    public void onPause() {
        mAdapter.stopReload();
        super.onPause();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(R.string.eos_ms_headline_ticketusers);
        getNavigationController().hideButton();
    }

    private void editTicketUser(TicketUser user) {
        TicketUserEditFragment fragment = new TicketUserEditFragment(user);
        // The target fragment and request code route the edit screen's result back to
        // onActivityResult here.
        fragment.setTargetFragment(this, REQUEST_EDIT);
        startFragment(fragment, "TicketUserEditFragment");
    }

    @Override
    public void onTicketUserClick(TicketUser user) {
        // The "me" row (null) stands for the logged-in customer and is not edited here.
        if (user != null) {
            editTicketUser(user);
        }
    }

    @Override
    public void onTicketUserLongClick(View view) {
        // The user is looked up from the pressed row's position before the dialog opens. The
        // confirm button passes that captured user to deleteObject, whatever the list holds by
        // then.
        final TicketUser user = mAdapter.getTicketUserAtPosition(mListView.getPositionForView(view));
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.eos_ms_tickeos_title_delete_ticketuser)
                .setMessage(R.string.eos_ms_tickeos_msg_delete_ticketuser)
                .setPositiveButton(R.string.eos_ms_dialog_set, (dialog, which) -> mAdapter.deleteObject(user))
                .setNegativeButton(R.string.eos_ms_dialog_cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit is handled here. Its data must then be non-null and carry
        // RES_TICKETUSER, because both are dereferenced.
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            TicketUser user = data.getParcelableExtra(TicketUserEditFragment.RES_TICKETUSER);
            mAdapter.setSelectedId(user.getId());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
