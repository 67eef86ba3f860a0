package de.rendavia.mticket.model.ticket;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A downloaded ticket: its template as served (the template signature covers exactly that JSON),
 * the signatures over meta and template, the certificate that signed them, and the content of its
 * Aztec barcode.
 */
public class BaseTicket {
    @SerializedName("purchase_id")
    private String mPurchaseId;
    @SerializedName("template")
    private JsonObject mTemplate;
    @SerializedName("certificate")
    private String mCertificate;
    @SerializedName("meta_signature")
    private String mMetaSignature;
    @SerializedName("template_signature")
    private String mTemplateSignature;
    @SerializedName("aztec_content")
    private String mAztecContent;

    private transient BaseTicketTemplate mTemplateObject;

    public String getPurchaseId() {
        return mPurchaseId;
    }

    /**
     * The template JSON exactly as signed.
     */
    public String getTemplateJson() {
        return mTemplate != null ? mTemplate.toString() : null;
    }

    public BaseTicketTemplate getTemplateObject() {
        if (mTemplateObject == null && mTemplate != null) {
            mTemplateObject = new Gson().fromJson(mTemplate, BaseTicketTemplate.class);
        }
        return mTemplateObject;
    }

    public String getCertificate() {
        return mCertificate;
    }

    public String getMetaSignature() {
        return mMetaSignature;
    }

    public String getTemplateSignature() {
        return mTemplateSignature;
    }

    public String getAztecContent() {
        return mAztecContent;
    }
}
