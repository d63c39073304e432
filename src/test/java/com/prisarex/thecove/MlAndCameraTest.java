/*
 * Checks ML detection with a local model file and its error replies, model download from a folder
 * named by a system property, and the QR camera platform view that reports codes to Dart. Files
 * come from a TemporaryFolder rule. Each test launches its own DartSide harness, and messages sent
 * to Dart are read back with drain.
 */
package com.prisarex.thecove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prisarex.thecove.start.DartSide;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class MlAndCameraTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private File model() throws Exception {
        File f = new File(tmp.getRoot(), "m.tflite");
        // Fixed model file content, reused unchanged for every image so that only the pixels
        // differ between calls.
        Files.write(f.toPath(), new byte[]{12, -90, 33, 7, -5, 101, -64, 58, 2, -117, 90});
        return f;
    }

    /**
     * Writes an 8x8 PNG filled with one solid color into the temporary folder.
     */
    private File image(int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static DartSide.Reply detect(DartSide d, File image, File model) {
        // The model config is nested maps, with inputs and outputs keyed by string indexes.
        return d.call("main", "ML_DETECT_IMAGE", map("imageFilePath", image.getPath(),
                "localModelConfig", map("localModelDirPath", model.getPath(),
                        "localModelInputs", map("0", 1, "1", 4, "2", 3, "3", 3),
                        "localModelOutputs", map("0", 1, "1", 2))));
    }

    @Test
    public void detectsWithLocalModel() throws Exception {
        DartSide d = DartSide.launch(null);
        JSONObject red = new JSONObject((String) detect(d, image(Color.RED), model()).value);
        JSONObject blue = new JSONObject((String) detect(d, image(Color.BLUE), model()).value);
        assertEquals(2, red.getJSONArray("results").length());
        assertEquals(true, red.get("isLocalModel"));
        // Red and blue images must give different result lists, so the output depends on the
        // pixels.
        assertNotEquals(red.getJSONArray("results").toString(), blue.getJSONArray("results").toString());
    }

    @Test
    public void detectErrors() throws Exception {
        DartSide d = DartSide.launch(null);
        // A missing image and a missing model each answer their own error text.
        assertEquals("error Image is invalid", detect(d, new File(tmp.getRoot(), "none.png"), model()).toString());
        assertEquals("error Error: Unable to load model",
                detect(d, image(Color.RED), new File(tmp.getRoot(), "none")).toString());
    }

    @Test
    public void downloadsModelFromFolder() throws Exception {
        // Points downloads at the folder holding m.tflite. It is cleared in finally so that later
        // tests don't inherit it.
        System.setProperty("thecove.model.dir", model().getParent());
        try {
            DartSide d = DartSide.launch(null);
            // A name present in that folder answers with the name, and an absent one fails with a
            // code beginning "Download ML Model failed".
            assertEquals("m.tflite", d.call("main", "DOWNLOAD_REMOTE_MODEL", map("RemoteModelName", "m.tflite")).value);
            DartSide.Reply r = d.call("main", "DOWNLOAD_REMOTE_MODEL", map("RemoteModelName", "x"));
            assertTrue(r.code, r.code.startsWith("Download ML Model failed"));
        } finally {
            System.clearProperty("thecove.model.dir");
        }
    }

    @Test
    public void qrCameraReportsCodeOncePerScan() throws Exception {
        DartSide d = DartSide.launch(null);
        PlatformView v = d.activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .createView("thecove.prisarex.com/qr_camera", 1, null);
        // Gives the newly created view time to start before frames are fed to it.
        DartSide.idleFor(500);
        BitMatrix m = new QRCodeWriter().encode("abc", BarcodeFormat.QR_CODE, 100, 100);
        Bitmap qr = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        BarcodeView camera = ((DecoratedBarcodeView) v.getView()).getBarcodeView();
        // Clears earlier log entries so that each frame call returns only what that frame caused.
        d.drain();
        List<String> hit = List.of("dart qr_camera QR_RESULT abc");
        // The first frame reports the code once. The same frame again reports nothing. After
        // STOP_SCANNING it stays silent, and after RESUME_SCANNING the code is reported again.
        assertEquals(hit, frame(d, camera, qr, null));
        assertEquals(List.of(), frame(d, camera, qr, null));
        assertEquals(List.of(), frame(d, camera, qr, "STOP_SCANNING"));
        assertEquals(hit, frame(d, camera, qr, "RESUME_SCANNING"));
        // Unknown methods on qr_camera answer notImplemented.
        assertEquals("notImplemented", d.call("qr_camera", "NO_SUCH_METHOD", null).kind);
    }

    /**
     * Optionally makes a qr_camera call that must reply null, decodes one frame, runs pending
     * work, and returns the Dart log gathered since the last drain.
     */
    private static List<String> frame(DartSide d, BarcodeView camera, Bitmap qr, String dartCall) {
        if (dartCall != null) {
            assertEquals("reply null", d.call("qr_camera", dartCall, null).toString());
        }
        camera.decodeFrame(qr);
        DartSide.idle();
        return d.drain();
    }
}
