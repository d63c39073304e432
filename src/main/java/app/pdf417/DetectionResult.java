/*
 * Pairs the bit matrix that detection ran on, possibly a rotated clone, with the 8-slot point
 * groups found in it; both are returned as given.
 */
package app.pdf417;

import java.util.List;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class DetectionResult {

    private final BitMatrix bits;
    private final List<ResultPoint[]> points;

    public DetectionResult(BitMatrix bits, List<ResultPoint[]> points) {
        this.bits = bits;
        this.points = points;
    }

    public BitMatrix getBits() {
        return bits;
    }

    public List<ResultPoint[]> getPoints() {
        return points;
    }
}
