/*
 * Builds an information screen about the app build, the active backend, the device, bundled
 * libraries, licenses and the secure-ticketing provider, and lets the user share the same data as
 * plain text. onCreateView inflates the layout, keeps the panels in fields and fills each one once
 * from the backend that BackendManager.getActiveBackend() returns. When the G&D feature is on but
 * the accessor has not finished initialising, the fragment registers itself as init listener and
 * shows placeholder text. It rebuilds that panel on the callback, and onStop unregisters it. The
 * send button assembles a text report from the same sources on each click and passes it to a share
 * chooser.
 */
package de.rendavia.mticket.fragment.debug;

import static de.rendavia.mticket.helper.ManifestMetaDataSourceKt.getMetaData;
import static java.lang.Math.abs;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.payment.PaymentStoringManager;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.helper.Helper;
import de.rendavia.mticket.helper.ManifestMetaDataKey;
import de.rendavia.mticket.internal.LibraryCheck;
import de.rendavia.mticket.secureticketing.SecureTicketingAccessor;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiBadgeDouble;
import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiListItem;
import eos.uptrade.ui_components.EosUiText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Serves as both the send-button click listener and the secure-ticketing init listener, so the
 * same instance must be taken off the accessor's listener list, which onSecureTicketingInitDone
 * and onStop do.
 */
public class AppInfoFragment extends BaseFragment implements View.OnClickListener, SecureTicketingAccessor.SecureTicketingInitDoneListener {

    private static final String TAG = "AppInfoFragment";

    /**
     * The setter methods only append children to these panels; only the secure-ticketing panel is
     * ever cleared, in onSecureTicketingInitDone.
     */
    private LinearLayout mCustomerPanel;
    private LinearLayout mDependenciesPanel;
    private LinearLayout mDevicePanel;
    private LinearLayout mLicensesPanel;
    private LinearLayout mSecureTicketingPanel;
    /**
     * Headline above the secure-ticketing panel, hidden when the active backend lacks the G&D
     * feature.
     */
    private EosUiText mSecureTicketingHeadline;
    private LinearLayout mVersionPanel;
    /**
     * Used for parsing BUILD_DATE, so the BUILD_DATE
     * metadata must match "yyyy-MM-dd hh:mm" to parse.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.eos_ms_fragment_app_info, container, false);
        mVersionPanel = view.findViewById(R.id.version_panel);
        mCustomerPanel = view.findViewById(R.id.customer_panel);
        mDevicePanel = view.findViewById(R.id.device_panel);
        mDependenciesPanel = view.findViewById(R.id.dependencies_panel);
        mLicensesPanel = view.findViewById(R.id.licenses_panel);
        mSecureTicketingPanel = view.findViewById(R.id.secure_panel);
        mSecureTicketingHeadline = view.findViewById(R.id.secure_headline);

        final EosUiButton btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        // The backend is read once here and passed to most setters, while setSecureTicketingInfos
        // and the report helpers query BackendManager again themselves.
        Backend backend = BackendManager.getActiveBackend();
        setVersionInfos(backend);
        setCustomerInfos(backend);
        setDeviceInfos(backend);
        setDependencies();
        setLicenses(backend);
        setSecureTicketingInfos();

        return view;
    }

    private String getAnonymousType() {
        return ServiceUtils.getAnonymousType(getContext());
    }

    private String getCartProductLifeTime() {
        // The backend offset is treated as milliseconds and shown in seconds by dividing it by
        // 1000.
        return (BackendManager.getActiveBackend().getCartProductDeleteOffset() / 1000) + " Seconds";
    }

    private String getClientId() {
        // Stays empty when the backend lacks the G&D feature, so the report line after the
        // identifier label is blank.
        String msg = "";
        if (BackendManager.getActiveBackend().hasFeatureSecureTicketingGd()) {
            if (SecureTicketingAccessor.getInstance(getContext()).isInitDone()) {
                msg = "\n" + getString(R.string.eos_ms_tickeos_info_subtitle_provider_gd) + ": " + SecureTicketingAccessor.getInstance(getContext()).getTechnicalClientId();
            } else {
                // Registering here means a later init completion calls onSecureTicketingInitDone,
                // which refreshes only the on-screen panel; a report already sent keeps the error
                // note.
                SecureTicketingAccessor.getInstance(getContext()).addInitDoneListener(this);
                msg = "\n" + getString(R.string.eos_ms_tickeos_info_subtitle_provider_error_gd);
            }
        }
        return msg;
    }

    private String getDefaultLocale() {
        // Reads only the primary configuration locale, unlike getLocalesInConfiguration, which
        // lists all of them.
        return getResources().getConfiguration().locale.toLanguageTag();
    }

    private String getFormattedServerTimeOffset() {
        // ServiceUtils.getRealTimeOffset supplies the offset in milliseconds; its sign becomes the
        // prefix and its magnitude is split into day, hour, minute and second fields.
        long milliSecondsOffset = ServiceUtils.getRealTimeOffset();
        long value = abs(milliSecondsOffset);
        // A zero offset gets the "-" prefix because only strictly positive values take "+".
        String offsetPrefix = milliSecondsOffset > 0 ? "+" : "-";
        // Each modulo drops the part already counted by the next larger unit: 90061000 ms gives 1
        // day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 90061 % 60 = 1 second, so
        // "+01d:01h:01m:01s". A fixed locale keeps the digit form independent of the device
        // locale.
        String formattedOffset = String.format(Locale.GERMANY, "%02dd:%02dh:%02dm:%02ds",
                TimeUnit.MILLISECONDS.toDays(value),
                TimeUnit.MILLISECONDS.toHours(value) % TimeUnit.DAYS.toHours(1),
                TimeUnit.MILLISECONDS.toMinutes(value) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(value) % TimeUnit.MINUTES.toSeconds(1));
        return offsetPrefix + formattedOffset;
    }

    private String getInfoString() {
        // Builds the shared report body in groups separated by blank lines: build metadata,
        // backend data, device data, sorted licenses, then timing, payment, identifier and locale
        // lines. Every value is fetched when the button is pressed, so the report reflects the
        // state at that moment.
        final Backend backend = BackendManager.getActiveBackend();
        StringBuilder info = new StringBuilder();

        info.append(Helper.getMobileShopAppName(getActivity()))
                .append(" ")
                .append(Helper.getBuildType())
                .append(" ")
                .append(Helper.getMobileShopVersionName(getActivity()))

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_subtitle_branch) + " ").append(getMetaData(getContext(), ManifestMetaDataKey.BRANCH))
                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_subtitle_flavor) + " ").append(getMetaData(getContext(), ManifestMetaDataKey.FLAVOR))

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_revision) + " ")
                .append(getMetaData(getContext(), ManifestMetaDataKey.REVISION))
                .append(" - ")
                .append(getMetaData(getContext(), ManifestMetaDataKey.COMMIT_HASH))

                .append("\n");

        // Parses the same way as setVersionInfos: a BUILD_DATE that does not match the sdf pattern
        // falls back to the epoch and the error is only logged, so the report still gets a date.
        Date d;
        try {
            d = sdf.parse(getMetaData(getContext(), ManifestMetaDataKey.BUILD_DATE));
        } catch (ParseException e) {
            d = new Date(0);
            LogCat.e(TAG, "onCreateView Date ParseException" + e.getMessage());
        }
        // Only the date part is printed, in the device's medium date style; the parsed time of day
        // is dropped.
        info.append(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(d))

                .append("\n")
                .append(getContext().getPackageName())

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_eosui_version) + ": " + getString(R.string.eos_ui_project_version))


                .append("\n\n")
                .append(backend.getKey())

                .append("\n")
                .append(backend.getClientName())

                .append("\n")
                .append(getString(R.string.eos_ms_mobile_service_api_name))
                .append(": ")
                .append(backend.getMobileServiceAPIVersion())

                .append("\n\n")
                .append(backend.getOS()).append(" ")
                .append(backend.getOSVersion())

                .append("\n")
                .append(backend.getDevice())

                .append("\n")
                .append(LibraryCheck.getLibraryInfo(getContext()))

                .append("\n\n")
                .append(getString(R.string.eos_ms_tickeos_info_headline_licenses) + ": ")
                .append("\n");

        // Uses the same ListUtils.sortList call as setLicenses, so the report lists licenses in
        // the same order as the panel.
        for (String license : ListUtils.sortList(backend.getLicensesArray())) {
            info.append(license)
                    .append("\n");
        }

        // The last used payment id is read through a new PaymentStoringManager over a
        // QuickCheckoutPaymentRepository for this context.
        info.append("\n\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_offset) + ": ")
                .append(getFormattedServerTimeOffset())

                .append("\n\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_life_time) + ": ")
                .append(getCartProductLifeTime())

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_last_sync) + ": ")
                .append(getLastManifestSync())

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_subtitle_device_identifier) + ": ")
                .append(getClientId())

                .append("\n\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_last_payment) + ": ")
                .append(new PaymentStoringManager(new QuickCheckoutPaymentRepository(getContext())).
                        loadLastUsedPaymentIdLocal())

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_anonymous_type) + ": ")
                .append(getAnonymousType())

                .append("\n\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_locale_preferences) + ": ")
                .append(getLocalePreferences())

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_locale_configuration) + ": ")
                .append(getLocalesInConfiguration())

                .append("\n")
                .append(getString(R.string.eos_ms_tickeos_info_title_locale_default) + ": ")
                .append(getDefaultLocale());

        return info.toString();
    }

    private String getLastManifestSync() {
        // Stays "-" when reading the sync date throws or when the shifted value is not positive.
        String lastSyncDate = "-";
        try {
            long date = ServiceUtils.getLastManifestSyncDate(getContext());
            // Shifts the stored value by the difference between wall-clock time and uptimeMillis,
            // turning a timestamp on the uptime clock into wall-clock milliseconds before
            // formatting.
            date += System.currentTimeMillis() - SystemClock.uptimeMillis();
            if (date > 0) {
                Date d = new Date(date);
                lastSyncDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(d);
            }
        } catch (Exception e) {
            LogCat.e(TAG, "onCreateView Date ParseException" + e.getMessage());
        }
        // A constant, not derived from the sync: 8 * 60 * 60 * 1000 / 24 = 1200000 ms, which the
        // next lines format as "00h:20m"; abs does not change this positive value.
        long update = abs(8 * 60 * 60 * 1000 / 24);
        // Minutes are total minutes minus whole hours in minutes, e.g. 20 - 0 = 20.
        String offset = String.format(Locale.GERMANY, "%02dh:%02dm",
                TimeUnit.MILLISECONDS.toHours(update),
                TimeUnit.MILLISECONDS.toMinutes(update) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(update)));
        return lastSyncDate + " (" + offset + ")";
    }

    private String getLocalePreferences() {
        // Lists the user's preferred locales as comma-separated language tags.
        return LocaleListCompat.getDefault().toLanguageTags();
    }

    private String getLocalesInConfiguration() {
        // Lists every locale of the current resource configuration, in priority order.
        return ConfigurationCompat.getLocales(getResources().getConfiguration()).toLanguageTags();
    }


    /**
     * Adds two cart-icon rows: the backend display name, then the client name followed by the app
     * version for this context.
     */
    private void setCustomerInfos(Backend backend) {
        EosUiListItem itemCart = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemCart.setHeadlineText(backend.getDisplayName());
        itemCart.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_cart);
        mCustomerPanel.addView(itemCart);

        EosUiListItem itemClient = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemClient.setHeadlineText(backend.getClientName() + " " + backend.getAppVersion(getContext()));
        itemClient.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_cart);
        mCustomerPanel.addView(itemClient);
    }

    private void setDependencies() {
        // Adds one badge per LibraryCheck.LIBRARIES entry; the key is the label and the name for
        // the version lookup, and the value is what isEnabled checks.
        for (Map.Entry<String, String> entry : LibraryCheck.LIBRARIES.entrySet()) {
            final EosUiBadgeDouble uiBadge = new EosUiBadgeDouble(getContext());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The dimensions are truncated to int pixels; the horizontal margin goes on both sides
            // and the vertical margin only below, leaving a gap beneath each badge.
            int marginHorizontal = (int) getContext().getResources().getDimension(R.dimen.eos_ms_eos_default_list_item_margin_horizontal);
            int marginVertical = (int) getContext().getResources().getDimension(R.dimen.eos_ms_eos_default_list_item_margin_vertical);

            params.setMargins(marginHorizontal, 0, marginHorizontal, marginVertical);

            uiBadge.setLayoutParams(params);
            uiBadge.setType(EosUiBadgeDouble.Type.DOUBLE_LIGHT);
            uiBadge.setLeftText(entry.getKey());
            // Enabled libraries show their version followed by a check mark; others show only a
            // cross.
            uiBadge.setRightText(LibraryCheck.isEnabled(entry.getValue()) ? LibraryCheck.getVersion(getContext(), entry.getKey()) + " ✔" : "❌");
            mDependenciesPanel.addView(uiBadge);
        }
    }

    /**
     * Adds two phone-icon rows: OS name with version, then the device string.
     */
    private void setDeviceInfos(Backend backend) {
        EosUiListItem itemMobile = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemMobile.setHeadlineText(backend.getOS() + " " + backend.getOSVersion());
        itemMobile.setSubtitleText(getString(R.string.eos_ms_tickeos_info_subtitle_os));
        itemMobile.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_mobile);
        mDevicePanel.addView(itemMobile);

        itemMobile = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemMobile.setHeadlineText(backend.getDevice());
        itemMobile.setSubtitleText(getString(R.string.eos_ms_tickeos_info_subtitle_device));
        itemMobile.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_mobile);
        mDevicePanel.addView(itemMobile);
    }

    private void setLicenses(Backend backend) {
        // Adds one subtitle-style row per license, in sorted order, with no icon.
        for (String license : ListUtils.sortList(backend.getLicensesArray())) {

            EosUiListItem itemLicence = new EosUiListItem(getContext(), null, R.attr.eosUiListItemSubtitle);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Negative raw-pixel margins above, below and on the right pull the rows closer
            // together and extend them past the right edge; these values are not scaled by
            // density.
            params.setMargins(0, -20, -80, -20);

            itemLicence.setLayoutParams(params);
            itemLicence.setHeadlineText(license);
            mLicensesPanel.addView(itemLicence);
        }
    }

    /**
     * Runs at creation and again after init completes; the panel must be empty before a repeat
     * call, which onSecureTicketingInitDone ensures by clearing it first.
     */
    private void setSecureTicketingInfos() {
        if (BackendManager.getActiveBackend().hasFeatureSecureTicketingGd()) {
            EosUiListItem itemLicence = new EosUiListItem(getContext(), null, R.attr.eosUiListItemSubtitle);
            itemLicence.setHeadlineText("G&D");
            itemLicence.setSubtitleText(getString(R.string.eos_ms_tickeos_info_subtitle_provider));
            mSecureTicketingPanel.addView(itemLicence);

            String id = "";
            // While initialisation is pending, this instance registers for the callback and the
            // row shows the error placeholder until the panel is rebuilt.
            if (SecureTicketingAccessor.getInstance(getContext()).isInitDone()) {
                id = SecureTicketingAccessor.getInstance(getContext()).getTechnicalClientId();
            } else {
                SecureTicketingAccessor.getInstance(getContext()).addInitDoneListener(this);
                id = getString(R.string.eos_ms_tickeos_info_subtitle_provider_error);
            }
            itemLicence = new EosUiListItem(getContext(), null, R.attr.eosUiListItemSubtitle);
            itemLicence.setHeadlineText(id);
            itemLicence.setSubtitleText(getString(R.string.eos_ms_tickeos_info_subtitle_device_identifier));
            mSecureTicketingPanel.addView(itemLicence);
        } else {
            // Without the feature the panel stays empty, so only its headline needs hiding.
            mSecureTicketingHeadline.setVisibility(View.GONE);
        }
    }

    private void setVersionInfos(Backend backend) {
        // A parse failure falls back to the epoch, so the revision row still gets a date subtitle.
        Date d;
        try {
            d = sdf.parse(getMetaData(getContext(), ManifestMetaDataKey.BUILD_DATE));
        } catch (ParseException e) {
            d = new Date(0);
            LogCat.e(TAG, "onCreateView Date ParseException" + e.getMessage());
        }
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        // Adds four rows in this order: app name with build type and version, mobile service API
        // version, branch, then revision and commit hash with the build date as subtitle.
        EosUiListItem itemVersion = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemVersion.setHeadlineText(Helper.getMobileShopAppName(getActivity()) + " "
                + Helper.getBuildType() +
                " " + Helper.getMobileShopVersionName(getActivity()));
        itemVersion.setSubtitleText(getString(R.string.eos_ms_tickeos_info_subtitle_library));
        itemVersion.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_sdcard);
        mVersionPanel.addView(itemVersion);

        itemVersion = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemVersion.setHeadlineText(backend.getMobileServiceAPIVersion());
        itemVersion.setSubtitleText(getString(R.string.eos_ms_mobile_service_api_name));
        itemVersion.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_sdcard);
        mVersionPanel.addView(itemVersion);

        itemVersion = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemVersion.setHeadlineText(getMetaData(getContext(), ManifestMetaDataKey.BRANCH));
        itemVersion.setSubtitleText(getString(R.string.eos_ms_tickeos_info_subtitle_branch));
        itemVersion.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_sdcard);
        mVersionPanel.addView(itemVersion);

        itemVersion = new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconStyle);
        itemVersion.setHeadlineText(getString(R.string.eos_ms_tickeos_info_title_revision) + " " + getMetaData(getContext(), ManifestMetaDataKey.REVISION) +
                " - " + getMetaData(getContext(), ManifestMetaDataKey.COMMIT_HASH));
        itemVersion.setSubtitleText(df.format(d));
        itemVersion.getLeftIconView().setIconDrawableRes(R.drawable.eos_ui_ic_time);
        mVersionPanel.addView(itemVersion);
    }

    @Override
    public void onClick(View v) {
        // The report text is built at click time; the message/rfc822 type marks the content as an
        // email-style message for the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, Helper.getMobileShopAppName(getActivity()) + " " + getString(R.string.eos_ms_tickeos_info_headline_version));
        intent.putExtra(Intent.EXTRA_TEXT, getInfoString());
        intent.setType("message/rfc822");

        // The chooser makes the user pick the target app on each send.
        startActivity(Intent.createChooser(intent, getString(R.string.eos_ms_btn_send)));
    }

    @Override
    public void onSecureTicketingInitDone() {
        // Clearing first keeps the provider and identifier rows from appearing twice; the rebuild
        // then finds init done and shows the technical client id.
        mSecureTicketingPanel.removeAllViews();
        setSecureTicketingInfos();
        // Unregistering after the rebuild stops later notifications from rebuilding the panel
        // again.
        SecureTicketingAccessor.getInstance(getContext()).removeInitDoneListener(this);
    }

    @Override
    public void onStop() {
        try {
            // Removes any registration made by getClientId or setSecureTicketingInfos, so the
            // accessor does not call back into a stopped fragment.
            SecureTicketingAccessor.getInstance(getContext()).removeInitDoneListener(this);
        } catch (NoClassDefFoundError e) {
            // secure ticketing classes may be missing at runtime
            LogCat.e(TAG, "SecureTicketingAccessor: " + e.toString());
        }
        super.onStop();
    }
}
