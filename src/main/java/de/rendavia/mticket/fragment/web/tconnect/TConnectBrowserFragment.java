package de.rendavia.mticket.fragment.web.tconnect;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.tconnect.TConnectServer;

/**
 * Web login at a TConnect server (the account area gives it its screen).
 */
public class TConnectBrowserFragment extends BaseFragment {

    private final TConnectServer mServer;
    private final String mTitle;

    public TConnectBrowserFragment(TConnectServer server, String title) {
        mServer = server;
        mTitle = title;
    }
}
