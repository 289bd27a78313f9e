/*
 * Stand-in for the device's media store: a content provider for the authority "media" that holds image
 * rows in an in-memory SQLite table and answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scans a
 * file into it and opens an image's file.
 * Test scope: installed by the runner (empty, or with the images of run.sh --gallery) and by the tests.
 */
package stubs.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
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
			insert(file);
		}
	}

	private static Uri insert(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
		if (uri.getLastPathSegment().matches("\\d+")) {
			// One image's uri (content://media/external/images/media/<id>): its row alone.
			selection = MediaStore.Images.Media._ID + " = ?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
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

	/** The store's scan of one file (MediaStore.scanFile, as a camera request's file: output gets): its new uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(new File(arg)));
		return out;
	}

	/** An image's file, opened in the given mode (a camera writes its capture through it). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor cursor = query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			if (cursor == null || !cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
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
