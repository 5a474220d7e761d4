/*
 * Room database over the AppObj and AppDetailObj tables at schema version 1, which GoCrossModule
 * opens under DATABASE_NAME.
 */
package com.ralretia.libgocross.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.ralretia.libgocross.model.AppDetailObj
import com.ralretia.libgocross.model.AppObj

/**
 * Holds app_table and app_detail_table. The DAO is the given AppDao_Impl, returned by a concrete
 * method so that room-compiler does not generate another one.
 */
@Database(entities = [AppObj::class, AppDetailObj::class], version = 1, exportSchema = false)
abstract class GoCrossDatabase : RoomDatabase() {
    /**
     * Builds a new AppDao_Impl on every call, and all of them share this one database.
     */
    fun appDao(): AppDao = AppDao_Impl(this)

    companion object {
        const val DATABASE_NAME = "gocross_db"
    }
}
