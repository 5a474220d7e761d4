/*
 * Hilt bindings for GoCrossDatabase and its DAO in the singleton component.
 */
package ralretia.tech.pdfconverter.di

import android.content.Context
import androidx.room.Room
import com.ralretia.libgocross.database.AppDao
import com.ralretia.libgocross.database.GoCrossDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The cross-promotion storage: one database for the app, and its AppDao for the more-apps screen.
 */
@Module
@InstallIn(SingletonComponent::class)
object GoCrossModule {

    /**
     * Opened once under DATABASE_NAME and shared by every DAO instance.
     */
    @Singleton
    @Provides
    fun provideGoCrossDatabase(@ApplicationContext context: Context): GoCrossDatabase =
        Room.databaseBuilder(context, GoCrossDatabase::class.java, GoCrossDatabase.DATABASE_NAME)
            .build()

    /**
     * Unscoped, and appDao() builds a new AppDao_Impl on each call, so each injection point holds
     * its own DAO over the one database.
     */
    @Provides
    fun provideAppDao(database: GoCrossDatabase): AppDao = database.appDao()
}
