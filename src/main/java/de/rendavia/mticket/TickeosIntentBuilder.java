/*
 * Builds the intent that opens TickeosActivity on one library screen. Each show… call puts its
 * screen's data into a private bundle and records the chosen action under
 * TickeosLibrary.DATA_ACTION. create() wraps a copy of that bundle, plus the optional root action,
 * into the intent. Calls can be chained in any order, but only the last show… call's action is
 * kept. Data keys from earlier calls remain in the bundle alongside it.
 */
package de.rendavia.mticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.rendavia.mticket.TickeosLibrary.LibraryAction;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.ticket.action.TicketAction;

/**
 * Builds the intent that starts {@link TickeosActivity}: the data bundle (under
 * {@link TickeosLibrary#EXTRA_DATA}) names the screen to show and its data; the root action, if
 * set, names the first screen of a fresh back stack.
 */
public class TickeosIntentBuilder {

    /**
     * Intent extra, outside the data bundle, that holds the root action; create() only sets it
     * when rootAction was given.
     */
    public static final String EXTRA_ROOT_ACTION = "de.rendavia.mticket.TickeosLibrary.ROOT_ACTION";
    public static final String DATA_TICKET_ACTION = "de.rendavia.mticket.TickeosLibrary.TICKET_ACTION";
    public static final String DATA_PURCHASE_ID = "de.rendavia.mticket.TickeosLibrary.PURCHASE_ID";
    /**
     * Unlike the other data keys, this one is a bare word, so it must not clash with other keys
     * put into the same bundle.
     */
    public static final String DATA_ORIGIN = "origin";

    /**
     * Collects every screen's data across chained calls; nothing is ever removed from it.
     */
    private final Bundle mData = new Bundle();
    /**
     * Null means no root action; create() then leaves EXTRA_ROOT_ACTION out of the intent.
     */
    private LibraryAction mRootAction;

    public TickeosIntentBuilder rootAction(LibraryAction action) {
        mRootAction = action;
        return this;
    }

    /**
     * Overwrites any earlier action under DATA_ACTION. For example, showProduct(...) then
     * showDashboard() yields the dashboard action, but the product JSON stays in the bundle.
     */
    private TickeosIntentBuilder show(LibraryAction action) {
        mData.putSerializable(TickeosLibrary.DATA_ACTION, action);
        return this;
    }

    public TickeosIntentBuilder showDashboard() {
        return show(LibraryAction.SHOW_DASHBOARD);
    }

    public TickeosIntentBuilder showInfo() {
        return show(LibraryAction.SHOW_INFO_SCREEN);
    }

    public TickeosIntentBuilder showLogin() {
        return show(LibraryAction.SHOW_LOGIN_SCREEN);
    }

    public TickeosIntentBuilder showChangeLoginCredentials() {
        return show(LibraryAction.SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN);
    }

    public TickeosIntentBuilder showPersonalData() {
        return show(LibraryAction.SHOW_PERSONAL_DATA_SCREEN);
    }

    public TickeosIntentBuilder showProductList() {
        return show(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
    }

    /**
     * The category travels as a Gson JSON string rather than a Serializable; the screen is the
     * ordinary product list.
     */
    public TickeosIntentBuilder showProductCategory(Category category) {
        mData.putString(TickeosLibrary.DATA_PRODUCT_CATEGORY, GsonUtils.getGson().toJson(category));
        return showProductList();
    }

    /**
     * Each showProduct overload writes its own key, so chaining two overloads leaves both keys in
     * the bundle under one SHOW_PRODUCT_SCREEN action.
     */
    public TickeosIntentBuilder showProduct(TickeosLibraryProduct product) {
        mData.putString(TickeosLibrary.DATA_PRODUCT, GsonUtils.getGson().toJson(product));
        return show(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder showProduct(TickeosLibrarySimpleProduct product) {
        mData.putString(TickeosLibrary.DATA_SIMLPE_PRODUCT, GsonUtils.getGson().toJson(product));
        return show(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * Unlike the other overloads, this identifier is stored as a Parcelable, not as JSON.
     */
    public TickeosIntentBuilder showProduct(ExternalProductIdentifier identifier) {
        mData.putParcelable(TickeosLibrary.DATA_RELATION_PRODUCT, identifier);
        return show(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    /**
     * The product of a ticket action (e.g. buy again), with the origin of the request.
     */
    public TickeosIntentBuilder privShowProduct(TicketAction action, String origin) {
        // The ticket action is serialised with Gson; origin may be null, and putString then simply
        // stores null.
        mData.putString(DATA_TICKET_ACTION, GsonUtils.getGson().toJson(action));
        mData.putString(DATA_ORIGIN, origin);
        return show(LibraryAction.SHOW_PRODUCT_SCREEN);
    }

    public TickeosIntentBuilder requestReceipt(String purchaseId) {
        mData.putString(DATA_PURCHASE_ID, purchaseId);
        return show(LibraryAction.SHOW_REQUEST_RECEIPT);
    }

    public TickeosIntentBuilder showSeasonTicketManagementFragment() {
        return show(LibraryAction.SHOW_SEASON_TICKET_MANAGEMENT_SCREEN);
    }

    /**
     * The tab is stored as its int form, so tabId must not be null: the call to toInt() would
     * throw a NullPointerException.
     */
    public TickeosIntentBuilder showTicketsTab(TicketListTabId tabId) {
        mData.putInt(TickeosLibrary.DATA_TICKETLIST_TAB, tabId.toInt());
        return show(LibraryAction.SHOW_TICKET_LIST_SCREEN);
    }

    /**
     * Returns a new Bundle, so later builder calls do not change a bundle that has already been
     * handed out.
     */
    public Bundle createData() {
        return new Bundle(mData);
    }

    public Intent create(Activity activity) {
        Intent intent = new Intent(activity, TickeosActivity.class);
        // The data always travels under EXTRA_DATA, even when it is empty because no show… call
        // was made.
        intent.putExtra(TickeosLibrary.EXTRA_DATA, createData());
        if (mRootAction != null) {
            intent.putExtra(EXTRA_ROOT_ACTION, mRootAction);
        }
        return intent;
    }
}
