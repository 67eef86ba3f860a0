package de.rendavia.mticket;

import androidx.annotation.NonNull;

import de.rendavia.mticket.model.manifest.SimpleHtaccessStorageEntry;

import java.util.List;

public interface HtaccessStorageListLoadedCallback {
    void onHtaccessStorageListLoaded(@NonNull List<SimpleHtaccessStorageEntry> simpleHtaccessStorageList);
}
