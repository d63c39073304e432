package app.vision.proto;

public final class ColorOptions {
    private static final ColorOptions DEFAULT_INSTANCE = new ColorOptions();

    private ColorOptions() {
    }

    public static ColorOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
