package de.rendavia.mticket.debug;

import android.content.Context;

import de.rendavia.mticket.backend.structure.Backend;

/**
 * Debug-build overrides of a backend's settings. This build ships no debug settings store, so
 * the loaded backend stays as configured.
 */
public final class DebugBackendAccessor {

    private DebugBackendAccessor() {
    }

    public static void loadPersistentData(Context context, Backend backend) {
    }
}
