/*
 * Single-method callback that reports whether a model load succeeded.
 */
package app.mlkit.modal;

interface ModelCallback {
    void onComplete(boolean success);
}
