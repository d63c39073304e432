package app.vision.proto;

/* One entry of ScanOptions' item list. */
public final class ScanItem {
}
