/*
 * register builds one provider through Robolectric and keeps it in a static field, and publish
 * writes rows straight into that provider's database without going through insert. query turns a
 * content URI's path into filters on the single files table. openFile reuses query to find a row's
 * _data path and opens that file read only. Through a resolver, insert throws, while delete and
 * update change nothing.
 */
package com.prisarex.thecove.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The system's media store as the start plays it: files that the driver publishes get rows
 * (_id, _data, _display_name, mime_type, _size, date_added, media_type) and content URIs.
 * Images, video and file collections and single rows answer any projection, selection and order.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Set by register, and publish registers on first use. Calling register again swaps in a new
     * provider with an empty database, so URIs handed out earlier no longer resolve.
     */
    private static MediaStoreProvider instance;
    /**
     * An in-memory database made in onCreate, so its rows last only as long as this provider.
     */
    private SQLiteDatabase db;

    /** Registers the provider for the "media" authority (once per app run). */
    public static MediaStoreProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        instance = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        return instance;
    }

    /** Publishes a file as the media store would; returns its content URI. */
    public static Uri publish(File file, String mimeType, long dateAddedSeconds) {
        if (instance == null) register();
        // Any type that does not start with video/ is filed as an image: application/pdf lands in
        // images/media with media_type 1.
        String kind = mimeType.startsWith("video/") ? "video" : "images";
        Uri collection = Uri.parse("content://media/external/" + kind + "/media");
        // A path that was already published keeps its row: a second publish returns the old id and
        // does not update the size or date.
        try (Cursor c = instance.db.query("files", new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null, null, null)) {
            if (c.moveToFirst()) return ContentUris.withAppendedId(collection, c.getLong(0));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSeconds);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mimeType.startsWith("video/")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return ContentUris.withAppendedId(collection, instance.db.insert("files", null, values));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, _size INTEGER, date_added INTEGER, media_type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Starts from the always-true 1 so that each filter below can be appended with AND.
        StringBuilder where = new StringBuilder("1");
        if (segments.contains("images")) where.append(" AND media_type = 1");
        if (segments.contains("video")) where.append(" AND media_type = 3");
        String last = uri.getLastPathSegment();
        // A numeric last segment picks one row: .../images/media/7 gives "1 AND media_type = 1 AND
        // _id = 7". A path with neither an images nor a video segment, such as .../file, sees
        // every row.
        if (last != null && last.matches("\\d+")) where.append(" AND _id = ").append(Long.parseLong(last));
        // The parentheses stop an OR in the caller's selection from getting past the filters
        // above. selectionArgs bind only to this part, because the built clauses use no
        // placeholders.
        if (selection != null) where.append(" AND (").append(selection).append(')');
        return db.query("files", projection, where.toString(), selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query so the same URI rules apply; the mode argument is ignored.
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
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
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
