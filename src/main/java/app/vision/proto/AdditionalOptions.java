package app.vision.proto;

public final class AdditionalOptions {
    private static final AdditionalOptions DEFAULT_INSTANCE = new AdditionalOptions();

    private AdditionalOptions() {
    }

    public static AdditionalOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
