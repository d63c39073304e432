package app.vision.proto;

/* Values of ScanOptions' rotation field: 0-3 for 0, 90, 180 and 270 degrees. */
final class ScanMode {
    private ScanMode() {
    }

    /** The value's case number (value + 1), or 0 for a value not listed. */
    static int fromValue(int value) {
        return value >= 0 && value <= 3 ? value + 1 : 0;
    }
}
