package app.vision.proto;

public final class CropOptions {
    private static final CropOptions DEFAULT_INSTANCE = new CropOptions();

    private CropOptions() {
    }

    public static CropOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
