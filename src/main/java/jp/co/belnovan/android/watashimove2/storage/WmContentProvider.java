package jp.co.belnovan.android.watashimove2.storage;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * The Class WmContentProvider.
 * ームコンテンツプロバイダ
 * WmContentProvider 
 */
public class WmContentProvider extends ContentProvider {

	/** The log tag. */
	private static final String TAG = WmContentProvider.class.getSimpleName();

	/** The authority. */
	private static final String AUTHORITY = "jp.co.belnovan.android.watashimove2.provider";

	/** The tables. */
	private static final List<WmContentModel> TABLES = WmDatabaseHelper.getTables();

	/** The uri matcher. */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/** The WM database helper. */
	private WmDatabaseHelper mHelper;

	/**
	 * Initialize.
	 */
	static {
		// Each table gets two codes from its index: with index 3, the bare path maps to 30 and
		// path/# maps to 31, where # matches only a numeric segment.
		for (WmContentModel model : TABLES) {
			mUriMatcher.addURI(AUTHORITY, model.getTypeName(), model.getAllCode());
			mUriMatcher.addURI(AUTHORITY, model.getTypeName() + "/#", model.getIdCode());
		}
	}

	/**
	 * Append selection.
	 *
	 * @param toUrl the to url
	 * @param baseSelection the base selection
	 * @return the string
	 */
	private String appendSelection(Uri toUrl, String baseSelection) {
		// A single segment means the whole table, so the caller's selection passes through
		// unchanged. Otherwise the id clause is prepended, so path account/5 with selection "name
		// = ?" gives "_id = ? AND (name = ?)".
		List<String> path = toUrl.getPathSegments();
		if (path.size() == 1) {
			return baseSelection;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("_id = ?");
		builder.append(baseSelection == null ? "" : " AND (" + baseSelection + ")");
		return builder.toString();
	}

	/**
	 * Append selection args.
	 *
	 * @param toUrl the to url
	 * @param baseSelectionAgrs the base selection agrs
	 * @return the string[]
	 */
	private String[] appendSelectionArgs(Uri toUrl, String[] baseSelectionAgrs) {
		// The id segment must be the first argument because its placeholder comes first in
		// appendSelection, so account/5 with args ["bob"] becomes ["5", "bob"].
		List<String> path = toUrl.getPathSegments();
		if (path.size() == 1) {
			return baseSelectionAgrs;
		}
		if (baseSelectionAgrs == null || baseSelectionAgrs.length == 0) {
			return new String[] { path.get(1) };
		}
		String[] agrs = new String[1 + baseSelectionAgrs.length];
		agrs[0] = path.get(1);
		System.arraycopy(baseSelectionAgrs, 0, agrs, 1, baseSelectionAgrs.length);
		return agrs;
	}

	/**
	 * Check uri.
	 *
	 * @param uri the uri
	 */
	private void checkUri(Uri uri) {
		// UriMatcher returns NO_MATCH (-1) for unregistered paths, and rejecting them here stops
		// an arbitrary first segment from being used as a table name.
		int index = mUriMatcher.match(uri);
		if (index < 0) {
			throw new IllegalArgumentException("unknown uri : " + uri);
		}
	}

	/**
	 * Gets the content uri.
	 *
	 * @param type the type
	 * @return the content uri
	 */
	public static Uri getContentUri(Class<?> type) {
		// This path matches a registered table only when that table's name is the lowercased
		// simple class name, that is, when its DatabaseTable annotation sets no tableName.
		return Uri.parse("content://" + AUTHORITY + "/" + type.getSimpleName().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Apply batch.
	 * applyBatch実行時のトランザクション制御はoverrideしているこのメソッドで行う。
	 *
	 * @param operations the operations
	 * @return the content provider result[]
	 * @throws OperationApplicationException the operation application exception
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// The outer transaction makes the batch atomic. The insert, update and delete calls made
		// by super.applyBatch open nested transactions, and if any of them ends without success or
		// an exception escapes, everything rolls back.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		ContentProviderResult[] results = null;
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Notifying after the transaction has ended means observers re-query committed data.
		if (!operations.isEmpty() && getContext() != null && getContext().getContentResolver() != null) {
			// Only the first operation's URI is notified. An empty list sends no notification.
			getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
		}
		return results;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#bulkInsert(android.net.Uri, android.content.ContentValues[])
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Unknown URIs are rejected before the empty check, so a bad URI still throws. A known URI
		// with an empty array returns 0 without opening a transaction.
		checkUri(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long queryResult = -1;
		int resultRows = 0;
		if (values.length <= 0) {
			return resultRows;
		}
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				// CONFLICT_REPLACE overwrites any row with the same key. A non-positive row id is
				// only logged and neither stops the loop nor rolls back the batch.
				queryResult = db.insertWithOnConflict(uri.getPathSegments().get(0), "_id", value, SQLiteDatabase.CONFLICT_REPLACE);
				if (queryResult <= 0) {
					Logger.logWarning(TAG, "[SQL Error]" + queryResult);
				}
			}
			db.setTransactionSuccessful();
			if (getContext() != null && getContext().getContentResolver() != null) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} finally {
			db.endTransaction();
		}
		// The count is the input length, not the number of rows that succeeded.
		resultRows = values.length;
		return resultRows;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		int result = 0;
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// For an id URI, only that row is deleted, further narrowed by the caller's selection.
			// The result is the number of rows removed.
			String select = appendSelection(uri, selection);
			String[] selectArgs = appendSelectionArgs(uri, selectionArgs);
			result = db.delete(uri.getPathSegments().get(0), select, selectArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (getContext() != null && getContext().getContentResolver() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		// Compares the match code against each table's two codes in turn, and throws if nothing
		// matches.
		int res = mUriMatcher.match(uri);
		for (WmContentModel model : TABLES) {
			if (res == model.getAllCode()) {
				return model.getMineTypeForMany();
			} else if (res == model.getIdCode()) {
				return model.getMineTypeForOne();
			}
		}
		throw new IllegalArgumentException("unknown uri : " + uri);
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		Long id;
		try {
			// insertWithOnConflict returns -1 on failure. The transaction then ends without a
			// commit, and the returned and notified URI carries -1 as its id.
			id = db.insertWithOnConflict(uri.getPathSegments().get(0), "_id", values, SQLiteDatabase.CONFLICT_REPLACE);
			if (id >= 0) {
				// データの登録に成功した場合、トランザクションをコミットする
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		Uri result = ContentUris.withAppendedId(uri, id);
		if (getContext() != null && getContext().getContentResolver() != null) {
			getContext().getContentResolver().notifyChange(result, null);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		Logger.logInfo(TAG, "start:content Provider");
		// Returning true reports the provider as loaded, and every other method relies on the
		// mHelper set here.
		mHelper = new WmDatabaseHelper(getContext());
		return true;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		SQLiteDatabase db = mHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor;
		try {
			String select = appendSelection(uri, selection);
			String[] selectArgs = appendSelectionArgs(uri, selectionArgs);
			cursor = db.query(uri.getPathSegments().get(0), projection, select, selectArgs, null, null, sortOrder);
			if (getContext() != null && getContext().getContentResolver() != null) {
				// Registering the request URI lets a later notifyChange from a write on that URI,
				// or on a row beneath it, tell this cursor's observers to reload.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return cursor;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);
		int result = 0;
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String select = appendSelection(uri, selection);
			String[] selectArgs = appendSelectionArgs(uri, selectionArgs);
			// CONFLICT_REPLACE makes an update that would break a uniqueness constraint remove the
			// conflicting rows instead of failing. The result counts the rows changed.
			result = db.updateWithOnConflict(uri.getPathSegments().get(0), values, select, selectArgs, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Observers are notified even when no row changed.
		if (getContext() != null && getContext().getContentResolver() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}
}
