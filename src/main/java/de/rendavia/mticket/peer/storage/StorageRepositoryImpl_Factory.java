/*
 * Builds StorageRepositoryImpl instances for Dagger injection: get asks the Context provider for a
 * Context on every call and hands it to newInstance, so each get returns a new repository.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StorageRepositoryImpl_Factory implements Factory<StorageRepositoryImpl> {
    private final Provider<Context> contextProvider;

    public StorageRepositoryImpl_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Same as the constructor.
     */
    public static StorageRepositoryImpl_Factory create(Provider<Context> provider) {
        return new StorageRepositoryImpl_Factory(provider);
    }

    /**
     * Lets callers that already hold a Context build a repository without going through a
     * provider.
     */
    public static StorageRepositoryImpl newInstance(Context context) {
        return new StorageRepositoryImpl(context);
    }

    @Override // inject.Provider
    public StorageRepositoryImpl get() {
        return newInstance(this.contextProvider.get());
    }
}
