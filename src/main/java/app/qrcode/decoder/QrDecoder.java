/*
 * Decodes a QR code from a binarised image using ZXing. With the PURE_BARCODE hint it treats the
 * image as a single axis-aligned symbol and samples the module grid itself: estimateModuleSize
 * measures a module from the top-left finder pattern, and decodePureBarcode reads one bit at each
 * module centre. Without that hint ZXing's Detector locates and straightens the symbol. Either way
 * ZXing's Decoder turns the bits into text, and decode attaches byte segments, error-correction
 * level, structured-append data and a symbology identifier to the Result.
 */
package app.qrcode.decoder;

import java.util.List;
import java.util.Map;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import com.google.zxing.qrcode.detector.Detector;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

public class QrDecoder implements Reader {
    /**
     * Shared empty array given as the points of a pure-barcode result, since that path locates no
     * finder patterns.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    private static BitMatrix decodePureBarcode(BitMatrix matrix) throws NotFoundException {
        // Both corners are [x, y] of the outermost black pixels; either is null when the matrix
        // holds no black pixel.
        int[] corners = matrix.getTopLeftOnBit();
        int[] bottomRight = matrix.getBottomRightOnBit();

        if (corners == null || bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        float moduleSize = estimateModuleSize(corners, matrix);
        int top = corners[1];
        int bottom = bottomRight[1];
        int left = corners[0];
        int right = bottomRight[0];

        if (left >= right || top >= bottom) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Force a square region when width and height differ
        int height = bottom - top;
        // Only the right edge moves, and it is set from the height; a span 209 pixels tall makes
        // right = left + 209.
        if (height != right - left) {
            right = left + height;
            if (right >= matrix.getWidth()) {
                throw NotFoundException.getNotFoundInstance();
            }
        }

        // Calculate the number of modules in each dimension directly
        int cols = Math.round((right - left + 1) / moduleSize);
        // Worked example: corners (10,10) and (219,219) with moduleSize 10 give cols =
        // round(210/10) = 21 and rows = 21, a version 1 symbol.
        int rows = Math.round((height + 1) / moduleSize);

        if (cols <= 0 || rows <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // A grid that is not square after rounding is rejected.
        if (rows != cols) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Adjust start point based on sampling offset
        int halfModule = (int) (moduleSize / 2.0f);
        // Starting half a module in puts each sample at a module centre; in the example x0 = y0 =
        // 15.
        int y0 = top + halfModule;
        int x0 = left + halfModule;

        // Position of the last sample column: (int)(20 * 10) + 15 = 215, inside right = 219, so x0
        // stays. An overshoot pulls the grid back by that amount, but by at most half a module.
        int right2 = (int) ((cols - 1) * moduleSize) + x0;
        int overflow = right2 - right;
        if (overflow > 0) {
            if (overflow > halfModule) {
                throw NotFoundException.getNotFoundInstance();
            }
            x0 -= overflow;
        }

        int bottom2 = (int) ((rows - 1) * moduleSize) + y0;
        overflow = bottom2 - bottom;
        if (overflow > 0) {
            if (overflow > halfModule) {
                throw NotFoundException.getNotFoundInstance();
            }
            y0 -= overflow;
        }

        // Each module becomes one bit; sample points step by moduleSize and are truncated to whole
        // pixels.
        BitMatrix newBits = new BitMatrix(cols, rows);
        for (int iy = 0; iy < rows; iy++) {
            int y = y0 + (int) (iy * moduleSize);
            for (int ix = 0; ix < cols; ix++) {
                if (matrix.get(x0 + (int) (ix * moduleSize), y)) {
                    newBits.set(ix, iy);
                }
            }
        }
        return newBits;
    }

    // Walks the diagonal from the top-left corner until five colour changes; that span covers 7 modules
    private static float estimateModuleSize(int[] corners, BitMatrix matrix) throws NotFoundException {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        int x = corners[0];
        int y = corners[1];
        // Starts in the black state because the walk begins on the top-left black pixel.
        boolean currentState = true;
        int transitions = 0;

        while (x < width && y < height) {
            if (currentState != matrix.get(x, y)) {
                transitions++;
                if (transitions == 5) {
                    break;
                }
                currentState = !currentState;
            }
            x++;
            y++;
        }

        // Reaching an edge before the fifth change means no finder pattern was crossed.
        if (x == width || y == height) {
            throw NotFoundException.getNotFoundInstance();
        }
        // Five changes reached 70 pixels along the diagonal give a module size of 10.
        return (x - corners[0]) / 7.0f;
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        // Null hints send decoding down the Detector path.
        return decode(image, null);
    }

    @Override
    public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        DecoderResult decoderResult;
        ResultPoint[] points;

        // Only the key's presence matters; its value is not read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = decodePureBarcode(image.getBlackMatrix());
            decoderResult = decoder.decode(bits, hints);
            points = NO_POINTS;
        } else {
            Detector detector = new Detector(image.getBlackMatrix());
            DetectorResult detectorResult = detector.detect(hints);
            decoderResult = decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        }

        // Lets the metadata adjust the corner points when the symbol was read mirrored; on the
        // pure path the array is empty.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
            ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
        }

        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);

        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }

        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        if (decoderResult.hasStructuredAppend()) {
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.getStructuredAppendSequenceNumber());
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.getStructuredAppendParity());
        }

        // AIM-style identifier: "]Q" followed by the modifier the decoder reports.
        result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]Q" + decoderResult.getSymbologyModifier());
        return result;
    }

    /**
     * This class keeps no per-image state of its own, so there is nothing to clear.
     */
    @Override
    public void reset() {
    }
}
