package de.rendavia.mticket.fragment.login;

import de.rendavia.mticket.model.tconnect.TConnectServer;

/**
 * A tap on a row of the Tickeos Connect server list.
 */
public interface ItemClickCallback {
    void onClick(TConnectServer server);
}
