package picker;

/**
 * One answer of an image screen: the local file that the picked or cropped image is in, or a
 * null path when the user cancelled or the image could not be read.
 */
public class ImagePickerResult {
    private final String path;

    ImagePickerResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
