package com.melderen.sekolahsabatapp.syncadapter;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds constants only; the private constructor stops instantiation.
 */
public class FeedContract {

	private FeedContract() {
	}

	public static final String CONTENT_AUTHORITY = "com.melderen.telapps";
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);

	private static final String PATH_ENTRIES = "entries";

	/**
	 * Through BaseColumns, Entry also has _ID and _COUNT, which Cursor adapters expect.
	 */
	public static class Entry implements BaseColumns {

		/**
		 * MIME type for lists of entries
		 */
		public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.melderen.entries";

		/**
		 * MIME type for individual entries
		 */
		public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.melderen.entry";

		/**
		 * Fully qualified URI for "entry" resources
		 */
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ENTRIES).build();

		/**
		 * Table name where records are stored for "entry" resources.
		 */
		public static final String TABLE_NAME = "entry";

		/**
		 * Column names used by the entry table and by any projection that reads it.
		 */
		public static final String COLUMN_NAME_ENTRY_ID = "entry_id";

		public static final String COLUMN_NAME_TITLE = "title";

		public static final String COLUMN_NAME_LINK = "link";

		public static final String COLUMN_NAME_PUBLISHED = "published";

	}

}
