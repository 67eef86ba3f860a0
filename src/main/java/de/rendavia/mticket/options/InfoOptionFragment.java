/*
 * Option screen for information entries that needs no login. It builds its structure from a
 * bundled default file, then appends the groups from the active backend's info file if the backend
 * names one, and filters the merged result before returning it. It also removes the info entry
 * from the options menu and records a tracking page event on resume. It saves a changed username
 * returned for request code 1.
 */
package de.rendavia.mticket.options;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

public class InfoOptionFragment extends BaseOptionFragment {

    public static final String TAG = "InfoOptionFragment";
    private static final String FALLBACK_FILE_NAME = "eos_ms_info_options";

    @Override
    protected void setupNavigation() {
        super.setupNavigation();

        getNavigationController().setHeadline(mActivity.getResources().getString(R.string.eos_ms_headline_information));
    }

    @Override
    protected OptionStructure getOptionStructure() {
        OptionStructure infoOptions = new OptionStructure();
        // The default groups are added first, so they come before any backend groups in the merged
        // list.
        OptionStructure infoDefaultOptions = readOptionFile(FALLBACK_FILE_NAME, FALLBACK_FILE_NAME);
        infoOptions.addAllOptionGroups(infoDefaultOptions.getOptionGroups());

        String filename = BackendManager.getActiveBackend().getInfoOptionsFilename();
        // If the backend gives no file name, only the default groups remain.
        if (filename != null) {
            OptionStructure serviceOptions = readOptionFile(filename, filename);
            infoOptions.addAllOptionGroups(serviceOptions.getOptionGroups());
        }
        filterOptionStructureObjects(infoOptions);
        return infoOptions;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the menu entry that leads to this same screen while the screen is showing.
        menu.removeItem(de.tickeos.mobile.android.R.id.tickeos_main_menu_info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled here, and any other result goes to the
        // superclass. The username is saved only if it is non-null and contains at least one
        // graphic character, so an empty or all-whitespace value leaves the stored name unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String newUsername = data.getStringExtra("customerUsername");
            if(newUsername != null && TextUtils.isGraphic(newUsername)){
                MobileShopSession.updateUsername(getActivity(), newUsername);
            }
        }else {
            // pass result to super class
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracking.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.eos_ms_tickeos_tracking_view_info_option));
    }
}
