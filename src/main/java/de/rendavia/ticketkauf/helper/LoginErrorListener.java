package de.rendavia.ticketkauf.helper;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Told about a failed login: a failed request, or credentials the backend refused.
 */
public interface LoginErrorListener {

    void onErrorOccurred(HttpResponseStatus status);

    void onUserAuthentificationWrong();
}
