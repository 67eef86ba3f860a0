package de.rendavia.mticket.model.seasonticket;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A season ticket the customer keeps: its name, the product and the field values filled in for
 * it. Stored as the value of an item of the customer storage "season_ticket".
 */
public class SeasonTicketConfig extends JsonParcelable {
    public static final Creator<SeasonTicketConfig> CREATOR = creator(SeasonTicketConfig.class);

    @SerializedName("season_ticket_name")
    private String mSeasonTicketName;
    @SerializedName("product_identifier")
    private ProductIdentifier mProductIdentifier;
    @SerializedName("values")
    private JsonObject mValues;

    public String getSeasonTicketName() {
        return mSeasonTicketName;
    }

    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    public JsonObject getValues() {
        return mValues != null ? mValues : new JsonObject();
    }
}
