/*
 * Checks that WmDatabaseHelper can open a database file whose stored schema version is 16 and let
 * a row be written into transferhistory. It then checks that a second helper opening the same file
 * still finds that row.
 */
package jp.co.belnovan.android.watashimove2.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.Screens;

/** The app's database on a phone that has an older version of it. */
@RunWith(RobolectricTestRunner.class)
public class WmDatabaseUpgradeTest {

    @Test
    public void databaseUpgradedFromAnOlderVersionKeepsWhatIsStoredAfterIt() {
        Screens.phoneFileLayout();
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("wmhomeapp.db");
        // The databases directory may not exist yet, and opening a database file in a missing
        // directory fails.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the version number is written, so the helper meets a file that claims version 16.
        // SQLiteOpenHelper takes its upgrade path for a lower non-zero version instead of calling
        // onCreate.
        old.setVersion(16);
        old.close();

        WmDatabaseHelper helper = new WmDatabaseHelper(app);
        ContentValues history = new ContentValues();
        history.put("transferDate", "2026-12-17 07:30:00");
        helper.getWritableDatabase().insert("transferhistory", null, history);
        // The helper is closed so that the next one opens the file from disk again, and the row
        // must survive that second open.
        helper.close();

        SQLiteDatabase reopened = new WmDatabaseHelper(app).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(reopened, "transferhistory"));
    }
}
