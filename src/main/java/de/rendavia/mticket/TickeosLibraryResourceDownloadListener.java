package de.rendavia.mticket;

import java.io.File;

import de.rendavia.mticket.model.resource.Resource;

/**
 * Hears about the backend's resources (logos) as the library downloads them.
 */
public interface TickeosLibraryResourceDownloadListener {

    void onResourceDownloaded(Resource resource, File file);

    void onResourceDownloadFinished(boolean success);
}
