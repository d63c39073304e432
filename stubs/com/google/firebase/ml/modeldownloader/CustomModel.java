/* Stand-in for Firebase's CustomModel: a downloaded model's name and local file. */
package com.google.firebase.ml.modeldownloader;

import java.io.File;

public class CustomModel {
    private final String name;
    private final File file;

    CustomModel(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** The model's name. */
    public String getName() {
        return name;
    }
}
