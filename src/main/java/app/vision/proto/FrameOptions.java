package app.vision.proto;

public final class FrameOptions {
    private static final FrameOptions DEFAULT_INSTANCE = new FrameOptions();

    private FrameOptions() {
    }

    public static FrameOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
