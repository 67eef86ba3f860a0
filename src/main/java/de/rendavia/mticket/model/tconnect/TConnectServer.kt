package de.rendavia.mticket.model.tconnect

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A Tickeos Connect login server: its id for the token exchange, the label and logo shown in the
 * picker, and the URL its login page redirects to with a code.
 */
@Parcelize
data class TConnectServer(
    val id: String,
    val label: String?,
    val logoResourceIdentifier: String?,
    val redirectUrl: String?,
) : Parcelable
