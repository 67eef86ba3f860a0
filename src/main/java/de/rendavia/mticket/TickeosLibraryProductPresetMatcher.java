/*
 * Loads a product preset by id from the local database and checks whether the product it refers
 * to, and every sub-product chosen in it, can still be bought via the timetable. All work happens
 * once in the constructor. The getters then report the loaded preset, its main product and whether
 * the whole match succeeded. The check recurses through nested sub-product selections and fails on
 * the first entry that does not fit.
 */
package de.rendavia.mticket;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.ProductPreset;
import de.rendavia.mticket.peer.product.ProductPeer;
import de.rendavia.mticket.peer.product.ProductPresetPeer;

import java.util.Map;

public class TickeosLibraryProductPresetMatcher
{
    private static final String TAG = "TickeosLibraryProductMatcher";

    private final ProductPeer mProductPeer;
    private final ProductPresetPeer mProductPresetPeer;

    private BaseProduct mProduct;
    private ProductPreset mProductPreset;

    /**
     * Stays false when the id is null, when no preset is found, or when any product in the tree
     * fails the check.
     */
    private boolean mIsValid = false;

    public TickeosLibraryProductPresetMatcher(Context context, @Nullable String productPresetId)
    {
        mProductPeer = new ProductPeer(DatabaseProvider.getInstance(context));
        mProductPresetPeer = new ProductPresetPeer(DatabaseProvider.getInstance(context));

        // With a null id nothing is loaded, so both getters return null and isExistingProduct
        // returns false.
        if (productPresetId != null)
        {
            matchProductPreset(productPresetId);
        }
    }

    /**
     * Linear search over the product's sub-product fields by exact name. It returns null when the
     * product is null or no field has that name.
     */
    private BaseLayoutField findSubProductField(BaseProduct product, String id)
    {
        if (product != null)
        {
            for (BaseLayoutField subProductField : product.getSubProductFields())
            {
                if (subProductField.getName().equals(id))
                {
                    return subProductField;
                }
            }
        }

        return null;
    }

    /**
     * A product is purchasable when it is sellable, flagged for timetable sales and, if it has a
     * sale window, the current time lies inside it.
     */
    static boolean isProductPurchasableViaTimetable(BaseProduct product)
    {
        if (product == null)
        {
            return false;
        }

        boolean returnValue = !product.isUnsaleable() && product.isPurchasableViaTimetable();

        // The window is checked only when both bounds are set; a product with just one date is not
        // limited by it. Both bounds are inclusive: with from=1000 and to=2000, a time of 2000
        // still passes while 2001 fails.
        if (product.getSaleDateFrom() != null && product.getSaleDateTo() != null)
        {
            long currentTime = ServiceUtils.getRealTime();
            returnValue = returnValue &&
                            product.getSaleDateFrom().getTime() <= currentTime &&
                            currentTime <= product.getSaleDateTo().getTime();
        }

        return returnValue;
    }

    /**
     * The main product must pass first. After that, each entry in subProducts must name an
     * existing field of that product, and the field must allow the chosen identifier. The
     * referenced sub-product must pass too, and its own nested choices are checked recursively.
     */
    private boolean matchProduct(BaseProduct product, JsonObject subProducts)
    {
        if (product == null || !isProductPurchasableViaTimetable(product))
        {
            return false;
        }

        if(subProducts != null)
        {
            for (Map.Entry<String, JsonElement> es: subProducts.entrySet())
            {
                BaseLayoutField field = findSubProductField(product, es.getKey());
                // Each JSON value is parsed into a CartProduct to read its identifier and any
                // nested sub-product selections.
                CartProduct cartProduct = GsonUtils.getGson().fromJson(es.getValue(), CartProduct.class);

                if (field != null && field.getSubProductIdentifiers().contains(cartProduct.getProductIdentifier()))
                {
                    // The lookup may return null. The check below treats a null product as not
                    // purchasable, so a missing sub-product fails the match.
                    BaseProduct subProduct = mProductPeer.getProductByIdentifier(cartProduct.getProductIdentifier());

                    if (!isProductPurchasableViaTimetable(subProduct))
                    {
                        LogCat.w(TAG, "matchProduct SubProductId " + cartProduct.getProductIdentifier() + " is not purchasable via timetable");
                        return false;
                    }

                    // Recurses only when the sub-product has its own selections; the nested call
                    // checks those choices against the sub-product's fields.
                    if(cartProduct.getSubProducts() != null && !matchProduct(subProduct, cartProduct.getSubProducts()))
                    {
                        return false;
                    }
                }
                else
                {
                    LogCat.w(TAG, "matchProduct SubProductId " + cartProduct.getProductIdentifier() + " not found in field " + es.getKey());
                    return false;
                }
            }
        }

        return true;
    }

    private void matchProductPreset(String id)
    {
        if (id != null)
        {
            mProductPreset = mProductPresetPeer.getProductPreset(id);

            if (mProductPreset != null)
            {
                ProductIdentifier productIdentifier = mProductPreset.getCartProduct().getProductIdentifier();
                mProduct = mProductPeer.getProductByIdentifier(productIdentifier);

                JsonObject subProducts = mProductPreset.getCartProduct().getSubProducts();

                // The main product is kept even when the match fails, so getProduct can return a
                // product while isExistingProduct is false.
                mIsValid = matchProduct(mProduct, subProducts);
            }
        }
    }

    public boolean isExistingProduct()
    {
        return mIsValid;
    }

    public BaseProduct getProduct()
    {
        return mProduct;
    }

    public ProductPreset getProductPreset()
    {
        return mProductPreset;
    }
}
