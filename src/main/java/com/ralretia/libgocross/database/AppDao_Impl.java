/*
 * Stores and reads two kinds of app records, AppDetailObj rows in app_detail_table and AppObj rows
 * in app_table, through one RoomDatabase. Writes go through insertion adapters that bind each
 * object's fields, in a fixed order, to an INSERT OR REPLACE statement and run a whole list inside
 * one transaction. Deletes take a shared statement, run it in a transaction, then hand it back.
 * Reads bind their arguments to a pooled RoomSQLiteQuery, run it through DBUtil.query and rebuild
 * objects column by column by name. Every public method first calls
 * assertNotSuspendingTransaction, so all of them are blocking calls on the caller's thread.
 */
package com.ralretia.libgocross.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralretia.libgocross.model.AppDetailObj;
import com.ralretia.libgocross.model.AppObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Each helper below is built once against the same database and reused on every call, so an
 * instance is tied to the RoomDatabase given to its constructor.
 */
public final class AppDao_Impl implements AppDao {
  /**
   * Source of every statement and every transaction here; begin, success and end calls must be
   * paired on this object.
   */
  private final RoomDatabase __db;

  /**
   * Writes AppDetailObj values; its 23 placeholders are filled by position, so the column list and
   * the bind indexes must change together.
   */
  private final EntityInsertionAdapter<AppDetailObj> __insertionAdapterOfAppDetailObj;

  /**
   * Writes AppObj values into 13 columns, with a column order that differs from the detail table.
   */
  private final EntityInsertionAdapter<AppObj> __insertionAdapterOfAppObj;

  /**
   * Shared statement that empties app_detail_table; it is taken with acquire and must be returned
   * with release after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDetailApp;

  /**
   * Shared statement that empties app_table, used the same way as the one above.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllApp;

  /**
   * Only builds the helpers; no SQL runs here, and each helper gives its query text when a
   * statement is first needed.
   */
  public AppDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppDetailObj = new EntityInsertionAdapter<AppDetailObj>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a new row that conflicts with an existing key replaces that row, so
        // inserting an object with an existing id overwrites all 23 columns, including ones that
        // are null in the new object.
        return "INSERT OR REPLACE INTO `app_detail_table` (`id_col`,`parent_id`,`priority`,`app_name`,`app_id`,`app_icon`,`cta`,`tagStatus`,`screen_short`,`thumb_video`,`video_link`,`banner_link`,`short_des`,`long_des`,`rating`,`installs`,`users`,`country_code`,`ratio`,`background_cta`,`text_cta`,`dynamicLink1`,`dynamicLink2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 23 in the same order as the column list above; a null getter value
      // is written as SQL NULL through bindNull instead of being passed to a typed bind.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final AppDetailObj value) {
        // The id is a boxed Long, so it is checked for null before being unboxed into bindLong.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(2);
        } else {
          // The parent id is also a nullable Long and follows the same null check as the id.
          stmt.bindLong(2, value.getParentId());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(3);
        } else {
          // In this table the priority is written as text, unlike app_table, where it is a
          // primitive int bound as a number.
          stmt.bindString(3, value.getPriority());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppName());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAppId());
        }
        if (value.getAppIcon() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppIcon());
        }
        if (value.getCta() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCta());
        }
        if (value.getTagStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTagStatus());
        }
        if (value.getScreenshot() == null) {
          stmt.bindNull(9);
        } else {
          // getScreenshot feeds the column named screen_short; the read methods look up the same
          // name, so a rename must happen in both places.
          stmt.bindString(9, value.getScreenshot());
        }
        if (value.getThumbVideo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbVideo());
        }
        if (value.getVideo() == null) {
          stmt.bindNull(11);
        } else {
          // getVideo and getBanner feed video_link and banner_link, whose names differ from the
          // getters.
          stmt.bindString(11, value.getVideo());
        }
        if (value.getBanner() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBanner());
        }
        if (value.getShortDes() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getShortDes());
        }
        if (value.getLongDes() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLongDes());
        }
        if (value.getRating() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRating());
        }
        if (value.getInstalls() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getInstalls());
        }
        if (value.getUsers() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUsers());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(18);
        } else {
          // The country code stored here is one of the two keys getAllDetailApp(String, String)
          // filters on.
          stmt.bindString(18, value.getCountryCode());
        }
        if (value.getRatio() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRatio());
        }
        if (value.getBackgroundCta() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getBackgroundCta());
        }
        if (value.getTextCta() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTextCta());
        }
        if (value.getDynamicLink1() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getDynamicLink1());
        }
        if (value.getDynamicLink2() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDynamicLink2());
        }
      }
    };
    // Adapter for the shorter app_table rows, filled by the same bind-by-position rule.
    this.__insertionAdapterOfAppObj = new EntityInsertionAdapter<AppObj>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Here app_name comes before priority, so the indexes in bind below differ from the detail
        // adapter for the same fields.
        return "INSERT OR REPLACE INTO `app_table` (`id_col`,`app_name`,`priority`,`app_id`,`cta`,`app_icon`,`tagStatus`,`banner_link`,`short_des`,`background_cta`,`text_cta`,`dynamicLink1`,`dynamicLink2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final AppObj value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppName());
        }
        // The priority is a primitive int, so it is always bound as a number and can never be
        // NULL; getAllApp sorts on this value.
        stmt.bindLong(3, value.getPriority());
        if (value.getAppId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppId());
        }
        if (value.getCta() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCta());
        }
        if (value.getAppIcon() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppIcon());
        }
        if (value.getTagStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTagStatus());
        }
        if (value.getBanner() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBanner());
        }
        if (value.getShortDes() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getShortDes());
        }
        if (value.getBackgroundCta() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBackgroundCta());
        }
        if (value.getTextCta() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTextCta());
        }
        if (value.getDynamicLink1() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDynamicLink1());
        }
        if (value.getDynamicLink2() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDynamicLink2());
        }
      }
    };
    // Has no WHERE clause, so every row of app_detail_table is removed whatever its contents.
    this.__preparedStmtOfDeleteAllDetailApp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM app_detail_table ";
        return _query;
      }
    };
    // Empties app_table; it does not touch app_detail_table, so clearing both needs two calls.
    this.__preparedStmtOfDeleteAllApp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM app_table ";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list in one transaction, so either every row is stored or, if any insert
   * throws, none are. An empty list commits a transaction with no rows.
   */
  @Override
  public void insertListDetailApp(final List<AppDetailObj> listAppDetail) {
    // Room throws here if the call is made from inside a suspending transaction, where this
    // blocking path must not be used.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppDetailObj.insert(listAppDetail);
      // Marked successful only after every insert has finished; if an insert throws, this line is
      // skipped and endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction opened above is always closed.
      __db.endTransaction();
    }
  }

  /**
   * Because of OR REPLACE, duplicates inside one list leave the last one standing; for example,
   * two AppObj values with id 5 end as a single row holding the second one's fields.
   */
  @Override
  public void insertListApp(final List<AppObj> listApp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppObj.insert(listApp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction starts and released in the finally block, so
   * it goes back to the shared pool even when the delete fails.
   */
  @Override
  public void deleteAllDetailApp() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDetailApp.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is returned by executeUpdateDelete but not used, so callers
      // cannot tell how many rows were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, and there is exactly one release for each acquire
      // above.
      __preparedStmtOfDeleteAllDetailApp.release(_stmt);
    }
  }

  /**
   * Commits on its own. Calling this and deleteAllDetailApp one after the other clears the two
   * tables in two separate transactions unless the caller wraps both in an outer one.
   */
  @Override
  public void deleteAllApp() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllApp.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllApp.release(_stmt);
    }
  }

  /**
   * Returns the first row whose app_id and country_code both match, or null when there is none. A
   * null argument binds SQL NULL, and "= NULL" is never true in SQL, so a null app_id or
   * countryCode always returns null.
   */
  @Override
  public AppDetailObj getAllDetailApp(final String app_id, final String countryCode) {
    final String _sql = "SELECT * FROM app_detail_table  WHERE app_id = ? AND country_code = ?  ";
    // The 2 is the number of arguments bound below; the pooled query must be released once the
    // cursor is finished with, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (app_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, app_id);
    }
    _argIndex = 2;
    if (countryCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryCode);
    }
    __db.assertNotSuspendingTransaction();
    // The false and null mean the cursor is not copied and no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_col");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "app_icon");
      final int _cursorIndexOfCta = CursorUtil.getColumnIndexOrThrow(_cursor, "cta");
      final int _cursorIndexOfTagStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tagStatus");
      final int _cursorIndexOfScreenshot = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_short");
      final int _cursorIndexOfThumbVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_video");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video_link");
      final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_link");
      final int _cursorIndexOfShortDes = CursorUtil.getColumnIndexOrThrow(_cursor, "short_des");
      final int _cursorIndexOfLongDes = CursorUtil.getColumnIndexOrThrow(_cursor, "long_des");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfInstalls = CursorUtil.getColumnIndexOrThrow(_cursor, "installs");
      final int _cursorIndexOfUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "users");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
      final int _cursorIndexOfBackgroundCta = CursorUtil.getColumnIndexOrThrow(_cursor, "background_cta");
      final int _cursorIndexOfTextCta = CursorUtil.getColumnIndexOrThrow(_cursor, "text_cta");
      final int _cursorIndexOfDynamicLink1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamicLink1");
      final int _cursorIndexOfDynamicLink2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamicLink2");
      final AppDetailObj _result;
      // Only the first row is read. If several rows share the same app_id and country code, which
      // one comes back is not defined, because the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        final Long _tmpId;
        // The null check keeps a NULL id as null in the result instead of turning it into a
        // number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final String _tmpPriority;
        // Text columns are read straight with getString, with no isNull check, unlike the two Long
        // columns above.
        _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        final String _tmpAppIcon;
        _tmpAppIcon = _cursor.getString(_cursorIndexOfAppIcon);
        final String _tmpCta;
        _tmpCta = _cursor.getString(_cursorIndexOfCta);
        final String _tmpTagStatus;
        _tmpTagStatus = _cursor.getString(_cursorIndexOfTagStatus);
        final String _tmpScreenshot;
        _tmpScreenshot = _cursor.getString(_cursorIndexOfScreenshot);
        final String _tmpThumbVideo;
        _tmpThumbVideo = _cursor.getString(_cursorIndexOfThumbVideo);
        final String _tmpVideo;
        _tmpVideo = _cursor.getString(_cursorIndexOfVideo);
        final String _tmpBanner;
        _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
        final String _tmpShortDes;
        _tmpShortDes = _cursor.getString(_cursorIndexOfShortDes);
        final String _tmpLongDes;
        _tmpLongDes = _cursor.getString(_cursorIndexOfLongDes);
        final String _tmpRating;
        _tmpRating = _cursor.getString(_cursorIndexOfRating);
        final String _tmpInstalls;
        _tmpInstalls = _cursor.getString(_cursorIndexOfInstalls);
        final String _tmpUsers;
        _tmpUsers = _cursor.getString(_cursorIndexOfUsers);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpRatio;
        _tmpRatio = _cursor.getString(_cursorIndexOfRatio);
        final String _tmpBackgroundCta;
        _tmpBackgroundCta = _cursor.getString(_cursorIndexOfBackgroundCta);
        final String _tmpTextCta;
        _tmpTextCta = _cursor.getString(_cursorIndexOfTextCta);
        final String _tmpDynamicLink1;
        _tmpDynamicLink1 = _cursor.getString(_cursorIndexOfDynamicLink1);
        final String _tmpDynamicLink2;
        _tmpDynamicLink2 = _cursor.getString(_cursorIndexOfDynamicLink2);
        // The 23 values are passed by position, so their order must match the AppDetailObj
        // constructor exactly.
        _result = new AppDetailObj(_tmpId,_tmpParentId,_tmpPriority,_tmpAppName,_tmpAppId,_tmpAppIcon,_tmpCta,_tmpTagStatus,_tmpScreenshot,_tmpThumbVideo,_tmpVideo,_tmpBanner,_tmpShortDes,_tmpLongDes,_tmpRating,_tmpInstalls,_tmpUsers,_tmpCountryCode,_tmpRatio,_tmpBackgroundCta,_tmpTextCta,_tmpDynamicLink1,_tmpDynamicLink2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both steps run even if
      // the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The overload with no arguments returns every detail row in no defined order. An empty table
   * gives an empty list, never null.
   */
  @Override
  public List<AppDetailObj> getAllDetailApp() {
    final String _sql = "SELECT * FROM app_detail_table  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_col");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "app_icon");
      final int _cursorIndexOfCta = CursorUtil.getColumnIndexOrThrow(_cursor, "cta");
      final int _cursorIndexOfTagStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tagStatus");
      final int _cursorIndexOfScreenshot = CursorUtil.getColumnIndexOrThrow(_cursor, "screen_short");
      final int _cursorIndexOfThumbVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_video");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video_link");
      final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_link");
      final int _cursorIndexOfShortDes = CursorUtil.getColumnIndexOrThrow(_cursor, "short_des");
      final int _cursorIndexOfLongDes = CursorUtil.getColumnIndexOrThrow(_cursor, "long_des");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfInstalls = CursorUtil.getColumnIndexOrThrow(_cursor, "installs");
      final int _cursorIndexOfUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "users");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
      final int _cursorIndexOfBackgroundCta = CursorUtil.getColumnIndexOrThrow(_cursor, "background_cta");
      final int _cursorIndexOfTextCta = CursorUtil.getColumnIndexOrThrow(_cursor, "text_cta");
      final int _cursorIndexOfDynamicLink1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamicLink1");
      final int _cursorIndexOfDynamicLink2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamicLink2");
      // The list is sized from the row count up front, so it does not need to grow while the rows
      // are added.
      final List<AppDetailObj> _result = new ArrayList<AppDetailObj>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext reaches the first row on its first
      // call and returns false at once on an empty result.
      while (_cursor.moveToNext()) {
        final AppDetailObj _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Long _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final String _tmpPriority;
        _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        final String _tmpAppIcon;
        _tmpAppIcon = _cursor.getString(_cursorIndexOfAppIcon);
        final String _tmpCta;
        _tmpCta = _cursor.getString(_cursorIndexOfCta);
        final String _tmpTagStatus;
        _tmpTagStatus = _cursor.getString(_cursorIndexOfTagStatus);
        final String _tmpScreenshot;
        _tmpScreenshot = _cursor.getString(_cursorIndexOfScreenshot);
        final String _tmpThumbVideo;
        _tmpThumbVideo = _cursor.getString(_cursorIndexOfThumbVideo);
        final String _tmpVideo;
        _tmpVideo = _cursor.getString(_cursorIndexOfVideo);
        final String _tmpBanner;
        _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
        final String _tmpShortDes;
        _tmpShortDes = _cursor.getString(_cursorIndexOfShortDes);
        final String _tmpLongDes;
        _tmpLongDes = _cursor.getString(_cursorIndexOfLongDes);
        final String _tmpRating;
        _tmpRating = _cursor.getString(_cursorIndexOfRating);
        final String _tmpInstalls;
        _tmpInstalls = _cursor.getString(_cursorIndexOfInstalls);
        final String _tmpUsers;
        _tmpUsers = _cursor.getString(_cursorIndexOfUsers);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpRatio;
        _tmpRatio = _cursor.getString(_cursorIndexOfRatio);
        final String _tmpBackgroundCta;
        _tmpBackgroundCta = _cursor.getString(_cursorIndexOfBackgroundCta);
        final String _tmpTextCta;
        _tmpTextCta = _cursor.getString(_cursorIndexOfTextCta);
        final String _tmpDynamicLink1;
        _tmpDynamicLink1 = _cursor.getString(_cursorIndexOfDynamicLink1);
        final String _tmpDynamicLink2;
        _tmpDynamicLink2 = _cursor.getString(_cursorIndexOfDynamicLink2);
        // Builds each item with the same positional order as the single-row lookup above; a change
        // to the constructor must be made in both places.
        _item = new AppDetailObj(_tmpId,_tmpParentId,_tmpPriority,_tmpAppName,_tmpAppId,_tmpAppIcon,_tmpCta,_tmpTagStatus,_tmpScreenshot,_tmpThumbVideo,_tmpVideo,_tmpBanner,_tmpShortDes,_tmpLongDes,_tmpRating,_tmpInstalls,_tmpUsers,_tmpCountryCode,_tmpRatio,_tmpBackgroundCta,_tmpTextCta,_tmpDynamicLink1,_tmpDynamicLink2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all app rows sorted by priority from smallest to largest; for example, priorities 3, 1
   * and 2 come back in the order 1, 2, 3. Rows with equal priority have no defined order between
   * them.
   */
  @Override
  public List<AppObj> getAllApp() {
    final String _sql = "SELECT * FROM app_table order by priority ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_col");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfCta = CursorUtil.getColumnIndexOrThrow(_cursor, "cta");
      final int _cursorIndexOfAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "app_icon");
      final int _cursorIndexOfTagStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tagStatus");
      final int _cursorIndexOfBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_link");
      final int _cursorIndexOfShortDes = CursorUtil.getColumnIndexOrThrow(_cursor, "short_des");
      final int _cursorIndexOfBackgroundCta = CursorUtil.getColumnIndexOrThrow(_cursor, "background_cta");
      final int _cursorIndexOfTextCta = CursorUtil.getColumnIndexOrThrow(_cursor, "text_cta");
      final int _cursorIndexOfDynamicLink1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamicLink1");
      final int _cursorIndexOfDynamicLink2 = CursorUtil.getColumnIndexOrThrow(_cursor, "dynamicLink2");
      final List<AppObj> _result = new ArrayList<AppObj>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppObj _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final int _tmpPriority;
        // The priority is read as an int, matching the numeric binding in the app adapter, rather
        // than as a string as in the detail table.
        _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        final String _tmpCta;
        _tmpCta = _cursor.getString(_cursorIndexOfCta);
        final String _tmpAppIcon;
        _tmpAppIcon = _cursor.getString(_cursorIndexOfAppIcon);
        final String _tmpTagStatus;
        _tmpTagStatus = _cursor.getString(_cursorIndexOfTagStatus);
        final String _tmpBanner;
        _tmpBanner = _cursor.getString(_cursorIndexOfBanner);
        final String _tmpShortDes;
        _tmpShortDes = _cursor.getString(_cursorIndexOfShortDes);
        final String _tmpBackgroundCta;
        _tmpBackgroundCta = _cursor.getString(_cursorIndexOfBackgroundCta);
        final String _tmpTextCta;
        _tmpTextCta = _cursor.getString(_cursorIndexOfTextCta);
        final String _tmpDynamicLink1;
        _tmpDynamicLink1 = _cursor.getString(_cursorIndexOfDynamicLink1);
        final String _tmpDynamicLink2;
        _tmpDynamicLink2 = _cursor.getString(_cursorIndexOfDynamicLink2);
        // The 13 values follow the AppObj constructor's order, with the name before the priority,
        // the same order used in the insert.
        _item = new AppObj(_tmpId,_tmpAppName,_tmpPriority,_tmpAppId,_tmpCta,_tmpAppIcon,_tmpTagStatus,_tmpBanner,_tmpShortDes,_tmpBackgroundCta,_tmpTextCta,_tmpDynamicLink1,_tmpDynamicLink2);
        _result.add(_item);
      }
      // An empty table gives an empty list; the caller gets a new list on each call.
      return _result;
    } finally {
      // Closing the cursor and releasing the query here mirrors the other read methods, so pooled
      // queries are never leaked when mapping fails.
      _cursor.close();
      _statement.release();
    }
  }
}
