/*
 * Option screen for service entries that needs no login. Its structure is read from the active
 * backend's service options file, with "service_options" as the fallback name. The services item
 * is removed from the options menu while the screen shows, and navigation setup sets the services
 * headline.
 */
package de.rendavia.mticket.options;

import android.view.Menu;
import android.view.MenuInflater;

import de.rendavia.mticket.backend.BackendManager;
import de.tickeos.mobile.android.R;

public class ServiceOptionFragment extends BaseOptionFragment {

    public static final String TAG = "ServiceOptionFragment";
    private static final String FALLBACK_FILE_NAME = "service_options";

    @Override
    protected void setupNavigation() {
        super.setupNavigation();

        getNavigationController().setHeadline(mActivity.getResources().getString(de.tickeos.mobile.android.R.string.eos_ms_headline_services));
    }

    @Override
    protected OptionStructure getOptionStructure() {
        String filename = BackendManager.getActiveBackend().getServiceOptionsFilename();
        // The backend file and the fallback are alternatives, not merged as in InfoOptionFragment,
        // and the result is not filtered here.
        return super.readOptionFile(filename, FALLBACK_FILE_NAME);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.tickeos_main_menu_services);
    }

}
