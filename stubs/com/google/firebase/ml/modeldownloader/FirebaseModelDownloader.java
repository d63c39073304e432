/*
 * Stand-in for Firebase's FirebaseModelDownloader: a model named NAME is "downloaded" from the
 * file NAME in the folder that the system property "thecove.model.dir" names; absent means failure.
 */
package com.google.firebase.ml.modeldownloader;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;

public class FirebaseModelDownloader {
    private static final String MODEL_DIR_PROPERTY = "thecove.model.dir";
    private static final FirebaseModelDownloader INSTANCE = new FirebaseModelDownloader();

    public static FirebaseModelDownloader getInstance() {
        return INSTANCE;
    }

    public Task<CustomModel> getModel(String modelName, DownloadType downloadType,
                                      CustomModelDownloadConditions conditions) {
        String dir = System.getProperty(MODEL_DIR_PROPERTY);
        if (dir == null || modelName == null) {
            return Task.forException(new IllegalStateException("No model folder set (" + MODEL_DIR_PROPERTY + ") or no model name"));
        }
        File file = new File(dir, modelName);
        if (!file.isFile()) {
            return Task.forException(new FileNotFoundException("No model " + file));
        }
        return Task.forResult(new CustomModel(modelName, file));
    }
}
