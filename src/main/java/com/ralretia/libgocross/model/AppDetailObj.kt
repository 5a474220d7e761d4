package com.ralretia.libgocross.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The details of one promoted app for one country.
 */
@Entity(tableName = "app_detail_table")
data class AppDetailObj(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id_col") val id: Long?,
    @ColumnInfo(name = "parent_id") val parentId: Long?,
    @ColumnInfo(name = "priority") val priority: String?,
    @ColumnInfo(name = "app_name") val appName: String?,
    @ColumnInfo(name = "app_id") val appId: String?,
    @ColumnInfo(name = "app_icon") val appIcon: String?,
    @ColumnInfo(name = "cta") val cta: String?,
    @ColumnInfo(name = "tagStatus") val tagStatus: String?,
    @ColumnInfo(name = "screen_short") val screenshot: String?,
    @ColumnInfo(name = "thumb_video") val thumbVideo: String?,
    @ColumnInfo(name = "video_link") val video: String?,
    @ColumnInfo(name = "banner_link") val banner: String?,
    @ColumnInfo(name = "short_des") val shortDes: String?,
    @ColumnInfo(name = "long_des") val longDes: String?,
    @ColumnInfo(name = "rating") val rating: String?,
    @ColumnInfo(name = "installs") val installs: String?,
    @ColumnInfo(name = "users") val users: String?,
    @ColumnInfo(name = "country_code") val countryCode: String?,
    @ColumnInfo(name = "ratio") val ratio: String?,
    @ColumnInfo(name = "background_cta") val backgroundCta: String?,
    @ColumnInfo(name = "text_cta") val textCta: String?,
    @ColumnInfo(name = "dynamicLink1") val dynamicLink1: String?,
    @ColumnInfo(name = "dynamicLink2") val dynamicLink2: String?
)
