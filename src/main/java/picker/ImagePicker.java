package picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system's image picker for a result, and turns the answers of image screens into
 * local files that Dart can open.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 9878;
    /** MainActivity's PICK_IMAGE code: an ACTION_OPEN_DOCUMENT answer. */
    private static final int RC_PICK_CROP_IMAGE = 9876;

    /**
     * parseResult is static and its callers hand it no Context: a picker keeps the application's
     * here. Answers to screens that no picker opened in this process (PICK_IMAGE, the crop
     * screen, or any after the process was restarted) take the running application instead.
     */
    private static Context appContext;

    private final Activity activity;
    private boolean cameraEnabled = true;
    private String title;

    public ImagePicker(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** With the camera enabled the chooser also offers a photo, which comes back as a thumbnail. */
    public void start() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        Intent chooser = Intent.createChooser(pick, title);
        if (cameraEnabled) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(chooser, REQUEST_CODE);
    }

    /**
     * Serves the picker's own code, RC_PICK_CROP_IMAGE and the crop screen's code; null for any
     * other. A file Uri gives its path; a content Uri's bytes are copied into the cache dir.
     */
    public static ImagePickerResult parseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE && requestCode != RC_PICK_CROP_IMAGE
                && requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return new ImagePickerResult(null);
        }
        try {
            Uri uri = data.getData();
            if (uri == null) {
                Bitmap photo = data.getParcelableExtra("data");
                if (photo == null) return new ImagePickerResult(null);
                File file = File.createTempFile("picked_", ".jpg", context().getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                return new ImagePickerResult(file.getPath());
            }
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new ImagePickerResult(uri.getPath());
            }
            return new ImagePickerResult(copyToCache(context(), uri).getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return new ImagePickerResult(null);
        }
    }

    private static Context context() throws Exception {
        if (appContext == null) {
            appContext = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        }
        return appContext;
    }

    /** The copy keeps the extension of the picked image's type or display name. */
    private static File copyToCache(Context context, Uri uri) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (ext == null) {
            try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                String name = c != null && c.moveToFirst() ? c.getString(0) : null;
                if (name != null && name.lastIndexOf('.') > 0) ext = name.substring(name.lastIndexOf('.') + 1);
            }
        }
        File file = File.createTempFile("picked_", ext == null ? "" : "." + ext, context.getCacheDir());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
