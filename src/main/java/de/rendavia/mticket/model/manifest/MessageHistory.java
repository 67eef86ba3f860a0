/*
 * Mutable record of how the user handled one manifest message, matched by id: when and in which
 * session it was last shown or cancelled, and whether it must never be shown again. A fresh record
 * has null dates and sessions and a false flag, meaning never shown and never cancelled.
 */
package de.rendavia.mticket.model.manifest;

import java.util.Date;

/**
 * What the user did with a manifest message (stored in the database).
 */
public class MessageHistory {
    private String id;
    /**
     * Each date is paired with a session id, so the record keeps both the time and the session of
     * the last show and of the last cancel.
     */
    private Date lastShownDate;
    private String lastShownSessionId;
    private Date lastCancelDate;
    private String lastCancelSessionId;
    private boolean neverShowAgain;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getLastShownDate() {
        return lastShownDate;
    }

    public void setLastShownDate(Date lastShownDate) {
        this.lastShownDate = lastShownDate;
    }

    public String getLastShownSessionId() {
        return lastShownSessionId;
    }

    public void setLastShownSessionId(String lastShownSessionId) {
        this.lastShownSessionId = lastShownSessionId;
    }

    public Date getLastCancelDate() {
        return lastCancelDate;
    }

    public void setLastCancelDate(Date lastCancelDate) {
        this.lastCancelDate = lastCancelDate;
    }

    public String getLastCancelSessionId() {
        return lastCancelSessionId;
    }

    public void setLastCancelSessionId(String lastCancelSessionId) {
        this.lastCancelSessionId = lastCancelSessionId;
    }

    public boolean isNeverShowAgain() {
        return neverShowAgain;
    }

    public void setNeverShowAgain(boolean neverShowAgain) {
        this.neverShowAgain = neverShowAgain;
    }
}
