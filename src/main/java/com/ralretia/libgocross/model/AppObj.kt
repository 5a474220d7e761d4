package com.ralretia.libgocross.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One app of the cross-promotion list; a lower priority comes first.
 */
@Entity(tableName = "app_table")
data class AppObj(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id_col") val id: Long?,
    @ColumnInfo(name = "app_name") val appName: String?,
    @ColumnInfo(name = "priority") val priority: Int,
    @ColumnInfo(name = "app_id") val appId: String?,
    @ColumnInfo(name = "cta") val cta: String?,
    @ColumnInfo(name = "app_icon") val appIcon: String?,
    @ColumnInfo(name = "tagStatus") val tagStatus: String?,
    @ColumnInfo(name = "banner_link") val banner: String?,
    @ColumnInfo(name = "short_des") val shortDes: String?,
    @ColumnInfo(name = "background_cta") val backgroundCta: String?,
    @ColumnInfo(name = "text_cta") val textCta: String?,
    @ColumnInfo(name = "dynamicLink1") val dynamicLink1: String?,
    @ColumnInfo(name = "dynamicLink2") val dynamicLink2: String?
)
