/*
 * Receives the BaseFavorite whose list item was clicked.
 */
package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.model.product.BaseFavorite;

public interface FavoriteListItemCallback {
    void onClick(BaseFavorite favorite);
}
