package app.pdf417;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;

/**
 * Finds PDF417 start- and stop-pattern groups by checking runs of pixel widths row by row. Each group is
 * an 8-slot ResultPoint array, and a slot is null where no point was found.
 */
public final class Pdf417Detector {


    /**
     * Slots that receive the start pattern's corners from findPattern (top-first, top-last,
     * bottom-first, bottom-last). Slots 0/1 get its first edge and 4/5 its last edge.
     */
    private static final int[] startPatternIndexes = new int[]{
            0,4,1,5
    };

    /**
     * Slots for the stop pattern's corners in the same order. Slots 2/3 get its last edge and 6/7
     * its first edge.
     */
    private static final int[] stopPatternIndexes = new int[]{
            6,2,7,3
    };

    /**
     * Relative run widths, starting with a true run and alternating. 8 runs, 17 units in total.
     */
    private static final int[] startPatternRatio = new int[]{
            8,1,1,1,1,1,1,3
    };

    /**
     * 9 runs, 18 units. The count is odd, so the pattern both starts and ends with a true run.
     */
    private static final int[] stopPatternRatio = new int[]{
            7,1,1,3,1,1,1,2,1
    };

    /**
     * Null entries in finds are copied as null, which leaves that slot empty.
     */
    private static void placePoints(ResultPoint[] points, ResultPoint[] finds, int[] indexes) {
        for(int i = 0;i< indexes.length;i++) {
            points[ indexes[i] ] = finds[i];
        }
    }

    /**
     * A group counts only when slot 0 or 3 is set. After a hit, the next search starts from slot
     * 2, or slot 4 if slot 2 is empty. The first failed search after a hit restarts at column 0, 5
     * rows below the lowest bottom edge found. A failure on the first search or just after a
     * restart ends the loop.
     */
    private static List<ResultPoint[]> findPatternGroups(boolean multi,BitMatrix image) {
        List<ResultPoint[]> results = new ArrayList();

        int startY = 0;
        int startX = 0;
        boolean found = false;
        while(startY < image.getHeight()) {
            ResultPoint[] pattern = findFinderPatterns(image, startY, startX);
            if(pattern[0] != null || pattern[3] != null) {
                results.add(pattern);
                if (!multi) {
                    break;
                }
                found = true;
                if (pattern[2] != null) {
                    startX = (int) pattern[2].getX();
                    startY = (int) pattern[2].getY();
                } else {
                    startX = (int) pattern[4].getX();
                    startY = (int) pattern[4].getY();
                }
            } else if (found) {
                found = false;
                startX = 0;
                for (ResultPoint[] result : results) {
                    if (result[1] != null) {
                        startY = (int) Math.max(startY, result[1].getY());
                    }
                    if (result[3] != null) {
                        startY = Math.max(startY, (int) result[3].getY());
                    }
                }
                startY += 5;
            } else {
                break;
            }
        }
        return results;
    }


    /**
     * Point coordinates refer to the returned matrix, which may be a transformed clone rather than
     * imageReader's.
     */
    public static DetectionResult detect(BinaryBitmap imageReader, Map<DecodeHintType,?> hints,boolean multi)  throws NotFoundException {

        BitMatrix image = imageReader.getBlackMatrix();

        List<ResultPoint[]> results = findPatternGroups(multi,image);

        /* If no patterns are found, try again on transformed copies of the image */
        int rotationShots = 0;
        while(results.isEmpty() && rotationShots < 3) {
            // Each retry clones the previous attempt's matrix, so the transforms add up: rotate180(), then
            // rotate180() and rotate90(), then rotate180(), rotate90() and rotate180().
            image = image.clone();
            if(rotationShots == 1) {
                image.rotate90();
            } else {
                image.rotate180();
            }

            results = findPatternGroups(multi,image);
            rotationShots++;
        }

        return new DetectionResult(image,results);
    }

    /**
     * Returns {first x, x just past the last run} for the first match in row startY, or null if
     * none. matches is scratch space owned by the caller and is overwritten.
     */
    private static int[] matchPattern(BitMatrix image, int startX, int startY, int maxX, int[] pattern, int[] matches) {
        // Pre-fill: all '0's
        Arrays.fill(matches, 0, matches.length, 0);
        int tolerance = 3;

        // Align start line x to the first true pixel:
        int offset = 0;
        // Steps left at most 3 pixels while pixels stay true, so a run that began just before
        // startX is measured whole.
        while(image.get(startX,startY) && startX > 0 && offset < tolerance) {
            ++offset;
            --startX;
        }

        // Walk along x; 0 is space, 1 is bar.

        int pIdx = startX;
        int mIdx = 0;
        boolean nexType = false;
        int nexDims = pattern.length;

        // Bail out, if parsing image would go out of bounds
        while (startX < maxX) {
            // Element 0 always counts true pixels. nexType is the pixel type that ends the
            // current run.
            if (image.get(startX,startY) != nexType) {   // Pixel type is the same
                ++matches[mIdx];                        // Record this x in the group
            } else {
                if (mIdx == nexDims - 1) {
                    float error = ratioError(matches,pattern);
                    if(error < 0.42f) {
                        return new int[] { pIdx, startX };
                    } else {
                        // Shift the ranges by two
                        pIdx += matches[0] + matches[1];

                        // and reuse the pre-allocated array, by shifting other elements.
                        int n_failed = mIdx - 1;
                        System.arraycopy(matches, 2, matches, 0, n_failed);

                        // The old runs 2..N-1 now sit in 0..N-3. The current pixel starts run N-2,
                        // and element 0 is still a true run.
                        matches[n_failed]  = 0;
                        matches[mIdx]      = 0;
                        --mIdx;
                    }
                } else {
                    ++mIdx;
                }

                matches[mIdx] = 1;
                nexType = !nexType;
            }
            ++startX;
        }
        // Here the runs end at the edge, so the end returned is maxX - 1, the last pixel scanned.
        if (mIdx == nexDims - 1 && ratioError(matches,pattern) < 0.42f) {
            return new int[] { pIdx, startX - 1 };
        } else {
            return null;
        }
    }

    /**
     * Checks every 5th row until the pattern matches, then walks up to the topmost matching row
     * (points 0,1) and down to the last aligned row (points 2,3). Returns four nulls if nothing is
     * found or the match spans fewer than 10 rows.
     */
    private static ResultPoint[] findPattern(BitMatrix image,int maxY, int maxX, int startY, int startX, int[] pattern) {

        /* Referenced position of the pattern */
        ResultPoint[] points = new ResultPoint[4];

        int stepY = 5;

        int[] matches = new int[pattern.length];

        boolean topFound = false;

        while(startY < maxY) {
            int[] ranges = matchPattern(image,startX,startY,maxX,pattern,matches);
            if(ranges != null) {
                topFound = true;
                while(startY > 0) {
                    int[] step_ranges = matchPattern(image,startX,--startY,maxX,pattern,matches);
                    if(step_ranges == null) {
                        startY++;
                        break;
                    } else {
                        ranges = step_ranges;
                    }
                }
                points[0] = new ResultPoint(ranges[0],startY);
                points[1] = new ResultPoint(ranges[1],startY);
                break;
            }
            startY += stepY;
        }
        int endY = startY + 1;


        /* Expected pattern size so we can be sure we scan in correct location on each iteration */
        if(topFound) {
            int[] lastRange = new int[]{(int)points[0].getX(), (int)points[1].getX()};
            int lastSkip = 0;

            final int maxSkip = 25;
            final int maxDiff = 5;
            for(; endY < maxY; endY++) {

                int[] lineRanges = matchPattern(image,lastRange[0],endY,maxX,pattern,matches);

                // Both edges must stay within 4 pixels of the last accepted row, so the track can
                // drift gradually.
                if(lineRanges != null && Math.abs(lastRange[0] - lineRanges[0]) <maxDiff && Math.abs(lastRange[1]  - lineRanges[1]) < maxDiff) {
                    lastSkip = 0;
                    lastRange = lineRanges;
                } else {
                    // Up to 26 misses in a row are tolerated; the 27th ends the scan.
                    if (lastSkip > maxSkip) {
                        break;
                    }
                    lastSkip++;
                }
            }
            // Moves endY back to the last accepted row. For example, a break on the 27th miss has
            // lastSkip 26 and moves back 27 rows.
            endY -= lastSkip + 1;


            points[2] = new ResultPoint(lastRange[0],endY);
            points[3] = new ResultPoint(lastRange[1],endY);
        }
        // With no top match, endY is startY + 1, so the not-found case is cleared here too.
        if(endY - startY < 10) {
            Arrays.fill(points,null);
        }
        return points;
    }

    private static ResultPoint[] findFinderPatterns(BitMatrix image, int startY, int startX) {
        int maxY = image.getHeight();
        int maxX = image.getWidth();


        ResultPoint[] pattern_points = new ResultPoint[8];

        ResultPoint[] results = findPattern(image, maxY,maxX,startY,startX, startPatternRatio);
        placePoints(pattern_points,results,startPatternIndexes);

        // The stop search begins at the start pattern's top row, from its last edge onward.
        if(pattern_points[4] != null) {
            startX = (int)pattern_points[4].getX();
            startY = (int)pattern_points[4].getY();
        }

        results = findPattern(image, maxY,maxX,startY,startX, stopPatternRatio);
        placePoints(pattern_points,results,stopPatternIndexes);
        return pattern_points;
    }

    /**
     * Mean deviation per pixel. Example: start pattern, counters {17,2,2,2,2,2,2,5}: 34/17 = 2 px
     * per unit, deviations 1 and 1, so 2/34 ≈ 0.059.
     */
    private static float ratioError(int[] counters, int[] pattern) {
        int total = 0;
        int num = counters.length;
        int patternLength = 0;
        for(int i = 0;i<num;i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        // Each unit needs at least one pixel.
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        float unitBarWidth = (float) total / patternLength;
        final float maxIndividualVariance = 0.8f * unitBarWidth;
        float totalVariance = 0.0f;

        for(int i = 0;i<num;i++) {
            float scaledCount = pattern[i] * unitBarWidth;
            float variance = counters[i] > scaledCount ? counters[i] - scaledCount : scaledCount - counters[i];
            // A zero-width run always fails here, since it is off by a full unit.
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
