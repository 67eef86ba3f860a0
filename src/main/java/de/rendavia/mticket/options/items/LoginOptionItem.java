package de.rendavia.mticket.options.items;

import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.session.MobileShopSession;

/**
 * The user card: logs in when nobody is logged in, else offers the logout; its info is the
 * username.
 */
public class LoginOptionItem extends BaseOptionItem {

    public interface LoginOptionItemListener {
        void loginUser();

        void logoutUser();
    }

    @Override
    public String getInfo() {
        try {
            return MobileShopSession.getUsername(mContext);
        } catch (NoUsernameException e) {
            return super.getInfo();
        }
    }

    @Override
    public void onAction(BaseOptionFragment fragment) {
        if (MobileShopSession.isCurrentAuthTypeRegistered(mContext) && MobileShopSession.isAuthenticated(mContext)) {
            fragment.logoutUser();
        } else {
            fragment.loginUser();
        }
    }
}
