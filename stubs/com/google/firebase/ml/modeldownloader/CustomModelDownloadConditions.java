/* Stand-in for Firebase's CustomModelDownloadConditions: no conditions, the local copy is always allowed. */
package com.google.firebase.ml.modeldownloader;

public class CustomModelDownloadConditions {

    public static class Builder {
        public CustomModelDownloadConditions build() {
            return new CustomModelDownloadConditions();
        }
    }
}
