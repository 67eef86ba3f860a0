/*
 * Gson fills the product from the catalogue JSON, and the getters derive the dates, the on-sale
 * check and the form blocks from the raw fields on each call. The sale bounds stay strings and
 * parseDate parses them anew whenever they are read. getLayoutBlocks stamps this product's
 * identifier into its blocks, and getSubProductFields walks those stamped blocks.
 */
package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.JsonParcelable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A product of the backend's catalogue with its form (layout blocks), starting price and sale
 * window. It travels in Parcels as its JSON.
 */
public class BaseProduct extends JsonParcelable implements PresentableProduct {
    public static final Creator<BaseProduct> CREATOR = creator(BaseProduct.class);

    @SerializedName("identifier")
    private ProductIdentifier mProductIdentifier;
    @SerializedName("ticket_name")
    private String mTicketName;
    @SerializedName("ticket_description")
    private String mTicketDescription;
    @SerializedName("ticket_matching_name")
    private String mTicketMatchingName;
    @SerializedName("starting_price")
    private BigDecimal mStartingPrice;
    @SerializedName("currency")
    private String mCurrency;
    @SerializedName("anonymous")
    private boolean mAnonymous;
    @SerializedName("unsaleable")
    private boolean mUnsaleable;
    @SerializedName("purchasable_via_timetable")
    private boolean mPurchasableViaTimetable;
    /** ISO 8601 UTC, e.g. 2026-01-01T00:00:00Z; absent means no bound. */
    @SerializedName("sale_date_from")
    private String mSaleDateFrom;
    @SerializedName("sale_date_to")
    private String mSaleDateTo;
    @SerializedName("layout_blocks")
    private List<BaseLayoutBlock> mLayoutBlocks;

    /**
     * Parses exactly yyyy-MM-dd'T'HH:mm:ss'Z' in UTC. Null, or a string that does not fit (such as
     * one with fractional seconds), gives null, which isOnSale reads as no bound.
     */
    public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        // A new format is made on each call, since SimpleDateFormat keeps parse state and must not
        // be shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    public String getTicketName() {
        return mTicketName;
    }

    public String getTicketDescription() {
        return mTicketDescription;
    }

    @Override
    public String getTicketMatchingName() {
        // Falls back to the ticket name when the backend sends no matching name.
        return mTicketMatchingName != null ? mTicketMatchingName : mTicketName;
    }

    public BigDecimal getStartingPrice() {
        return mStartingPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    public boolean isUnsaleable() {
        return mUnsaleable;
    }

    public boolean isPurchasableViaTimetable() {
        return mPurchasableViaTimetable;
    }

    public Date getSaleDateFrom() {
        return parseDate(mSaleDateFrom);
    }

    public Date getSaleDateTo() {
        return parseDate(mSaleDateTo);
    }

    /** True when the time lies in the sale window; a missing bound does not limit it. */
    public boolean isOnSale(long time) {
        Date from = getSaleDateFrom();
        Date to = getSaleDateTo();
        // Both bounds are inclusive: with from at 1000 ms and to at 2000 ms, a time of 2000 is on
        // sale and 2001 is not.
        return (from == null || from.getTime() <= time) && (to == null || time <= to.getTime());
    }

    /** The blocks, each stamped with this product's identifier so that field errors find them. */
    @Override
    public List<BaseLayoutBlock> getLayoutBlocks() {
        // Because the list is created lazily, a product without blocks yields an empty list that
        // is stored and shared by later calls.
        if (mLayoutBlocks == null) {
            mLayoutBlocks = new ArrayList<>();
        }
        // Stamping runs on every call and changes the stored blocks; blocks that already name a
        // product keep it.
        return BaseLayoutBlock.stampProductIdentifier(mLayoutBlocks, mProductIdentifier);
    }

    public List<BaseLayoutField> getSubProductFields() {
        List<BaseLayoutField> fields = new ArrayList<>();
        for (BaseLayoutBlock block : getLayoutBlocks()) {
            for (BaseLayoutField field : block.getFields()) {
                // Only fields whose request block is exactly "subproducts" are collected, in block
                // order and then field order.
                if ("subproducts".equals(field.getRequestBlock())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
