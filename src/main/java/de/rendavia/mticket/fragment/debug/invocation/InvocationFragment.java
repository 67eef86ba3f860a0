/*
 * Shows one recorded invocation event as text and lets the user share that same text through a
 * chooser. The event travels in the arguments bundle under ARG_INVOCATION. It is read back in
 * onCreate and rendered in onCreateView. onClick rebuilds the text with the same appendFullInfo
 * call, so the shared message matches what is on screen.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.helper.Helper;
import de.rendavia.mticket.peer.invocation.InvocationEvent;
import de.tickeos.mobile.android.R;

public class InvocationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The key is prefixed with the class name so it stays distinct from other keys that may sit in
     * the same arguments bundle.
     */
    private static final String ARG_INVOCATION = InvocationFragment.class.getName() + ".INVOCATION";

    private InvocationEvent mEvent;

    public InvocationFragment() {
    }

    /**
     * Stores the event in the arguments bundle rather than a field, so a fragment recreated
     * through the empty constructor still finds it in onCreate.
     */
    public InvocationFragment(final InvocationEvent event) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_INVOCATION, event);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by the event constructor; the empty constructor alone leaves
        // nothing here to read.
        mEvent = getArguments().getParcelable(ARG_INVOCATION);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void setupNavigation() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.eos_ms_tickeos_fragment_invocation, container, false);
        final TextView tvContent = rootView.findViewById(R.id.tv_content);
        rootView.findViewById(R.id.btn_send).setOnClickListener(this);
        final StringBuilder sb = new StringBuilder();
        mEvent.appendFullInfo(sb, 1);
        tvContent.setText(sb);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        // The subject is the shop app name followed by " log".
        i.putExtra(Intent.EXTRA_SUBJECT, Helper.getMobileShopAppName(getActivity()) + " log");

        final StringBuilder sb = new StringBuilder();
        mEvent.appendFullInfo(sb, 1);
        i.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // The message/rfc822 type steers the chooser toward email apps.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, getString(R.string.eos_ms_btn_send)));
    }
}
