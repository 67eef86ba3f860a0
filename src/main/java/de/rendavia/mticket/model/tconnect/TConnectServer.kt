package de.rendavia.mticket.model.tconnect

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A Tickeos Connect login server: its id for the token exchange, the label and logo shown in the
 * picker, and the login page the browser step opens (it redirects to redirectUrl with a code).
 */
@Parcelize
data class TConnectServer(
    val id: String,
    val label: String?,
    val logoResourceIdentifier: String?,
    val loginUrl: String?,
    val redirectUrl: String?,
) : Parcelable
