package de.rendavia.mticket.model.tconnect

/** Body of the TConnect token exchange: the server and the code its login page handed back. */
data class TConnectAuthRequestBody(val serverId: String, val requestCode: String)
