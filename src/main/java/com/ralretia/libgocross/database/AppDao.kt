/*
 * Contract for reading and replacing the rows of app_table and app_detail_table; callers reach it
 * through GoCrossDatabase.appDao().
 */
package com.ralretia.libgocross.database

import com.ralretia.libgocross.model.AppDetailObj
import com.ralretia.libgocross.model.AppObj

/**
 * Storage of the cross-promotion apps. Implemented by the given AppDao_Impl, so it carries no
 * @Dao annotation and room-compiler generates no second implementation.
 */
interface AppDao {
    fun insertListDetailApp(listAppDetail: List<AppDetailObj>)

    fun insertListApp(listApp: List<AppObj>)

    fun deleteAllDetailApp()

    fun deleteAllApp()

    /**
     * Takes an app id and a country code and returns one nullable record, unlike the list overload
     * below.
     */
    fun getAllDetailApp(app_id: String?, countryCode: String?): AppDetailObj?

    fun getAllDetailApp(): List<AppDetailObj>

    fun getAllApp(): List<AppObj>
}
