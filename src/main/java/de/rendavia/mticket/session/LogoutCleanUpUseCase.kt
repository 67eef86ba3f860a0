package de.rendavia.mticket.session

import de.rendavia.mticket.LogoutCallback

/**
 * Removes what belongs to the logged-out customer from the device.
 */
interface LogoutCleanUpUseCase {
    fun logout(callback: LogoutCallback)
}
