/*
 * Opens the app's SQLite database at schema version 17 and defines how its tables are built and
 * migrated, driven by one fixed list of table models that every method reaches by list position.
 * onCreate builds a table from each model. onUpgrade either runs a chain of step migrations
 * (create, drop-and-recreate, add columns, convert stored flags, copy legacy preference values
 * into a table) or drops and rebuilds every table. Both paths finish by clearing the default
 * SharedPreferences. Each step migration wraps its statements in a transaction and ends it in
 * finally, so a thrown exception rolls that step back.
 */
package jp.co.belnovan.android.watashimove2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.opal.AccessKey;

/**
 * Relies on SQLiteOpenHelper to call onCreate when the file has no schema yet, and onUpgrade when
 * the stored version is below DATABASE_VERSION.
 */
public class WmDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = WmDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "wmhomeapp.db";
    /**
     * When this is raised, SQLiteOpenHelper passes the new value as newVersion to onUpgrade, and
     * the branch chosen there depends on it.
     */
    private static final int DATABASE_VERSION = 17;

    /**
     * The migrations look models up with TABLES.get(n), so list order is part of the schema.
     * Reordering or inserting entries changes which table a migration drops or alters. The second
     * constructor argument runs 0 to 8, matching each entry's position.
     */
    private static final List<WmContentModel> TABLES = Arrays.asList(
            new WmContentModel(Account.class, 0),
            new WmContentModel(Notice.class, 1),
            new WmContentModel(GadgetDataPerMinute.class, 2),
            new WmContentModel(WmAccessInfo.class, 3),
            new WmContentModel(MoveBandData.class, 4),
            new WmContentModel(DeviceTypeSelection.class, 5),
            new WmContentModel(Information.class, 6),
            new WmContentModel(PushNotice.class, 7),
            new WmContentModel(TransferHistory.class, 8)
    );

    /**
     * Used only to reach the default SharedPreferences and to hand to SharedPreferencesUtil during
     * migrations.
     */
    private final Context mContext;


    public WmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        Logger.logInfo(TAG, "new");
    }


    /**
     * Legacy login and session values are read from here and later removed or cleared here.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Returns the shared static list itself. Arrays.asList gives a fixed-size list, so callers can
     * replace entries with set but add or remove throws UnsupportedOperationException.
     */
    public static List<WmContentModel> getTables() {
        Logger.logInfo(TAG, "tables");
        return TABLES;
    }

    /**
     * Always returns a new object, even when nothing was stored: absent keys yield empty strings
     * and an expiry of 0.
     */
    private AccessKey readOldAccessKey() {
        SharedPreferences preferences = getPreferences();
        final String accessKey = preferences.getString("access_key", "");
        final String accessKeySecret = preferences.getString("access_key_secret", "");
        final int accessKeyExpires = preferences.getInt("access_key_expires", 0);
        final AccessKey accessKeyOld = new AccessKey();
        accessKeyOld.setAccessKey(accessKey);
        accessKeyOld.setAccessKeySecret(accessKeySecret);
        accessKeyOld.setAccessKeyExpires(accessKeyExpires);
        return accessKeyOld;
    }

    /**
     * Gson returns null for the empty default, so a device with no stored token yields null and
     * the caller skips the copy.
     */
    private AccessToken readOldAccessToken() {
        SharedPreferences preferences = getPreferences();
        String json = preferences.getString("access_token", "");
        Gson gson = new Gson();
        return gson.fromJson(json, AccessToken.class);
    }

    /**
     * Same pattern as the token: no stored JSON gives null.
     */
    private Account readOldAccount() {
        SharedPreferences preferences = getPreferences();
        String json = preferences.getString("account", "");
        return new Gson().fromJson(json, Account.class);
    }

    /**
     * Absent key gives "-1", not an empty string, so the caller's isEmpty check still lets "-1"
     * through to SharedPreferencesUtil.
     */
    private String readOldAccountId() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString("login_id", "-1");
    }

    /**
     * The empty default makes the caller skip the cookie copy when none was stored.
     */
    private String readOldAwsCookie() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString("aws_cookie", "");
    }

    /**
     * Copies five legacy preference values into the table model at index 10, one ContentValues row
     * per value. CONFLICT_REPLACE makes a row that clashes on a unique key overwrite the existing
     * row instead of failing.
     */
    private void upgradeVersion10(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            WmContentModel tObj = TABLES.get(10);
            Optional<String> eUp = WmContract.createTable(tObj);
            // Optional.asSet has zero or one element, so the statement runs only when createTable
            // produced one.
            for (String createTable : eUp.asSet()) {
                db.execSQL(createTable);
            }

            AccessToken oldAccessToken = readOldAccessToken();
            if (oldAccessToken != null) {
                Optional<ContentValues[]> valuesOptional = SharedPreferencesUtil.getAccessTokenValues(mContext, oldAccessToken);
                for (ContentValues[] values : valuesOptional.asSet()) {
                    for (ContentValues value : values) {
                        // "_id" is passed as the null-column hack, which SQLite needs to insert a
                        // row if a ContentValues is empty.
                        db.insertWithOnConflict(tObj.getTypeName(), "_id", value, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }

            AccessKey oldAccessKey = readOldAccessKey();
            if (oldAccessKey != null) {
                Optional<ContentValues[]> valuesOptional = SharedPreferencesUtil.getAccessKeyValues(oldAccessKey);
                for (ContentValues[] values : valuesOptional.asSet()) {
                    for (ContentValues value : values) {
                        db.insertWithOnConflict(tObj.getTypeName(), "_id", value, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }

            String accountIdOld  = readOldAccountId();
            if (!TextUtils.isEmpty(accountIdOld)) {
                Optional<ContentValues> valuesOptional = SharedPreferencesUtil.getAccountIdValues(mContext, accountIdOld);
                for (ContentValues values : valuesOptional.asSet()) {
                    db.insertWithOnConflict(tObj.getTypeName(), "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            Account oldAccount = readOldAccount();
            if (oldAccount != null) {
                Optional<ContentValues> valuesOptional = SharedPreferencesUtil.getAccountObjectValues(mContext, oldAccount);
                for (ContentValues values : valuesOptional.asSet()) {
                    db.insertWithOnConflict(tObj.getTypeName(), "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
                }

            }

            String awsCookieOld = readOldAwsCookie();
            if (!TextUtils.isEmpty(awsCookieOld)) {
                Optional<ContentValues> valuesOptional = SharedPreferencesUtil.getCookieValue(mContext, awsCookieOld);
                for (ContentValues values : valuesOptional.asSet()) {
                    db.insertWithOnConflict(tObj.getTypeName(), "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // Marking success before finally lets endTransaction commit. Without it every copied
            // row is rolled back.
            db.setTransactionSuccessful();
        } finally {
            // Runs whether or not the copy succeeded, so the legacy keys are removed even when the
            // transaction rolls back. commit writes synchronously before the transaction ends.
            getPreferences().edit()
                    .remove("access_token")
                    .remove("access_key")
                    .remove("access_key_secret")
                    .remove("access_key_expires")
                    .remove("login_id")
                    .remove("account")
                    .remove("aws_cookie")
                    .commit();

            db.endTransaction();
        }
    }

    /**
     * Dropping notice and device-type selection discards their rows. Only the new table at index
     * 11 and the fresh definitions of those two remain.
     */
    private void upgradeVersion11(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            WmContentModel notificationContentModel = TABLES.get(11);
            WmContentModel deviceTypeSelection = TABLES.get(5);
            WmContentModel notice = TABLES.get(1);

            // The drops run before the creates so the recreated tables take their current column
            // definitions rather than keeping the old ones.
            db.execSQL(WmContract.dropTable(notice));
            db.execSQL(WmContract.dropTable(deviceTypeSelection));


            Optional<String> eUp = WmContract.createTable(notificationContentModel);
            for (String createTable : eUp.asSet()) {
                db.execSQL(createTable);
            }

            eUp = WmContract.createTable(deviceTypeSelection);
            for (String createTable : eUp.asSet()) {
                db.execSQL(createTable);
            }

            eUp = WmContract.createTable(notice);
            for (String createTable : eUp.asSet()) {
                db.execSQL(createTable);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the table modelled at index 12 without touching existing data.
     */
    private void upgradeVersion12(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            WmContentModel information = TABLES.get(12);
            Optional<String> eUp = WmContract.createTable(information);
            for (String createTable : eUp.asSet()) {
                db.execSQL(createTable);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creates the tables at indexes 13 to 15, then gives the transfer-history table two flag
     * columns.
     */
    private void upgradeVersion13(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            int[] TABLES_INDEXES = new int[]{13, 14, 15};
            for (int TABLE_INDEX : TABLES_INDEXES) {
                /** create the table with index **/
                WmContentModel targetInfo = TABLES.get(TABLE_INDEX);
                Optional<String> targetQuery = WmContract.createTable(targetInfo);
                for (String sQuery : targetQuery.asSet()) {
                    db.execSQL(sQuery);
                }
            }
            db.setTransactionSuccessful();

            WmContentModel transferHistory = TABLES.get(8);
            /** Add the unread and deleteFlag columns */
            db.execSQL("ALTER TABLE " + transferHistory.getTypeName() + " ADD COLUMN unread INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE " + transferHistory.getTypeName() + " ADD COLUMN deleteFlag INTEGER DEFAULT 0");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drop-and-recreate discards all transfer-history rows, including the flag columns added in
     * upgradeVersion13.
     */
    private void upgradeVersion14(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            /** drop and create TransferHistory **/
            WmContentModel model = TABLES.get(8);
            db.execSQL(WmContract.dropTable(model));
            Optional<String> eUp = WmContract.createTable(model);
            for (String createTable : eUp.asSet()) {
                db.execSQL(createTable);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds the tables at positions 2 and 3. Their existing rows are discarded, not copied.
     */
    private void upgradeVersion15(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            int[] index = new int[]{2, 3};
            for (int i : index) {
                WmContentModel model = TABLES.get(i);
                db.execSQL(WmContract.dropTable(model));
                Optional<String> q = WmContract.createTable(model);
                for (String query : q.asSet()) {
                    db.execSQL(query);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds transfer history empty, then rewrites the tables at 14 and 15 with their flags
     * stored as integers. Those tables are read fully into memory before each drop so their rows
     * survive.
     */
    private void upgradeVersion16(SQLiteDatabase db) {
        db.beginTransaction();
        try {

            /** drop and create TransferHistory **/
            int[] indexOfDropCreate = new int[]{8};
            for (int i : indexOfDropCreate) {
                WmContentModel model = TABLES.get(i);
                db.execSQL(WmContract.dropTable(model));
                Optional<String> q = WmContract.createTable(model);
                for (String query : q.asSet()) {
                    db.execSQL(query);
                }
            }

            /** convert the serialized unread and deleteFlag values to integers **/
            int[] index = new int[]{14, 15};
            for (int i : index) {
                List<ContentValues> valuesList = Lists.newArrayList();

                WmContentModel targetModel = TABLES.get(i);
                // Reads every row before the drop below, since the rows cannot be read once the
                // table is gone.
                Cursor staleDataCursor = db.rawQuery("SELECT * FROM " + targetModel.getTypeName(), null);
                // On an empty table moveToFirst returns false, so no rows are collected and the
                // table is still recreated empty.
                for (boolean hasItem = staleDataCursor.moveToFirst(); hasItem; hasItem = staleDataCursor.moveToNext()) {
                    ContentValues tempValues = new ContentValues();
                    // Copies every column of the row under its column name, so the reinsert below
                    // keeps the original values, including any _id.
                    DatabaseUtils.cursorRowToContentValues(staleDataCursor, tempValues);
                    // byteToObject decodes the stored blob. A decoded Boolean true becomes 1 and
                    // false becomes 0. An absent result defaults unread to 1, so a row whose blob
                    // cannot be read counts as unread.
                    Optional<Object> flag = WmContract.byteToObject(staleDataCursor.getBlob(staleDataCursor.getColumnIndex("unread")));
                    if (flag.isPresent()) {
                        // put replaces the blob copied from the cursor, under the same key.
                        tempValues.put("unread", (Boolean) flag.get() ? 1L : 0L);
                    } else {
                        tempValues.put("unread", 1L);
                    }

                    flag = WmContract.byteToObject(staleDataCursor.getBlob(staleDataCursor.getColumnIndex("deleteFlag")));
                    if (flag.isPresent()) {
                        tempValues.put("deleteFlag", (Boolean) flag.get() ? 1L : 0L);
                    } else {
                        // Unlike unread, an undecodable deleteFlag is stored as NULL rather than a
                        // default.
                        tempValues.putNull("deleteFlag");
                    }

                    valuesList.add(tempValues);
                }

                // Recreate the table and restore its rows
                db.execSQL(WmContract.dropTable(targetModel));
                Optional<String> q = WmContract.createTable(targetModel);
                for (String query : q.asSet()) {
                    db.execSQL(query);
                }

                for (ContentValues values : valuesList) {
                    // SQLiteDatabase.insert returns -1 instead of throwing on a failed row, so
                    // such a row is skipped while the transaction still commits.
                    db.insert(targetModel.getTypeName(), null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the preferences. The database file, which onUpgrade holds open, is kept: onUpgrade
     * then drops and recreates every table in it.
     */
    private void upgradeVersion17() {
        Logger.logInfo(TAG, "upgradeVersion17()");

        // Clears the default SharedPreferences through SharedPreferencesUtil.
        SharedPreferencesUtil.clearAll(mContext);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.logInfo(TAG, "create");
        db.beginTransaction();
        try {
            for (WmContentModel model : TABLES) {
                Optional<String> eUp = WmContract.createTable(model);
                for (String createTable : eUp.asSet()) {
                    Logger.logInfo(TAG, createTable);
                    db.execSQL(createTable);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logWarning(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }
        Logger.logInfo(TAG, "created");
    }

    /**
     * Either runs a step chain and returns, or falls through to drop every table, rebuild through
     * onCreate and clear preferences.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logInfo(TAG, "upgrade");
        /** for version 17, then drop and recreate all tables below **/
        if (newVersion == 17) {

            upgradeVersion17();
        } else {
            // Each matched pair runs the steps from oldVersion + 1 onward and returns before the
            // rebuild. For example, 13 to 15 runs steps 14, 15 and 16. Pairs not listed fall
            // through to the rebuild.
            if (oldVersion == 15 && newVersion == 16) {

                upgradeVersion16(db);
                return;
            }
            if (oldVersion == 14 && newVersion == 15) {

                upgradeVersion15(db);
                upgradeVersion16(db);
                return;
            }
            if (oldVersion == 13 && newVersion == 15) {
                upgradeVersion14(db);
                upgradeVersion15(db);
                upgradeVersion16(db);
                return;
            }
            if (oldVersion == 12 && newVersion == 15) {
                upgradeVersion13(db);
                upgradeVersion14(db);
                upgradeVersion15(db);
                upgradeVersion16(db);
                return;
            }
            if (oldVersion == 11 && newVersion == 15) {
                upgradeVersion12(db);
                upgradeVersion13(db);
                upgradeVersion14(db);
                upgradeVersion15(db);
                upgradeVersion16(db);
                return;
            }
            if (oldVersion == 10 && newVersion == 15) {
                upgradeVersion11(db);
                upgradeVersion12(db);
                upgradeVersion13(db);
                upgradeVersion14(db);
                upgradeVersion15(db);
                upgradeVersion16(db);
                return;
            }
            if (oldVersion == 9 && newVersion == 15) {
                upgradeVersion10(db);
                upgradeVersion11(db);
                upgradeVersion12(db);
                upgradeVersion13(db);
                upgradeVersion14(db);
                upgradeVersion15(db);
                upgradeVersion16(db);
                return;
            }
        }

        // The drop pass runs in one transaction. If any drop throws, all of them roll back.
        db.beginTransaction();
        try {
            for (WmContentModel model : TABLES) {
                db.execSQL(WmContract.dropTable(model));
                Logger.logInfo(TAG, WmContract.dropTable(model));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is only logged. onCreate still runs below on whatever tables remain.
            Logger.logInfo(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }

        // onCreate opens its own transaction and recreates every model's table.
        onCreate(db);
        // On the version-17 path this clears preferences a second time, after upgradeVersion17
        // already did.
        SharedPreferencesUtil.clearAll(mContext);
        Logger.logInfo(TAG, "upgraded");
    }


}
