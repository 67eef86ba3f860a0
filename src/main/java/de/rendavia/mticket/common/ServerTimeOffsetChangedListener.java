package de.rendavia.mticket.common;

/**
 * Told when the offset between the device clock and the backend's clock changes.
 */
public interface ServerTimeOffsetChangedListener {

    void onServerTimeOffsetChanged(long offset);
}
