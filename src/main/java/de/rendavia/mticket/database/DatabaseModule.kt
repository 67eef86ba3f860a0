/*
 * Dagger module that supplies DatabaseProvider by delegating to DatabaseProvider.getInstance with
 * the injected Context.
 */
package de.rendavia.mticket.database

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class DatabaseModule {

    @Reusable
    @Provides
    fun provideDatabaseProvider(context:Context): DatabaseProvider {
        return  DatabaseProvider.getInstance(context)
    }
}
