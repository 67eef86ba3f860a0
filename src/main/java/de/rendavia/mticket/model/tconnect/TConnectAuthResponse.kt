package de.rendavia.mticket.model.tconnect

/** Answer of the TConnect token exchange. */
data class TConnectAuthResponse(
    val accessToken: String? = null,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
)
