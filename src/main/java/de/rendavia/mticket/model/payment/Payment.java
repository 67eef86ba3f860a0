/*
 * Payment method as Gson reads it from backend answers and JsonParcelable passes it between
 * screens. Field initializers give defaults for keys the JSON leaves out: selectable is true, the
 * other flags are false, and both lists start empty. getType turns a null type into an empty
 * string, so callers can compare it without a null check.
 */
package de.rendavia.mticket.model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.payment.app.InitParametersGooglePay;
import de.rendavia.mticket.model.product.BaseLayoutBlock;

/**
 * A payment method: one the backend offers, or one the customer stored (with its parameters).
 */
public class Payment extends JsonParcelable {

    public static final Creator<Payment> CREATOR = creator(Payment.class);

    @SerializedName("id")
    private String mId;
    @SerializedName("type")
    private String mType;
    @SerializedName("name")
    private String mName;
    @SerializedName("hint_text")
    private String mHintText;
    @SerializedName("logo")
    private String mLogoResourceIdentifier;
    /**
     * Features the device must offer for this method; empty unless the backend names some.
     */
    @SerializedName("needed_features")
    private List<String> mNeededFeatures = new ArrayList<>();
    @SerializedName("layout_blocks")
    private List<BaseLayoutBlock> mLayoutBlocks = new ArrayList<>();
    @SerializedName("fee")
    private PaymentFee mFee;
    @SerializedName("init_parameters")
    private InitParametersGooglePay mInitParameters;
    /**
     * Defaults to true, unlike the other flags, so a method the backend does not mark stays
     * selectable.
     */
    @SerializedName("selectable")
    private boolean mSelectable = true;
    @SerializedName("stored")
    private boolean mStored;
    @SerializedName("customer_default")
    private boolean mCustomerDefault;
    @SerializedName("default_settable")
    private boolean mDefaultSettable;
    @SerializedName("storable_standalone")
    private boolean mStorableStandalone;
    @SerializedName("additional_step")
    private boolean mAdditionalStep;

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType != null ? mType : "";
    }

    public String getName() {
        return mName;
    }

    public String getHintText() {
        return mHintText;
    }

    public String getLogoResourceIdentifier() {
        return mLogoResourceIdentifier;
    }

    public List<String> getNeededFeatures() {
        return mNeededFeatures;
    }

    public boolean hasLayoutBlocks() {
        // Also checks for null, because an explicit JSON null replaces the empty default list.
        return mLayoutBlocks != null && !mLayoutBlocks.isEmpty();
    }

    public List<BaseLayoutBlock> getLayoutBlocks() {
        return mLayoutBlocks;
    }

    public boolean hasFee() {
        // getFee returns null exactly when this is false.
        return mFee != null;
    }

    public PaymentFee getFee() {
        return mFee;
    }

    public InitParametersGooglePay getInitParameters() {
        return mInitParameters;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public boolean isStored() {
        return mStored;
    }

    public boolean isCustomerDefault() {
        return mCustomerDefault;
    }

    public boolean isDefaultSettable() {
        return mDefaultSettable;
    }

    public boolean isStorableStandalone() {
        return mStorableStandalone;
    }

    public boolean hasAdditionalStep() {
        return mAdditionalStep;
    }

    @Override
    public String toString() {
        // Example: id "card", stored and default, gives "Payment{card, stored, default}"; only the
        // id and these two flags appear.
        return "Payment{" + mId + (mStored ? ", stored" : "") + (mCustomerDefault ? ", default" : "") + "}";
    }
}
