/*
 * Hilt module for app-wide singletons: preferences, a Glide request manager, and the Room database
 * with its PdfConverted DAO and data source. Everything except the DAO is created once per
 * process.
 */
package ralretia.tech.pdfconverter.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ralretia.tech.pdfconverter.business.data.cache.abstraction.PdfConvertedDataSource
import ralretia.tech.pdfconverter.business.data.cache.implementation.PdfConvertedDataSourceImpl
import ralretia.tech.pdfconverter.framework.datasource.cache.database.AppDatabase
import ralretia.tech.pdfconverter.framework.datasource.cache.database.PdfConvertedDao

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("pdf_converter_prefs", Context.MODE_PRIVATE)

    /**
     * One Editor is shared by every holder, so edits made by different callers collect in the same
     * pending set until one of them calls apply or commit.
     */
    @Provides
    @Singleton
    fun provideSharedPreferencesEditor(sharedPreferences: SharedPreferences): SharedPreferences.Editor =
        sharedPreferences.edit()

    /**
     * Bound to the application context, so its loads are not cancelled by any screen's lifecycle.
     */
    @Provides
    @Singleton
    fun provideGlide(@ApplicationContext context: Context): RequestManager = Glide.with(context)

    /**
     * A singleton, so every DAO below works on one open database.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, AppDatabase.DATABASE_NAME).build()

    /**
     * Unscoped, yet every DAO comes from the single AppDatabase.
     */
    @Provides
    fun providePdfConvertedDao(appDatabase: AppDatabase): PdfConvertedDao = appDatabase.pdfConvertedDao()

    @Provides
    @Singleton
    fun providePdfConvertedDataSource(pdfConvertedDao: PdfConvertedDao): PdfConvertedDataSource =
        PdfConvertedDataSourceImpl(pdfConvertedDao)
}
