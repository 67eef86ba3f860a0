/*
 * Builds the dialogs for saving a product as a favorite and runs the save. There are add and
 * name-exists dialogs, each in one variant for an external ticket action and one for a cart
 * product, and all of them go through nameDialog. On OK, nameDialog assembles a BaseFavorite and
 * starts a SaveFavoriteTask. The task checks the name, writes through FavoritePeer and passes one
 * of three result codes to a FavoriteSavedCallback on the main thread, and the callback picks the
 * dialog that follows. The dialog methods only create their dialogs, so callers must call show().
 */
package de.rendavia.mticket.buyticket.product;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.action.TicketActionExternal;
import de.rendavia.mticket.peer.product.FavoritePeer;
import de.tickeos.mobile.android.R;

/**
 * The dialogs around saving a product as a favorite. A new favorite needs a name no other favorite
 * has; it keeps the product, the form summary and what reopens the form filled: the cart product,
 * or for an external product its ticket action.
 */
public class FavoriteManager {
    private FavoriteManager() {
    }

    /** Saves a new favorite off the main thread and reports one of the result codes. */
    public static class SaveFavoriteTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The codes are 0 when saved, -1 when the peer's save returned a negative value, and 1
         * when the name is already taken and nothing was written.
         */
        public static final int resultCodeOk = 0;
        public static final int resultCodeError = -1;
        public static final int resultCodeNameExists = 1;

        private final FavoriteSavedCallback mCallback;
        private final FavoritePeer mPeer;
        private final BaseFavorite mFavorite;

        SaveFavoriteTask(FavoriteSavedCallback callback, Context context, BaseFavorite favorite) {
            mCallback = callback;
            // Each task opens its own peer on the database that DatabaseProvider gives for the
            // context.
            mPeer = new FavoritePeer(DatabaseProvider.getInstance(context));
            mFavorite = favorite;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The name is checked before writing, so a taken name returns 1 and save is never
            // called.
            if (mPeer.hasFavoriteNamed(mFavorite.getFavoriteName())) {
                return resultCodeNameExists;
            }
            // Any result of zero or more counts as success and any negative one as error; for
            // example 5 gives resultCodeOk and -1 gives resultCodeError.
            return mPeer.save(mFavorite) >= 0 ? resultCodeOk : resultCodeError;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // AsyncTask calls this on the main thread, so the callback may show dialogs directly.
            mCallback.onFavoriteSaved(result);
        }
    }

    /**
     * The name fills the message's format argument. The dialog is only created, not shown.
     */
    public static AlertDialog showFavoriteSavedSuccessfulDialog(Context context, String name) {
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.eos_ms_fav_prod_saved, name))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static AlertDialog showFavoriteSaveErrorDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.eos_ms_fav_prod_save_error)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Differs from the next overload only in what fills the favorite's fields: here an external
     * product's ticket action, which nameDialog serialises to JSON.
     */
    public static AlertDialog showAddFavoriteDialog(FavoriteSavedCallback callback, Activity activity, String name,
            TicketActionExternal ticketAction, ProductIdentifier productIdentifier, SummaryResult summaryResult) {
        return nameDialog(callback, activity, name, activity.getString(R.string.eos_ms_fav_prod_add_title),
                activity.getString(R.string.eos_ms_fav_prod_add_text), ticketAction, productIdentifier, summaryResult);
    }

    /**
     * The cart product variant, used by the product screen; the cart product becomes the
     * favorite's JSON fields.
     */
    public static AlertDialog showAddFavoriteDialog(FavoriteSavedCallback callback, Activity activity, String name,
            CartProduct cartProduct, ProductIdentifier productIdentifier, SummaryResult summaryResult) {
        return nameDialog(callback, activity, name, activity.getString(R.string.eos_ms_fav_prod_add_title),
                activity.getString(R.string.eos_ms_fav_prod_add_text), cartProduct, productIdentifier, summaryResult);
    }

    /**
     * The same name dialog, but its title and message say the name exists. The rejected name is
     * prefilled, so the user can edit it and try again.
     */
    public static AlertDialog showFavoriteNameExistsDialog(FavoriteSavedCallback callback, Activity activity, String name,
            TicketActionExternal ticketAction, ProductIdentifier productIdentifier, SummaryResult summaryResult) {
        return nameDialog(callback, activity, name, activity.getString(R.string.eos_ms_fav_prod_name_exists_title),
                activity.getString(R.string.eos_ms_fav_prod_name_exists, name), ticketAction, productIdentifier, summaryResult);
    }

    public static AlertDialog showFavoriteNameExistsDialog(FavoriteSavedCallback callback, Activity activity, String name,
            CartProduct cartProduct, ProductIdentifier productIdentifier, SummaryResult summaryResult) {
        return nameDialog(callback, activity, name, activity.getString(R.string.eos_ms_fav_prod_name_exists_title),
                activity.getString(R.string.eos_ms_fav_prod_name_exists, name), cartProduct, productIdentifier, summaryResult);
    }

    /** Asks for the name; on OK the favorite is saved with fields (the JSON of what reopens it). */
    private static AlertDialog nameDialog(final FavoriteSavedCallback callback, final Activity activity, String name,
            String title, String message, final Object fields, final ProductIdentifier productIdentifier,
            final SummaryResult summaryResult) {
        // The edit text is prefilled with the proposed name. Its trimmed text becomes the favorite
        // name, so "  Week " is saved as "Week".
        final EditText editText = new EditText(activity);
        editText.setText(name);
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setPositiveButton(R.string.eos_ms_dialog_set, (dialog, which) -> {
                    BaseFavorite favorite = new BaseFavorite();
                    favorite.setFavoriteName(editText.getText().toString().trim());
                    // The favorite is bound to the backend that is active when OK is pressed, not
                    // when the dialog was built.
                    favorite.setBackendKey(BackendManager.getActiveBackend().getKey());
                    favorite.setProductIdentifier(productIdentifier);
                    // Null fields leave the JSON fields null, while the summary is serialised even
                    // when it is null.
                    favorite.setFavoriteJsonFields(fields != null ? GsonUtils.getGson().toJson(fields) : null);
                    favorite.setFavoriteJsonFieldSummary(GsonUtils.getGson().toJson(summaryResult));
                    // Saving runs in the background, so the result reaches the callback after this
                    // dialog has closed.
                    new SaveFavoriteTask(callback, activity, favorite).execute();
                })
                .setNegativeButton(R.string.eos_ms_dialog_cancel, null)
                .create();
    }
}
