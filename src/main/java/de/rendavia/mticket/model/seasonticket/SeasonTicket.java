package de.rendavia.mticket.model.seasonticket;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.rendavia.mticket.model.storage.StorageItem;

/**
 * A season ticket of the customer storage: the item's key is its guid, its value the config.
 */
public class SeasonTicket {
    public static final String STORAGE_NAME = "season_ticket";

    private final String mGuid;
    private final SeasonTicketConfig mConfig;

    public SeasonTicket(String guid, SeasonTicketConfig config) {
        mGuid = guid;
        mConfig = config;
    }

    /**
     * The season ticket an item holds, or null when its value is no season ticket config.
     */
    public static SeasonTicket fromStorageItem(StorageItem item) {
        try {
            SeasonTicketConfig config = new Gson().fromJson(item.getValue(), SeasonTicketConfig.class);
            return config != null ? new SeasonTicket(item.getKey(), config) : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getGuid() {
        return mGuid;
    }

    public SeasonTicketConfig getConfig() {
        return mConfig;
    }
}
