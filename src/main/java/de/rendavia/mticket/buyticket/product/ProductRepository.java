/*
 * Product lookup contract, by one identifier or by a list, written as Kotlin suspend functions.
 * Each Object return is either the result or the suspension marker, and in the second case the
 * continuation receives the value.
 */
package de.rendavia.mticket.buyticket.product;

import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface ProductRepository {
    Object getProductListByIdentifierList(List<? extends ProductIdentifier> list, Continuation<? super List<? extends BaseProduct>> continuation);

    Object getProductByIdentifier(ProductIdentifier productIdentifier, Continuation<? super BaseProduct> continuation);
}
