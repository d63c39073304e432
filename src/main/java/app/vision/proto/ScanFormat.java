package app.vision.proto;

/* Values of ScanOptions' format field: 0-3. */
final class ScanFormat {
    private ScanFormat() {
    }

    /** The value's case number (value + 1), or 0 for a value not listed. */
    static int fromValue(int value) {
        return value >= 0 && value <= 3 ? value + 1 : 0;
    }
}
