/*
 * Holds a ticket's meta data as Gson reads it. The validity times are compared with
 * ServiceUtils.getRealTime() to decide whether the ticket is valid or expired, and TicketState.of
 * uses them to build the display state. Actions are searched by their type string, and the rebuy
 * check builds on that search. Gson skips the three transient flags, so they stay false after
 * parsing until their setters change them.
 */
package de.rendavia.mticket.model.ticket;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.model.BaseModel;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The meta data of a purchased ticket as the ticket sync delivers it: purchase, validity window
 * (epoch milliseconds), actions and return-trip activation. The download flags are local state of
 * the ticket list.
 */
public class BaseTicketMeta extends BaseModel {
    @SerializedName("purchase_id")
    private String mPurchaseId;
    @SerializedName("customer_code")
    private String mCustomerCode;
    @SerializedName("title")
    private String mTitle;
    /**
     * Begin and end form a half-open window: isValid includes the begin and excludes the end, and
     * isExpired counts the end itself as expired.
     */
    @SerializedName("validity_begin")
    private long mValidityBegin;
    @SerializedName("validity_end")
    private long mValidityEnd;
    @SerializedName("purchase_datetime")
    private long mPurchaseDatetime;
    @SerializedName("anonymous")
    private boolean mAnonymous;
    @SerializedName("external_entitlement")
    private boolean mExternalEntitlement;
    @SerializedName("actions")
    private List<TicketAction> mTicketActions;
    @SerializedName("activation")
    private Activation mActivation;

    private transient boolean mTemplate;
    private transient boolean mLoading;
    private transient boolean mDownloadError;

    public String getPurchaseId() {
        return mPurchaseId;
    }

    public String getCustomerCode() {
        return mCustomerCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getValidityBegin() {
        return mValidityBegin;
    }

    public long getValidityEnd() {
        return mValidityEnd;
    }

    public long getPurchaseDatetime() {
        return mPurchaseDatetime;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    public boolean isExternalEntitlement() {
        return mExternalEntitlement;
    }

    /**
     * Expired once the validity end has passed (server time).
     */
    public boolean isExpired() {
        // With an end of 1000 and a real time of 1000 the ticket is expired, which agrees with
        // isValid's exclusive end.
        return mValidityEnd <= ServiceUtils.getRealTime();
    }

    public boolean isValid() {
        final long now = ServiceUtils.getRealTime();
        // With begin 100 and end 200, times 100 and 199 are valid and 200 is not. Before 100 the
        // ticket is neither valid nor expired.
        return mValidityBegin <= now && now < mValidityEnd;
    }

    /**
     * The template shows a ticket that is no longer valid.
     */
    public boolean isTemplateExpired() {
        return isExpired();
    }

    public String getValidDatetimeString() {
        // SimpleDateFormat uses the device's default time zone, so the same epoch values can show
        // different clock times in different zones.
        final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
        return format.format(new Date(mValidityBegin)) + " - " + format.format(new Date(mValidityEnd));
    }

    public TicketState getTicketState(Context context, long warnTime) {
        // The state comes from this meta, the given warn time and the current real time.
        // TicketListHelper passes a warn time of 0.
        return TicketState.of(this, warnTime, ServiceUtils.getRealTime());
    }

    public List<TicketAction> getTicketActions() {
        return mTicketActions;
    }

    public void setTicketActions(List<TicketAction> ticketActions) {
        mTicketActions = ticketActions;
    }

    /**
     * The first action of the given type, or null.
     */
    public TicketAction getTicketAction(String type) {
        // A null action list gives null instead of throwing. type must be non-null, because it is
        // the receiver of equals.
        if (mTicketActions != null) {
            for (TicketAction action : mTicketActions) {
                // Calling equals on type also handles actions whose type is null.
                if (type.equals(action.getType())) {
                    return action;
                }
            }
        }
        return null;
    }

    public TicketAction getRebuyNextAction() {
        return getTicketAction(TicketAction.TYPE_REBUY);
    }

    public boolean canBuyAgain() {
        // This is true whenever a rebuy action is present, whatever its fields hold.
        return getRebuyNextAction() != null;
    }

    public Activation getActivation() {
        return mActivation;
    }

    public boolean hasTemplate() {
        return mTemplate;
    }

    public void setTemplate(boolean template) {
        mTemplate = template;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean hasDownloadError() {
        return mDownloadError;
    }

    public void setDownloadError(boolean downloadError) {
        mDownloadError = downloadError;
    }

    /**
     * Activations the ticket offers; so far the return trip.
     */
    public static class Activation {
        @SerializedName("return_trip")
        private ReturnTrip mReturnTrip;

        public ReturnTrip getReturnTrip() {
            return mReturnTrip;
        }
    }

    /**
     * A return trip that is activated on demand (once) through its endpoint.
     */
    public static class ReturnTrip {
        @SerializedName("button_text")
        private String mButtonText;
        @SerializedName("api_endpoint")
        private String mApiEndpoint;
        @SerializedName("activated_at")
        private long mActivatedAt;

        public String getButtonText() {
            return mButtonText;
        }

        public String getApiEndpoint() {
            return mApiEndpoint;
        }

        public long getActivatedAt() {
            return mActivatedAt;
        }

        /**
         * A positive timestamp makes isActivated true.
         */
        public void setActivatedAt(long activatedAt) {
            mActivatedAt = activatedAt;
        }

        public boolean isActivated() {
            // Zero, the Gson default when activated_at is absent, or a negative value means the
            // trip is not activated.
            return mActivatedAt > 0;
        }
    }
}
