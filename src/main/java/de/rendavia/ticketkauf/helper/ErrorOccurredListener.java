package de.rendavia.ticketkauf.helper;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Told about a failed request.
 */
public interface ErrorOccurredListener {

    void onErrorOccurred(HttpResponseStatus status);
}
