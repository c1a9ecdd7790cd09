package org.zenvanix.file.image;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the device's media store (content://media), which Robolectric lacks. Rows of
 * .../images/media and .../images/thumbnails live in an in-memory SQLite database, one table
 * each, named by the Uri's third path segment.
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase m_db;
	/** The cursors and files handed out since the store was set up, for open() to count. */
	private static ArrayList<Cursor> m_cursors = new ArrayList<Cursor>();
	private static ArrayList<ParcelFileDescriptor> m_files = new ArrayList<ParcelFileDescriptor>();

	public boolean onCreate() {
		m_cursors.clear();
		m_files.clear();
		m_db = SQLiteDatabase.create(null);
		m_db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT,"
				+ " bucket_id INTEGER, bucket_display_name TEXT)");
		m_db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT,"
				+ " image_id INTEGER, kind INTEGER)");
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = m_db.query(uri.getPathSegments().get(2), projection, selection,
				selectionArgs, null, null, sortOrder);
		m_cursors.add(c);
		return c;
	}

	/** How many of the cursors and files handed out are still open. */
	public static int open() {
		int n = 0;
		for (Cursor c : m_cursors) {
			n += c.isClosed() ? 0 : 1;
		}
		for (ParcelFileDescriptor f : m_files) {
			n += f.getFileDescriptor().valid() ? 1 : 0;
		}
		return n;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri,
				m_db.insert(uri.getPathSegments().get(2), null, values));
	}

	/** Opens the file named by the _data of the row .../media/ID or .../thumbnails/ID. */
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = m_db.query(uri.getPathSegments().get(2), new String[] { "_data" },
				"_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			ParcelFileDescriptor f = ParcelFileDescriptor.open(new File(c.getString(0)),
					ParcelFileDescriptor.MODE_READ_ONLY);
			m_files.add(f);
			return f;
		} finally {
			c.close();
		}
	}

	public String getType(Uri uri) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Fills the store from a folder as a device's media scanner would: each folder that holds
	 * images is an album, each image a media row, and a file of the same name in the album's
	 * .thumbnails folder that image's micro thumbnail.
	 */
	public static void scan(ContentResolver cr, File dir) {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String type = URLConnection.guessContentTypeFromName(f.getName());
			if (f.isDirectory() && !f.getName().startsWith(".")) {
				scan(cr, f);
			} else if (type != null && type.startsWith("image/")) {
				ContentValues v = new ContentValues();
				v.put("_data", f.getPath());
				v.put("mime_type", type);
				v.put("bucket_id", dir.getPath().hashCode());
				v.put("bucket_display_name", dir.getName());
				Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
				File thumb = new File(new File(dir, ".thumbnails"), f.getName());
				if (thumb.isFile()) {
					v.clear();
					v.put("_data", thumb.getPath());
					v.put("image_id", uri.getLastPathSegment());
					v.put("kind", MediaStore.Images.Thumbnails.MICRO_KIND);
					cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, v);
				}
			}
		}
	}
}
