/* Stand-in for Firebase's DownloadType: when a model is fetched (the local copy is read at once). */
package com.google.firebase.ml.modeldownloader;

public enum DownloadType {
    LOCAL_MODEL_UPDATE_IN_BACKGROUND
}
