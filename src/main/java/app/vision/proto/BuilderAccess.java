package app.vision.proto;

/* Only marks ScanOptionsBuilder's constructor as reached from within this package. */
final class BuilderAccess {
    private BuilderAccess() {
    }
}
