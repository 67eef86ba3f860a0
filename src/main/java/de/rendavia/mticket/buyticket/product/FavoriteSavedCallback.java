package de.rendavia.mticket.buyticket.product;

/** Told how saving a favorite ended: a FavoriteManager.SaveFavoriteTask result code. */
public interface FavoriteSavedCallback {
    void onFavoriteSaved(Integer result);
}
