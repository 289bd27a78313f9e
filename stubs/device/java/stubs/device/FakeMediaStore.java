/*
 * Stand-in for the device's media store: a content provider for the authority "media" that holds image
 * rows in an in-memory SQLite table and answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI.
 * Test scope: installed by the runner (run.sh --gallery) and by the tests.
 */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

public class FakeMediaStore extends ContentProvider {

	private static final String TABLE = "images";
	private SQLiteDatabase db;

	/**
	 * Registers a fresh, empty media store in Robolectric, then adds one row per image file: each given
	 * file, and the image files of each given folder and its subfolders.
	 */
	public static void install(File... imageFilesOrFolders) {
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		for (File file : imageFilesOrFolders) {
			add(file, true);
		}
	}

	private static void add(File file, boolean given) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				add(child, false);
			}
		} else if (file.isFile() && (given || isImage(file.getName()))) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
			values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
			values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				|| lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp");
	}

	private static boolean isImages(Uri uri) {
		return uri.getPath() != null && uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath());
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, " + MediaStore.Images.Media.DATE_ADDED
				+ " INTEGER, " + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!isImages(uri)) {
			return null;
		}
		Cursor cursor = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!isImages(uri)) {
			return null;
		}
		long id = db.insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return isImages(uri) ? "vnd.android.cursor.dir/image" : null;
	}
}
