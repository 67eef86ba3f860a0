package de.rendavia.mticket.fragment.backend

import de.rendavia.mticket.backend.structure.Backend

/** A tap on a row of the backend list. */
interface BackendListItemCallback {
    fun onClick(backend: Backend)
}
