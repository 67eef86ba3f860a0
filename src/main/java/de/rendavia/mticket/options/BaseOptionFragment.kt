/*
 * Builds a settings screen from the OptionStructure that each subclass supplies, rebuilding two
 * view containers from its visible groups and items. Each item's type string decides which widget
 * it gets, and every click hands control back through item.onAction(this). The fragment listens
 * for login events only between onResume and onPause, and rebuilds the list when the user logs in
 * or out. It also runs the logout flow, which blocks touches and shows a progress bar until a
 * callback ends it, and stores the result of the fingerprint password confirmation.
 * filterOptionStructureObjects prunes items by licence and backend.
 */
package de.rendavia.mticket.options

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment

import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.CustomDialog
import de.rendavia.mticket.CustomErrorDialog
import de.rendavia.mticket.CustomInfoDialog
import de.rendavia.mticket.LogoutCallback
import de.rendavia.mticket.TickeosLibraryLoginEventListener
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.fragment.debug.DebugPagerFragment
import de.rendavia.mticket.fragment.login.LoginFragment
import de.rendavia.mticket.helper.EosViewUtils
import de.rendavia.mticket.helper.Helper
import de.rendavia.mticket.helper.ManifestMetaDataKey
import de.rendavia.mticket.helper.getMetaData
import de.rendavia.mticket.helper.WindowFlagManagerUtil
import de.rendavia.mticket.internal.TickeosLibraryInternal
import de.rendavia.mticket.options.items.BaseOptionItem
import de.rendavia.mticket.options.items.LoginOptionItem
import de.rendavia.mticket.session.MobileShopSession
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs
import de.tickeos.mobile.android.R

import eos.uptrade.ui_components.EosUiListItem
import eos.uptrade.ui_components.EosUiUserCard

/**
 * Subclasses provide only the option structure. This fragment is the listener handed to option
 * items, so item actions call back into loginUser, logoutUser, enableFingerprint and
 * requestPermissions.
 */
abstract class BaseOptionFragment : BaseFragment(), LoginOptionItem.LoginOptionItemListener, AdapterView.OnItemClickListener, TickeosLibraryLoginEventListener {
    /**
     * These containers are null until onCreateView runs, and createList dereferences them with !!.
     * The list can therefore only be built after the view exists.
     */
    private var optionsContainer: ViewGroup? = null
    private var backendContainer: ViewGroup? = null
    private var footer: TextView? = null

    /**
     * This is read again on every rebuild, so any changes made by the subclass appear on the next
     * createList.
     */
    protected abstract val optionStructure: OptionStructure

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // mProgressbarHorizontal and mProgressbarText belong to the base fragment and are what
        // updateProgressBar drives during logout.
        val view = inflater.inflate(R.layout.eos_ms_fragment_list_information, container, false)
        mProgressbarHorizontal = view.findViewById<RelativeLayout>(R.id.progressbar_horizontal)
        mProgressbarText = view.findViewById<TextView>(R.id.progressbar_text)
        optionsContainer = view.findViewById<ViewGroup>(R.id.options_container)
        backendContainer = view.findViewById<ViewGroup>(R.id.options_backend_container)
        footer = view.findViewById<TextView>(R.id.options_footer)
        // initFooter must run after the footer is looked up, because it returns early when the
        // footer view is missing.
        initFooter()
        return view
    }


    override fun onResume() {
        super.onResume()
        // The list is rebuilt on every resume so that item visibility matches the current auth
        // type. The listener is added after the rebuild.
        createListOnUiThread()
        TickeosLibraryInternal.addLoginEventListener(this)
    }

    override fun onPause() {
        // The listener is removed before super.onPause so that no login callback reaches a paused
        // fragment.
        TickeosLibraryInternal.removeLoginEventListener(this)
        super.onPause()
    }

    fun requestPermissions(permissions: Array<String?>?) {
        // All permission requests share request code 0. A null array throws here because of the
        // !!.
        requestPermissions(permissions!!, 0)
    }

    override fun onItemClick(parentView: AdapterView<*>, view: View, position: Int, id: Long) {
        // Rows that are not BaseOptionItem instances are ignored.
        val baseOptionItem = parentView.getItemAtPosition(position)

        if (baseOptionItem is BaseOptionItem) {
            baseOptionItem.onAction(this)
        }
    }

    fun createListOnUiThread() {
        // Login callbacks may arrive off the main thread, but view changes must run on it, so
        // off-thread calls are posted to the activity.
        if (onMainUIThread()) {
            createList()
        } else {
            requireActivity().runOnUiThread { this.createList() }
        }
    }

    private fun createList() {
        // Both containers are cleared first so that repeated rebuilds never duplicate rows.
        optionsContainer!!.removeAllViews()
        backendContainer!!.removeAllViews()

        val groups = optionStructure.optionGroups
        for (group in groups) {
            // A group that is hidden for the current auth type skips both its headline and all its
            // items.
            if (group.isVisible(MobileShopSession.getAuthType(context))) {
                addHeadline(group)
                inflateOptionItems(group)
            }
        }
    }

    private fun inflateOptionItems(group: OptionGroup) {
        for (item in group.items) {
            if (!item.isVisible(MobileShopSession.getAuthType(context))) {
                continue
            }

            // Any type not listed here adds no view, and a "message" item adds one only when its
            // text is not blank.
            when (item.type) {
                "customer_data",
                "playstore",
                "external",
                "season_ticket",
                "change_credentials",
                "payment",
                "xixo_billing",
                "email",
                "xixo_settings",
                "browser",
                "customer_credit",
                "webview",
                "tconnect_permissions",
                "ticket_users",
                -> addListItem(item)

                "backend" -> addListItemBorder(item)
                "customer_data_prefill",
                "biometric",
                "location",
                -> addListItemToggle(
                    item
                )

                "login" -> addUserCard(item)
                "message" -> if (!item.text.isNullOrBlank()) {
                    addText(item)
                }
            }
        }
    }

    private fun addListItem(item: BaseOptionItem) {
        val context = requireContext()
        val listItem = EosUiListItem(context, null, R.attr.eosUiListItemIconImageStyle)

        listItem.headlineText = item.text
        // Setting the headline style to 0 is shared with the bordered backend row but not with
        // toggles.
        listItem.headlineStyle = 0
        listItem.subtitleText = item.info
        setListItemIcon(listItem, item)
        listItem.setOnClickListener { item.onAction(this@BaseOptionFragment) }

        optionsContainer!!.addView(listItem)
    }

    private fun addListItemToggle(item: BaseOptionItem) {
        // Whether the row is a switch or a selection box depends on the active backend's feature
        // flag.
        val style = if (BackendManager.getActiveBackend().hasFeatureDisplaySwitchesInsteadOfCheckboxes())
            R.attr.eosUiListItemIconToggleStyle
        else
            R.attr.eosUiListItemIconSelectionStyle

        val context = requireContext()
        val listItem = EosUiListItem(context, null, style)

        listItem.headlineText = item.text
        listItem.description = item.info
        setListItemIcon(listItem, item)
        listItem.setOnClickListener {
            // After the action runs, the checked state is read back from the item, so the view
            // shows the item's own state. For example, if the action opens a confirmation screen
            // and leaves checkboxState false, the toggle returns to unchecked.
            item.onAction(this@BaseOptionFragment)
            listItem.isChecked = item.checkboxState
        }
        // This sets the initial state before any click.
        listItem.isChecked = item.checkboxState

        optionsContainer!!.addView(listItem)
    }

    private fun addListItemBorder(item: BaseOptionItem) {
        val context = requireContext()
        // The backend entry goes into the separate backend container, and its subtitle is the
        // active backend's display name rather than the item's info.
        val listItem = EosUiListItem(context, null, R.attr.eosUiListItemIconStyle)

        listItem.headlineText = item.text
        listItem.headlineStyle = 0
        setListItemIcon(listItem, item)
        listItem.subtitleText = BackendManager.getActiveBackend().displayName
        listItem.hasBorder = true
        listItem.setOnClickListener { item.onAction(this@BaseOptionFragment) }

        backendContainer!!.addView(listItem)
    }

    private fun addText(item: BaseOptionItem) {
        val textView = TextView(requireContext(), null, R.attr.eosUiTextBodyStyle)
        // Message text may wrap up to 100 lines.
        textView.maxLines = 100

        textView.text = item.text
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The margins are raw pixel values, not density-scaled.
        layoutParams.setMargins(42, 20, 42, 20)
        textView.layoutParams = layoutParams

        optionsContainer!!.addView(textView)
    }

    private fun addHeadline(group: OptionGroup) {
        // Groups with a blank name get no headline. Groups whose name() matches one of the four
        // keys below are also skipped. The headline text itself comes from the name property.
        if (group.name().isNullOrBlank()) {
            return
        }

        when (group.name()) {
            "eos_ms_tickeos_option_group_title_message",
            "eos_ms_tickeos_option_group_title_backend",
            "eos_ms_tickeos_option_group_title_account",
            "eos_ms_tickeos_option_group_title_management",
            -> return
        }
        optionsContainer?.addView(createHeadline(group))
    }

    private fun createHeadline(group: OptionGroup): TextView {
        val textView = TextView(requireContext(), null, R.attr.eosUiTextHeadlineStyle)
        textView.text = group.name
        TextViewCompat.setTextAppearance(textView, R.style.EosUiTextAppearance_Title3)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(42, 80, 42, 0)
        textView.layoutParams = layoutParams
        return textView
    }

    private fun addUserCard(item: BaseOptionItem) {
        // The user card counts as signed in only when the current auth type is registered and the
        // session is authenticated. This line runs before the local context below, so it uses the
        // fragment's nullable context.
        val isTConnectUser = MobileShopSession.isCurrentAuthTypeRegistered(context) && MobileShopSession.isAuthenticated(context)
        val context = requireContext()

        val listItem = EosUiUserCard(context, null, R.attr.eosUiUserCardStyle)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The dimension is truncated to whole pixels. It is used for the side and bottom margins,
        // while the top margin is a fixed 20.
        val margin = resources.getDimension(R.dimen.eos_ui_list_item_margin_horizontal).toInt()

        layoutParams.setMargins(margin, 20, margin, margin)
        listItem.layoutParams = layoutParams
        listItem.headlineText = getString(R.string.eos_ms_login_user)

        // A signed-in user sees their info and a sign-out icon. Everyone else sees the login
        // description and a sign-in icon.
        if (isTConnectUser) {
            listItem.subtitleText = item.info
            listItem.iconDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.eos_ui_ic_sign_out)
        } else {
            listItem.subtitleText = getString(R.string.eos_ms_login_user_description)
            listItem.iconDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.eos_ui_ic_sign_in)
        }

        listItem.setOnClickListener { item.onAction(this@BaseOptionFragment) }

        optionsContainer!!.addView(listItem)
    }

    private fun setListItemIcon(listItem: EosUiListItem, option: BaseOptionItem) {
        // A null icon leaves the left icon untouched, while an empty or blank icon string falls
        // through to the type-based default.
        if (listItem.leftIconView == null || option.icon == null) {
            // do nothing
        } else {
            var drawable: Drawable?

            // take custom icon if set
            if (!option.icon.isNullOrBlank()) {
                // The icon string is resolved as a drawable resource name.
                val drawableId = EosViewUtils.getResourceIdByDrawableName(context, option.icon)
                drawable = ResourcesCompat.getDrawable(resources, drawableId, requireContext().theme)
            } else {
                val type = option.type
                drawable = fallbackIconFromItemType(type)
            }

            val colorStateList =
                if (option.hasIconTint())
                    ColorStateList.valueOf(EosViewUtils.getThemeColor(requireContext(), R.attr.eosUiColorPrimary))
                else null

            listItem.leftIconView!!.iconDrawable = drawable
            listItem.leftIconView!!.tintColorStateList = colorStateList
        }
    }

    /**
     * Maps an item type to its default icon, and every unlisted type gets the generic list icon.
     */
    private fun fallbackIconFromItemType(type: String): Drawable? =
        ContextCompat.getDrawable(
            requireContext(),
            when (type) {
                "backend" -> R.drawable.eos_ui_ic_cart
                "biometric" -> R.drawable.eos_ui_ic_biometric_finger
                "browser" -> R.drawable.eos_ui_ic_external_link
                "change_credentials" -> R.drawable.eos_ui_ic_person_lock
                "customer_credit" -> R.drawable.eos_ui_ic_credits
                "customer_data" -> R.drawable.eos_ui_ic_idcard
                "customer_data_prefill" -> R.drawable.eos_ui_ic_address_book
                "email" -> R.drawable.eos_ui_ic_email
                "external" -> R.drawable.eos_ui_ic_external_link
                "location" -> R.drawable.eos_ui_ic_location
                "login" -> R.drawable.eos_ui_ic_sign_in
                "payment" -> R.drawable.eos_ui_ic_wallet
                "playstore" -> R.drawable.eos_ui_ic_external_link
                "season_ticket" -> R.drawable.eos_ui_ic_idcard
                "tconnect_permissions" -> R.drawable.eos_ui_ic_person_lock
                "webview" -> R.drawable.eos_ui_ic_external_link
                else -> R.drawable.eos_ui_ic_list
            },
        )

    fun enableFingerprint() {
        val fragment: Fragment = PasswordConfirmationFragment()
        // Set this fragment (the active fragment while starting the PasswordConfirmationFragment)
        // as target, so the returned activity result will be handled in this fragment
        fragment.setTargetFragment(this, REQUEST_FINGERPRINT_PASSWORD)
        startFragment(fragment, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_FINGERPRINT_PASSWORD -> {
                // Only RESULT_OK changes anything. Fingerprint confirmation is switched on, the
                // purchase confirmation checkbox is switched off, and the stored purchase
                // confirmation is revoked.
                if (resultCode == Activity.RESULT_OK) {
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, true)
                    SharedPrefs.saveBoolean(context, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, false)
                    MobileShopSession.revokePurchaseConfirmation(context, true)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun logout(context: Context) {
        // Logout starts only for a registered auth type, and otherwise nothing happens.
        if (MobileShopSession.isCurrentAuthTypeRegistered(context)) {
            WindowFlagManagerUtil.setWindowFlagsNotTouchable(activity)
            updateProgressBar(true, getString(R.string.eos_ms_dialog_progress_wait_logout))
            MobileShopSession.logout(
                requireContext(),
                false,
                object : LogoutCallback {
                    // On success nothing is done here. The touch block and progress bar are
                    // cleared in onUserLoggedOut, which runs through the login event listener.
                    override fun onLogoutComplete() {}
                    override fun onLogoutError(@NonNull throwable: Throwable) {
                        // On failure the same cleanup runs here, followed by an error dialog for
                        // the throwable.
                        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(activity)
                        updateProgressBar(false, null)
                        CustomErrorDialog.build(requireContext(), throwable).show()
                    }
                },
            )
        }
    }

    override fun onUserLoggedIn() {
        createListOnUiThread()
    }

    override fun onUserLoggedOut() {
        // Everything is posted to the UI thread. The progress bar is hidden, touches are
        // re-enabled, the list is rebuilt so the card shows signed-out, and the success dialog
        // appears.
        requireActivity().runOnUiThread {
            updateProgressBar(false, "")
            WindowFlagManagerUtil.clearWindowFlagsNotTouchable(activity)
            createListOnUiThread()
            showInfoDialog()
        }
    }

    fun showInfoDialog() {
        // The single button has an empty handler, so pressing it only closes the dialog.
        CustomDialog.setDefaultButton(
            CustomInfoDialog.build(mActivity)
                .setTitle(R.string.eos_ms_logout_success)
                .setMessage(R.string.eos_ms_logout_msg),
            R.string.eos_ms_dialog_set,
        ) { _: DialogInterface?, _: Int -> }.show()
    }

    private fun onMainUIThread(): Boolean {
        // Compares thread identity with the main looper's thread.
        return Looper.getMainLooper().thread === Thread.currentThread()
    }

    override fun loginUser() {
        val backend = BackendManager.getActiveBackend()
        // The native LoginFragment opens unless the backend lacks native login and has the connect
        // feature. Only in that case is the server loaded from the database instead.
        if (!(!backend.hasFeatureNativeLogin() && backend.hasFeatureTickeosConnect())) {
            eosFragmentManager.performFragmentTransaction(LoginFragment(true), "LoginFragment")
        } else {
            loadTConnectServerFromDB()
        }
    }

    override fun logoutUser() {
        // A detached fragment has no context, so the request is ignored.
        val context = context
        if (context == null) {
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.eos_ms_tickeos_option_item_logout_dialog_title))
        builder.setMessage(getString(R.string.eos_ms_tickeos_option_item_logout_dialog_message))
        builder.setPositiveButton(
            getString(R.string.eos_ms_tickeos_option_item_logout_dialog_positive_button),
            DialogInterface.OnClickListener { _, _ -> logout(context) },
        )
        builder.setNegativeButton(
            getString(R.string.eos_ms_tickeos_option_item_logout_dialog_negative_button),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
        )
        builder.create().show()
    }

    private fun initFooter() {
        if (footer == null) {
            return
        }
        val mobileShopVersion = Helper.getMobileShopVersionName(requireContext())
        // The value stored as versionCode is the COMMIT_HASH manifest metadata entry.
        val versionCode = getMetaData(requireContext(), ManifestMetaDataKey.COMMIT_HASH)
        val mobileServiceApiName = getString(R.string.eos_ms_mobile_service_api_name)
        val backend = BackendManager.getActiveBackend()
        // Builds three lines: the bold backend name and shop version, then the API name and
        // version, then the commit metadata. For example, a backend named Demo with version 5.0
        // gives a first line of "Demo 5.0" in bold.
        footer!!.text =
            HtmlCompat.fromHtml(
                "<b>" +
                    backend.displayName +
                    " " +
                    mobileShopVersion +
                    "<br></b>" +
                    mobileServiceApiName +
                    ": " +
                    backend.mobileServiceAPIVersion +
                    "<br>" +
                    versionCode,
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
        // A long press opens the debug pager and returns true to consume the event.
        footer!!.setOnLongClickListener {
            eosFragmentManager.startFragment(
                DebugPagerFragment(),
                "DebugPagerFragment",
            )
            true
        }
    }

    protected fun readOptionFile(baseOptionFileName: String?, optionFileName: String?): OptionStructure =
        OptionFileReader(activity, baseOptionFileName, optionFileName, this).optionStructure

    @SuppressLint("MissingPermission")
    protected fun filterOptionStructureObjects(optionStructure: OptionStructure) {
        // Each non-null group keeps only items whose required licence is active on the current
        // backend and whose requiredBackend is null or equals the backend key. Null groups and
        // groups left empty are dropped. For example, a group with one unrestricted item and one
        // item requiring another backend keeps one item and survives.
        if (optionStructure.optionGroups != null) {
            val currentBackend = BackendManager.getActiveBackend()

            val optionsList: MutableList<OptionGroup> = ArrayList()
            for (item in optionStructure.optionGroups) {
                // Delete each option item from the group if no license is available
                if (item != null) {
                    val items = item.items
                    item.items = items?.let { itemList ->
                        itemList.filter {
                            (it as BaseOptionItem).isRequiredLicenceActive(currentBackend) && (
                                it.requiredBackend == null || currentBackend.key == it.requiredBackend
                            )
                        }
                    }
                }
                if (item != null && item.items.isNotEmpty()) {
                    optionsList.add(item)
                }
            }
            optionStructure.replaceOptionGroups(optionsList)
        }
    }

    override fun setupNavigation() {
        super.setupNavigation()
        // The navigation bar is hidden on this screen after the base setup runs.
        navigationController.hide()
    }

    companion object {
        const val TAG = "BaseOptionFragment"
        /**
         * This request code links the target fragment set in enableFingerprint to the branch in
         * onActivityResult.
         */
        private const val REQUEST_FINGERPRINT_PASSWORD = 24
        const val REQUEST_FIRST_SUB = 25
    }
}
