/* Stand-in for Android-Image-Cropper's CropImage: a builder that opens the stand-in's crop screen. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final String EXTRA_ASPECT_RATIO_X = "aspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "aspectRatioY";
    public static final String EXTRA_FIX_ASPECT_RATIO = "fixAspectRatio";
    public static final String EXTRA_REQUESTED_WIDTH = "requestedWidth";
    public static final String EXTRA_REQUESTED_HEIGHT = "requestedHeight";

    private CropImage() {
    }

    /** The screen crops the image at this Uri (the intent's data). */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Options that only shape the drawn crop window travel as extras named by their setter's
     * letter; the stand-in's screen draws no window.
     */
    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.setData(uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder i(float value) {
            intent.putExtra("i", value);
            return this;
        }

        public ActivityBuilder f(float value) {
            intent.putExtra("f", value);
            return this;
        }

        public ActivityBuilder g(float value) {
            intent.putExtra("g", value);
            return this;
        }

        public ActivityBuilder e(int color) {
            intent.putExtra("e", color);
            return this;
        }

        public ActivityBuilder h(int color) {
            intent.putExtra("h", color);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(String text) {
            intent.putExtra("cropMenuCropButtonTitle", text);
            return this;
        }

        public ActivityBuilder d(boolean value) {
            intent.putExtra("d", value);
            return this;
        }

        public ActivityBuilder m(float value) {
            intent.putExtra("m", value);
            return this;
        }

        /** The cropped image is shrunk, keeping its shape, to fit inside width x height. */
        public ActivityBuilder setRequestedSize(int width, int height) {
            intent.putExtra(EXTRA_REQUESTED_WIDTH, width);
            intent.putExtra(EXTRA_REQUESTED_HEIGHT, height);
            return this;
        }

        /**
         * Unlike the library, which also turns on the fixed ratio here, this stub leaves it off
         * until setFixAspectRatio(true).
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        /**
         * Unlike the library, the options go as flat extras and the Uri as intent data rather than
         * in one options bundle, and nothing is validated first.
         */
        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
