/*
 * Exercises the "main" channel's image calls under Robolectric: compressing Base64 or file images,
 * turning them by EXIF orientation, reading QR codes from files, and picking or cropping through
 * started activities. Test files live in the harness activity's cache directory. For calls that
 * wait on another activity, pending dispatches the call and returns a Reply that is filled once
 * the test feeds back the activity result with receiveResult.
 */
package com.prisarex.thecove;

import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Bitmap.CompressFormat.PNG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisarex.thecove.start.DartSide;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class ImageCallsTest {
    private final DartSide d = DartSide.launch(null);

    private static byte[] encode(Bitmap bmp, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 matters only for JPEG, because PNG is lossless and ignores it.
        bmp.compress(format, 90, out);
        return out.toByteArray();
    }

    private File file(String name, Bitmap bmp) throws Exception {
        File f = new File(d.activity.getCacheDir(), name);
        // The format follows the file name: names ending in "png" are written as PNG, all others
        // as JPEG.
        Files.write(f.toPath(), encode(bmp, name.endsWith("png") ? PNG : JPEG));
        return f;
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * The Reply serves as the channel result, so its value is set later, when the activity result
     * comes back.
     */
    private DartSide.Reply pending(String method, Object args) {
        DartSide.Reply reply = new DartSide.Reply();
        d.dart().dispatch(DartSide.CHANNELS.get("main"), new MethodCall(method, args), reply);
        return reply;
    }

    private static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    private static Bitmap image(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void compressImageScalesToAJpegAndNeedsItsData() {
        String png = Base64.encodeToString(encode(image(400, 300), PNG), Base64.DEFAULT);
        byte[] jpeg = Base64.decode((String) d.call("main", "COMPRESS_IMAGE",
                args("image_base64", png, "max_dimension", 100)).value, Base64.DEFAULT);
        // The reply is Base64 JPEG, so its first two bytes are the JPEG start marker FF D8.
        assertEquals("ffd8", Integer.toHexString((jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF));
        // The 400x300 source scaled so its longer side is 100 gives 100x75 (300 × 100 / 400).
        assertEquals("100x75", size(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
        // Reply.toString joins the kind and the code, and a missing image_base64 gives "Invalid
        // Data".
        assertEquals("error Invalid Data", d.call("main", "COMPRESS_IMAGE", args("max_dimension", 100)).toString());
    }

    @Test
    public void compressFromPathTurnsByExifOrientation() throws Exception {
        File f = file("turned.jpg", image(400, 300));
        ExifInterface exif = new ExifInterface(f.getPath());
        // A rotate-90 tag on a 400x300 file. The call rewrites the file in place and answers its
        // path, and the stored image is then turned and scaled to 75x100.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(f.getPath(), d.call("main", "COMPRESS_FROM_IMAGE_PATH",
                args("imagePath", f.getPath(), "max_dimension", 100)).value);
        assertEquals("75x100", size(BitmapFactory.decodeFile(f.getPath())));
    }

    @Test
    public void compressFromPathAnswersAnErrorForALargeNonImage() throws Exception {
        File big = new File(d.activity.getCacheDir(), "big.pdf");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 6 MiB of zero bytes with a .pdf name is not an image, so the call answers an error
            // instead of a path.
            out.setLength(6 * 1024 * 1024);
        }
        assertEquals("error Invalid Data", d.call("main", "COMPRESS_FROM_IMAGE_PATH",
                args("imagePath", big.getPath(), "max_dimension", 100)).toString());
    }

    @Test
    public void qrFromImageDecodesOrNamesTheFailureAndPath() throws Exception {
        BitMatrix m = new QRCodeWriter().encode("first", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = image(200, 200);
        // Copies the QR matrix into the bitmap, black for set modules and white otherwise.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) qr.setPixel(x, y, m.get(x, y) ? 0xFF000000 : -1);
        String qrFile = file("qr.png", qr).getPath();
        File blank = file("blank.png", image(200, 200));
        assertEquals("first", d.call("main", "GET_QR_FROM_IMAGE", args("imagePath", qrFile)).value);
        // On failure the error code is the NotFoundException text followed directly by the path,
        // with no separator.
        assertEquals("error " + NotFoundException.getNotFoundInstance() + blank.getPath(),
                d.call("main", "GET_QR_FROM_IMAGE", args("imagePath", blank.getPath())).toString());
    }

    @Test
    public void pickedImagesReplyALocalCopyOrNothing() throws Exception {
        byte[] bytes = encode(image(40, 30), PNG);
        Uri picked = Uri.parse("content://picker/1");
        // The shadow content resolver serves these PNG bytes for the picked URI.
        shadowOf(d.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        DartSide.Reply scan = pending("SCAN_QR", null);
        Intent started = shadowOf(d.activity).getNextStartedActivityForResult().intent;
        shadowOf(d.activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
        // The reply is the path of a local file holding the same bytes as the picked content.
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) scan.value).toPath()));
        DartSide.Reply pick = pending("PICK_IMAGE", null);
        started = shadowOf(d.activity).getNextStartedActivityForResult().intent;
        // A cancelled picker answers an empty string, not an error.
        shadowOf(d.activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("", pick.value);
    }

    @Test
    public void cropImageRepliesASquareCrop() throws Exception {
        File f = file("wide.jpg", image(400, 300));
        DartSide.Reply reply = pending("CROP_IMAGE", args("imagePath", f.getPath(), "aspectRatioX", 1, "aspectRatioY", 1));
        Intent started = shadowOf(d.activity).getNextStartedActivityForResult().intent;
        // Runs the cropper with the intent the call started, then hands its result code and intent
        // back as the activity result.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started).setup().get();
        shadowOf(d.activity).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // A 1:1 crop of a 400x300 image gives the 300x300 square.
        assertEquals("300x300", size(BitmapFactory.decodeFile((String) reply.value)));
    }
}
