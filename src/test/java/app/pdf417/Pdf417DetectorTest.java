/*
 * Draws a bar pattern into a 180x50 bitmap and checks the corner points that Pdf417Detector.detect
 * returns for it, and that a blank bitmap yields no point groups.
 */
package app.pdf417;

import static org.junit.Assert.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import java.util.Arrays;
import org.junit.Test;

public class Pdf417DetectorTest {
    private static BinaryBitmap image(boolean draw) {
        int w = 180, h = 50;
        int[] px = new int[w * h];
        Arrays.fill(px, -1);
        // These are run widths in modules, each drawn 3 pixels wide, and even indexes are black.
        // Starting at x=10, the first eight runs span 17 modules (51 px) and end at x=61. All the
        // runs span 35 modules (105 px) and end at x=115, which are the x values asserted below.
        int[] runs = {8, 1, 1, 1, 1, 1, 1, 3, 7, 1, 1, 3, 1, 1, 1, 2, 1};
        // Only rows 10 to 39 are drawn, so 39 is the bottom row that the y=39 corners can lie on.
        for (int y = 10; draw && y < 40; y++) {
            int x = 10;
            for (int i = 0; i < runs.length; i++) {
                for (int k = 0; k < runs[i] * 3; k++, x++) {
                    if (i % 2 == 0) px[y * w + x] = 0xFF000000;
                }
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
    }

    @Test
    public void findsStartAndStopPatterns() throws Exception {
        DetectionResult result = Pdf417Detector.detect(image(true), null, true);
        assertEquals(1, result.getPoints().size());
        ResultPoint[] group = result.getPoints().get(0);
        for (ResultPoint p : group) assertNotNull(p);
        assertEquals(new ResultPoint(10, 10), group[0]);
        assertEquals(new ResultPoint(61, 39), group[5]);
        assertEquals(new ResultPoint(115, 39), group[3]);
    }

    @Test
    public void blankImageHasNoGroups() throws Exception {
        assertTrue(Pdf417Detector.detect(image(false), null, false).getPoints().isEmpty());
    }
}
