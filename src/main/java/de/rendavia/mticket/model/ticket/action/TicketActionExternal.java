/*
 * Carries what is needed to reopen an external product: Gson fills the fields, and CREATOR comes
 * from JsonParcelable.creator. The product identifier is not stored separately but read from the
 * cart product, so it is null whenever cart_product is missing. The layout block getter never
 * returns null.
 */
package de.rendavia.mticket.model.ticket.action;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The action that opens an external product again (rebuy, favorite): the external identifier, the
 * cart product with the values filled before and the external blocks to show with the product's.
 */
public class TicketActionExternal extends JsonParcelable {
    public static final Creator<TicketActionExternal> CREATOR = creator(TicketActionExternal.class);

    @SerializedName("params")
    private ExternalProductIdentifier mParams;
    @SerializedName("cart_product")
    private CartProduct mCartProduct;
    @SerializedName("layout_blocks")
    private List<BaseLayoutBlock> mLayoutBlockList;
    @SerializedName("ticket_matching_name")
    private String mTicketMatchingName;

    public ExternalProductIdentifier getParams() {
        return mParams;
    }

    public CartProduct getCartProduct() {
        return mCartProduct;
    }

    public List<BaseLayoutBlock> getLayoutBlockList() {
        // A missing list gives a new empty ArrayList on each call, so anything a caller adds to it
        // is not kept.
        return mLayoutBlockList != null ? mLayoutBlockList : new ArrayList<BaseLayoutBlock>();
    }

    public ProductIdentifier getProductIdentifier() {
        // Returns null instead of throwing when there is no cart product.
        return mCartProduct != null ? mCartProduct.getProductIdentifier() : null;
    }

    public String getTicketMatchingName() {
        return mTicketMatchingName;
    }
}
