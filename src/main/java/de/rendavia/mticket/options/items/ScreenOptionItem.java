package de.rendavia.mticket.options.items;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.fragment.customercredit.CustomerCreditFragment;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.password.CustomerLoginCredentialsFragment;
import de.rendavia.mticket.fragment.ticketuser.TicketUserListFragment;
import de.rendavia.mticket.options.BaseOptionFragment;

/**
 * An item that opens an account screen: personal data, login data, ticket users or customer credit.
 */
public class ScreenOptionItem extends BaseOptionItem {

    @Override
    public void onAction(BaseOptionFragment fragment) {
        Fragment screen;
        switch (type) {
            case "customer_data":
                // Request code 1: the info screen takes over a changed user name.
                screen = new CustomerDataFragment();
                screen.setTargetFragment(fragment, 1);
                break;
            case "change_credentials":
                screen = new CustomerLoginCredentialsFragment();
                break;
            case "ticket_users":
                screen = new TicketUserListFragment();
                break;
            default:
                screen = new CustomerCreditFragment();
        }
        fragment.startFragment(screen, type);
    }
}
