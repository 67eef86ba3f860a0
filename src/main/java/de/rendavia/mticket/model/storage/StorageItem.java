package de.rendavia.mticket.model.storage;

/**
 * One key/value entry of a customer storage; updatedAt decides which copy wins on sync.
 */
public class StorageItem {

    private String key;
    private String value;
    private String updatedAt;

    public StorageItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
