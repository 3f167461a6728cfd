/*
 * STAND-IN for the companion app (jp.co.ixdadex.healthcare.ixdadex_connect), a separate app on a
 * phone that this machine lacks: a plain in-process replacement of its vital-data content provider,
 * written from its callers (omoron_connect.wrapper.WrapperApi as util/VitalDataFetcher uses it). It
 * answers only the paths the wrapper queries: "version", "activate" (for the apps registered with
 * it) and "data" (the measurement rows that a run or a test puts here, one value a row, with the
 * columns WrapperApi reads). Not in the app's manifest: test support installs it as another app.
 */
package jp.co.ixdadex.healthcare.ixdadex_connect;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VitalDataContentProvider extends ContentProvider {

    public static final String AUTHORITY = "jp.co.ixdadex.healthcare.ixdadex_connect.vitaldatacontentprovider";

    /** The version of the provider's interface that this companion speaks. */
    private static final int VERSION = 1;

    /** Activation results: the package is not registered, or it is with another app id. */
    private static final int UNKNOWN_APP = 500;
    private static final int WRONG_APP_ID = 501;

    /** The columns of a "data" row. */
    public static final String[] VITAL_COLUMNS = {"IndexId", "DeviceType", "SerialId", "UserId", "StartDate",
            "EndDate", "StartDateLocal", "EndDateLocal", "Measurement", "Exponent", "Unit", "TimeZone"};

    /** App id of each package the companion lets read its data. */
    private final Map<String, String> apps = new HashMap<>();

    private final List<ContentValues> vitals = new ArrayList<>();

    /** Lets the app with this package read the companion's data after activating with this id. */
    public synchronized void register(String packageName, String appId) {
        apps.put(packageName, appId);
    }

    /** Holds one measured value: a row with the VITAL_COLUMNS, StartDate in epoch milliseconds. */
    public synchronized void add(ContentValues vital) {
        vitals.add(new ContentValues(vital));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (uri.getPath()) {
            case "/version":
                return single("version_result", VERSION);
            case "/activate":
                // package name, app id, library version
                String appId = apps.get(args[0]);
                return single("result", appId == null ? UNKNOWN_APP : appId.equals(args[1]) ? 0 : WRONG_APP_ID);
            case "/data":
                return vitals(Arrays.asList(args[1].split(",")), Long.parseLong(args[2]), Long.parseLong(args[3]));
            default:
                return null;
        }
    }

    private static Cursor single(String column, int value) {
        MatrixCursor cursor = new MatrixCursor(new String[] {column});
        cursor.addRow(new Object[] {value});
        return cursor;
    }

    /** The rows of the given index ids whose StartDate lies from..to, in the order they were held. */
    private Cursor vitals(List<String> indexIds, long from, long to) {
        MatrixCursor cursor = new MatrixCursor(VITAL_COLUMNS);
        for (ContentValues vital : vitals) {
            long start = vital.getAsLong("StartDate");
            if (indexIds.contains(vital.getAsString("IndexId")) && start >= from && start <= to) {
                Object[] row = new Object[VITAL_COLUMNS.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = vital.get(VITAL_COLUMNS[i]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
