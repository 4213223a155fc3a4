package com.alvenor.HSDroid;

import android.net.Uri;
import android.provider.BaseColumns;

/* A contract class defining information to access the SQL database homeseer
   The constructor is private in order to prevent accidental instantiation of classes
 */
public class HomeseerMetaData {
    public static final String DATABASE_NAME = "homeseer.db";
    public static final int DATABASE_VERSION = 1;

    public static final String FAVORITES_TABLE_NAME = "favorites";
    /**
     * The content URI below is built from this, so it must match the authority the provider is
     * registered under.
     */
    public static final String AUTHORITY = "com.alvenor.HSDroid.HomeseerProvider";

    private HomeseerMetaData() {}

    // A subclass defines the favorites information for the contract
    public static final class FavoritesMetaData implements BaseColumns {

        public static final String TABLE_NAME = "favorites";

        private  FavoritesMetaData() {}

        public static final Uri FAVORITES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

        /**
         * The dir type is for a set of rows and the item type for a single row, per the Android
         * cursor MIME convention.
         */
        public static final String FAVORITES_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.androidbook.favorite";

        public static final String FAVORITES_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.androidbook.favorite";

        public static final String DEFAULT_SORT_ORDER = "name ASC";

        /* Column names of favorites table */
		public static final String TYPE = "type";
        /**
         * _ID comes from BaseColumns.
         */
        public static final String STR1 = "str1";
        public static final String STR2 = "str2";
        public static final String NUM1 = "num1";
        public static final String CREATED_DATE = "created";
        public static final String MODIFIED_DATE = "modified";
    }
}
