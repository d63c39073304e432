package helpers;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the media-sync channel. GET_MEDIA_FILES lists the device's images and videos, newest
 * first, each as path, mimeType, size (bytes) and dateAdded (seconds); an "after" argument
 * (seconds) keeps only those added later.
 */
public class MediaSyncHandler {
    private final Activity activity;

    public MediaSyncHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("GET_MEDIA_FILES")) {
            Number after = call.argument("after");
            result.success(listMedia(after == null ? 0 : after.longValue()));
        } else {
            result.notImplemented();
        }
    }

    private List<Map<String, Object>> listMedia(long after) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?) AND "
                + MediaStore.MediaColumns.DATE_ADDED + " > ?";
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), String.valueOf(after)};
        List<Map<String, Object>> files = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Map<String, Object> file = new HashMap<>();
                file.put("path", cursor.getString(0));
                file.put("mimeType", cursor.getString(1));
                file.put("size", cursor.getLong(2));
                file.put("dateAdded", cursor.getLong(3));
                files.add(file);
            }
        }
        return files;
    }
}
