package app.vision.proto;

public final class ExposureOptions {
    private static final ExposureOptions DEFAULT_INSTANCE = new ExposureOptions();

    private ExposureOptions() {
    }

    public static ExposureOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
