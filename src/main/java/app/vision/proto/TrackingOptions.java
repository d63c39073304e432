package app.vision.proto;

public final class TrackingOptions {
    private static final TrackingOptions DEFAULT_INSTANCE = new TrackingOptions();

    private TrackingOptions() {
    }

    public static TrackingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
