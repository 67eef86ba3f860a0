package de.rendavia.mticket.peer.product;

import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Products by identifier, handed to a callback on the main thread.
 */
public interface ProductRepository {
    void getProduct(ProductIdentifier identifier, ProductRepositoryCallback<BaseProduct> callback);

    interface ProductRepositoryCallback<T> {
        void onProductError(HttpResponseStatus status);

        void onProductLoaded(T product);
    }
}
