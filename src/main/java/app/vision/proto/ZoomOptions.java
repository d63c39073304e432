package app.vision.proto;

public final class ZoomOptions {
    private static final ZoomOptions DEFAULT_INSTANCE = new ZoomOptions();

    private ZoomOptions() {
    }

    public static ZoomOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
