/*
 * Serves one SQLite table of favorites to other components through the ContentProvider interface.
 * sUriMatcher sorts each request URI into either the whole favorites collection or one row
 * addressed by a numeric id. That choice decides whether an _id condition is added to the query,
 * update or delete. Inserts go only through the collection URI, and they get their timestamps
 * filled and their type and str1 checked first. Each insert, update and delete that completes
 * calls notifyChange, and query registers its cursor on the request URI, so open cursors learn
 * when rows change.
 */
package com.alvenor.HSDroid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class HomeseerProvider extends ContentProvider {
	/**
	 * Codes returned by sUriMatcher: 1 for the favorites collection and 2 for a single favorite.
	 * Any other URI matches UriMatcher.NO_MATCH and is rejected with IllegalArgumentException.
	 */
	private static final int INCOMING_FAVORITES_COLLECTION_URI_INDICATOR = 1;
	private static final int INCOMING_SINGLE_FAVORITE_URI_INDICATOR = 2;
	private static final String TAG = "HomeseerProvider";


	/**
	 * Maps each column name a caller may request to the same name. With this map set on
	 * SQLiteQueryBuilder, a projection naming any other column is refused with
	 * IllegalArgumentException.
	 */
	private static HashMap<String, String> sFavoritesProjectionMap;
    private static final UriMatcher sUriMatcher;
    
    static {
        sFavoritesProjectionMap = new HashMap<String, String>();
        sFavoritesProjectionMap.put("_id", "_id");
        sFavoritesProjectionMap.put("type", "type");
        sFavoritesProjectionMap.put("str1", "str1");
        sFavoritesProjectionMap.put("str2", "str2");
        sFavoritesProjectionMap.put("num1", "num1");
        sFavoritesProjectionMap.put("created", "created");
        sFavoritesProjectionMap.put("modified", "modified");

        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.alvenor.HSDroid.HomeseerProvider", "favorites", INCOMING_FAVORITES_COLLECTION_URI_INDICATOR);
        // The # wildcard matches only a numeric segment. For a URI ending in favorites/5 the path
        // segments are favorites and 5, so get(1) yields the id used in the _id conditions below.
        sUriMatcher.addURI("com.alvenor.HSDroid.HomeseerProvider", "favorites/#", INCOMING_SINGLE_FAVORITE_URI_INDICATOR);
    }
    
	/**
	 * Creates the database named in HomeseerMetaData when it is first opened, and hands out
	 * connections through getReadableDatabase and getWritableDatabase.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, HomeseerMetaData.DATABASE_NAME, null, HomeseerMetaData.DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// Runs only when the database file does not yet exist. An _id declared INTEGER PRIMARY
			// KEY gets a fresh rowid on each insert, and created and modified hold millisecond
			// times.
			db.execSQL("CREATE TABLE favorites ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "type INTEGER,"
					+ "str1 TEXT,"
					+ "str2 TEXT,"
					+ "num1 INTEGER,"
					+ "created INTEGER,"
					+ "modified INTEGER"
					+ ");");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Called when DATABASE_VERSION is higher than the stored version. It only logs, so the
			// existing favorites table and its rows stay as they are.
			myLog.d(TAG,"inner onupgrade called");
			myLog.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		}
	}
	
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper. The database is opened lazily by the first getReadableDatabase
		// or getWritableDatabase call in query, insert, update or delete.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        Cursor c;

        switch (sUriMatcher.match(uri)) {
        case INCOMING_FAVORITES_COLLECTION_URI_INDICATOR:
            qb.setTables("favorites");
            qb.setProjectionMap(sFavoritesProjectionMap);
            break;

        case INCOMING_SINGLE_FAVORITE_URI_INDICATOR:
        	qb.setTables("favorites");
        	qb.setProjectionMap(sFavoritesProjectionMap);
        	// Restricts the query to the row whose id is the second path segment. The builder ANDs
        	// this with any selection the caller passes.
        	qb.appendWhere("_id=" +  uri.getPathSegments().get(1));
        	break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
    }

    // If no sort order is specified use the default
    if (TextUtils.isEmpty(sortOrder))
        orderBy = "_ID ASC";
    else
        orderBy = sortOrder;

    // Get the database and run the query
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    // SQLite compares column names without regard to case, so the default _ID ASC sorts by the _id
    // key. groupBy and having are passed as null.
    c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

    // Tell the cursor what uri to watch, so it knows when its source data changes
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
	}

	@Override
	public String getType(Uri uri) {
        // Returns the list MIME type for the collection URI and the single-item type for
        // favorites/<id>, which is what ContentResolver.getType reports to callers.
        switch (sUriMatcher.match(uri)) {
        case INCOMING_FAVORITES_COLLECTION_URI_INDICATOR:
            return "vnd.android.cursor.dir/vnd.androidbook.favorite";

        case INCOMING_SINGLE_FAVORITE_URI_INDICATOR:
            return "vnd.android.cursor.item/vnd.androidbook.favorite";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the collection URI accepts inserts. A favorites/<id> URI falls to the default
        // branch and throws.
        switch (sUriMatcher.match(uri)) {
	        case INCOMING_FAVORITES_COLLECTION_URI_INDICATOR:
	            return FavoritesInsert(uri, initialValues);
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

    /**
     * Throws SQLException when the column is absent. A key that is present with a null value still
     * passes.
     */
    private void validateField(ContentValues values, String column,
            Uri uri) {
        if (!values.containsKey(column)) {
            throw new SQLException("Failed to insert row because "
                    + column + " is needed " + uri);
        }
    }
    /**
     * Fills the column with the current time in milliseconds, but only when the caller left it
     * out. It changes values in place, and a supplied value, even null, is kept.
     */
    private void validateTime(ContentValues values, String column,
            Uri uri) {
        Long now = Long.valueOf(System.currentTimeMillis());
        if (!values.containsKey(column)) {
            values.put(column, now);
        }
    }
    
    private Uri FavoritesInsert(Uri uri, ContentValues initialValues) {

    	ContentValues values;
        long rowId;
        if (initialValues != null) {
            // Works on a copy because validateTime adds keys, so the caller's ContentValues object
            // is left unchanged. Null input starts from an empty set, gains the two timestamps and
            // then fails the type check.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Timestamps are filled before the required-field checks. created and modified each read
        // the clock separately, so they can differ by a millisecond.
        validateTime(values, "created", uri);
        validateTime(values, "modified", uri);
        validateField(values, "type", uri);
        validateField(values, "str1", uri);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // str1 is named as the null-column hack, though validateField has already required the
        // str1 key. insert returns -1 when the row cannot be written.
        rowId = db.insert("favorites", "str1", values);
        
        if (rowId > 0) {
            // For rowId 7 the result is FAVORITES_CONTENT_URI with /7 appended. Observers of that
            // URI are notified before it is returned.
            Uri insertedFavoriteUri = ContentUris.withAppendedId(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertedFavoriteUri, null);
            return insertedFavoriteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
        
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case INCOMING_FAVORITES_COLLECTION_URI_INDICATOR:
            count = db.delete("favorites", where, whereArgs);
            break;

        case INCOMING_SINGLE_FAVORITE_URI_INDICATOR:
            String rowId = uri.getPathSegments().get(1);
            // For favorites/5 with where type=? this becomes _id=5 AND (type=?). The parentheses
            // stop an OR in the caller's clause from escaping the id condition, and whereArgs bind
            // only the caller's placeholders.
            count = db.delete("favorites", "_id=" + rowId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when count is zero, using the request URI rather than each deleted row's
        // URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case INCOMING_FAVORITES_COLLECTION_URI_INDICATOR:
            count = db.update("favorites", values, where, whereArgs);
            break;

        case INCOMING_SINGLE_FAVORITE_URI_INDICATOR:
            String rowId = uri.getPathSegments().get(1);
            // Uses the same id-plus-where combination as delete. values replace only the columns
            // they contain.
            count = db.update("favorites", values, "_id=" + rowId
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As in delete, observers of the request URI are told of the change whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
