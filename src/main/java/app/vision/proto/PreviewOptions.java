package app.vision.proto;

public final class PreviewOptions {
    private static final PreviewOptions DEFAULT_INSTANCE = new PreviewOptions();

    private PreviewOptions() {
    }

    public static PreviewOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
