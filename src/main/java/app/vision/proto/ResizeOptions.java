package app.vision.proto;

public final class ResizeOptions {
    private static final ResizeOptions DEFAULT_INSTANCE = new ResizeOptions();

    private ResizeOptions() {
    }

    public static ResizeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
