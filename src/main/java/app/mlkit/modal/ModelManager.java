/*
 * Loads a TensorFlow Lite model for one image request, runs it on the decoded image and replies to
 * a Flutter MethodChannel with the output scores as JSON. detectWithResult starts the chain.
 * detectImage stores the image path and either loads a local model file synchronously or asks
 * Firebase for a remote model, falling back to the local file when the download fails. Both routes
 * report through a ModelCallback into onModelLoadResult, which runs inference and then closes the
 * interpreter, so every run uses a newly built one. setModelIoConfig fills the size fields that
 * runInference uses to shape its buffers, and inferenceRunning turns away a request that arrives
 * while another is loading.
 */
package app.mlkit.modal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.google.firebase.ml.modeldownloader.CustomModel;
import com.google.firebase.ml.modeldownloader.FirebaseModelDownloader;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import com.google.firebase.ml.modeldownloader.CustomModelDownloadConditions;
import com.google.firebase.ml.modeldownloader.DownloadType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

public class ModelManager {
    static HashMap<String, Boolean> downloadStatus = new HashMap<>();
    private String imagePath;
    /**
     * Replaced on each successful load and closed by onModelLoadResult after one inference run.
     */
    private Interpreter interpreter;
    /**
     * Set when a detection starts and cleared once its model load reports back; while it is set,
     * detectImage answers new requests with failure.
     */
    private boolean inferenceRunning = false;
    private int inputChannels;
    private int inputDepth;
    private int inputSize;
    private int inputWidth;
    private boolean isLocalModel;
    private int outputSize;
    private int outputWidth;

    /**
     * The exception text goes into the error code string; no message or details are sent.
     */
    private static void logDownloadFailure(MethodChannel.Result result, Exception exception) {
        Log.e("MLModalManager", "downloadRemoteModel Error " + exception);
        result.error("Download ML Model failed" + exception, null, null);
    }

    private static void logDownloadSuccess(MethodChannel.Result result, CustomModel model) {
        Log.d("MLModalManager", "downloadRemoteModel successfully !");
        result.success(model.getName());
    }

    /**
     * The interpreter is built from the file Firebase returns; a model without a file reports
     * failure and leaves the interpreter field as it was.
     */
    private void loadDownloadedModel(ModelCallback callback, CustomModel model) {
        File modelFile = model.getFile();
        if (modelFile != null) {
            this.interpreter = new Interpreter(modelFile);
            this.inferenceRunning = false;
            callback.onComplete(true);
        } else {
            callback.onComplete(false);
        }
    }

    /**
     * The exception is not reported, so the caller only learns whether the local model loaded. The
     * local config also overwrites the I/O sizes set from the remote config.
     */
    private void fallbackToLocalModel(HashMap hashMap, ModelCallback callback, Exception exception) {
        callback.onComplete(loadLocalModel(hashMap));
        this.inferenceRunning = false;
    }

    private void onModelLoadResult(MethodChannel.Result result, boolean success) {
        this.inferenceRunning = false;
        if (success) {
            // runInference sends the channel reply itself, and the interpreter is closed only
            // after it returns, since it is in use until then.
            runInference(result);
            this.interpreter.close();
        } else {
            result.error("Error: Unable to load model", null, null);
        }
    }

    /**
     * Sizes come from the string keys "0" to "3" for inputs and "0" to "1" for outputs; a missing
     * key unboxes null and throws NullPointerException, and a non-Integer value throws
     * ClassCastException.
     */
    private void setModelIoConfig(HashMap inputs, HashMap outputs) {
        this.inputWidth = (Integer) inputs.get("0");
        this.inputSize = (Integer) inputs.get("1");
        this.inputChannels = (Integer) inputs.get("2");
        this.inputDepth = (Integer) inputs.get("3");
        this.outputWidth = (Integer) outputs.get("0");
        this.outputSize = (Integer) outputs.get("1");
    }

    private boolean loadLocalModel(HashMap config) {
        HashMap localModelConfig = (HashMap) config.get("localModelConfig");
        // The I/O sizes are set before the file check, so they change even when the method then
        // returns false.
        setModelIoConfig((HashMap) localModelConfig.get("localModelInputs"), (HashMap) localModelConfig.get("localModelOutputs"));

        String modelDirPath = (String) localModelConfig.get("localModelDirPath");
        if (modelDirPath == null || !new File(modelDirPath).exists()) {
            return false;
        }

        this.interpreter = new Interpreter(new File(modelDirPath));
        this.isLocalModel = true;
        return true;
    }

    private void runInference(MethodChannel.Result result) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath);
            if (bitmap == null) {
                result.error("Image is invalid", null, null);
                return;
            }
            // The image is resized to an inputSize by inputSize square with filtering, whatever
            // its original aspect ratio.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, this.inputSize, this.inputSize, true);
            ByteBuffer input = ByteBuffer.allocateDirect(this.inputSize * 4 * this.inputSize * this.inputDepth).order(ByteOrder.nativeOrder());
            for (int i = 0; i < this.inputSize; i++) {
                for (int j = 0; j < this.inputSize; j++) {
                    // getPixel takes (x, y), so j walks across a row and i down the rows, filling
                    // the buffer in row-major order.
                    int pixel = scaled.getPixel(j, i);
                    // Each channel is centred and scaled, written as red, green, blue floats: 255
                    // gives 128/255, about 0.502, and 0 gives -127/255, about -0.498.
                    input.putFloat(((float) (Color.red(pixel) - 127)) / 255.0f);
                    input.putFloat(((float) (Color.green(pixel) - 127)) / 255.0f);
                    input.putFloat(((float) (Color.blue(pixel) - 127)) / 255.0f);
                }
            }

            // Integer.SIZE is 32 bits, so this is outputSize * 4 bytes, one float per score;
            // outputSize 10 gives 40 bytes.
            ByteBuffer output = ByteBuffer.allocateDirect((this.outputSize * Integer.SIZE) / 8).order(ByteOrder.nativeOrder());
            this.interpreter.run(input, output);
            // Rewinding puts the position back to zero so the float view starts at the first score
            // the interpreter wrote.
            output.rewind();

            FloatBuffer outputValues = output.asFloatBuffer();
            float[] results = new float[outputValues.capacity()];
            for (int j = 0; j < outputValues.capacity(); j++) {
                results[j] = outputValues.get(j);
            }
            result.success(buildResultJson(results));
        } catch (Exception exception) {
            result.error("interpreter.run fail.." + exception, null, null);
        }
    }

    /**
     * Builds a string such as {"results":[0.1,0.9],"isLocalModel":true}; a failed put is printed
     * and the loop moves on to the next score.
     */
    String buildResultJson(float[] results) {
        JSONArray resultArray = new JSONArray();
        for (int i = 0; i < results.length; i++) {
            try {
                resultArray.put(i, results[i]);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("results", resultArray);
            json.put("isLocalModel", this.isLocalModel);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return json.toString();
    }

    public void downloadModel(String modelName, MethodChannel.Result result) {
        CustomModelDownloadConditions conditions = new CustomModelDownloadConditions.Builder().build();
        // LOCAL_MODEL_UPDATE_IN_BACKGROUND returns a model already on the device when there is one
        // and fetches updates in the background; the reply carries only the model name.
        FirebaseModelDownloader.getInstance().getModel(modelName, DownloadType.LOCAL_MODEL_UPDATE_IN_BACKGROUND, conditions)
                .addOnFailureListener(e -> logDownloadFailure(result, e))
                .addOnSuccessListener(model -> logDownloadSuccess(result, model));
    }

    public void detectImage(HashMap hashMap, ModelCallback callback) {
        // A second call made while a load is under way is answered at once with failure.
        if (this.inferenceRunning) {
            // This request is answered; the one still loading keeps the flag.
            callback.onComplete(false);
            this.inferenceRunning = true;
            return;
        }
        this.inferenceRunning = true;
        this.imagePath = (String) hashMap.get("imageFilePath");
        // Without a remote config the local model is loaded synchronously, so the callback runs
        // before detectImage returns; otherwise it runs later from the download listeners.
        if (hashMap.get("remoteModelConfig") == null) {
            callback.onComplete(loadLocalModel(hashMap));
        } else {
            loadRemoteModel(hashMap, callback);
        }
    }

    public void loadRemoteModel(HashMap hashMap, ModelCallback callback) {
        HashMap remoteModelConfig = (HashMap) hashMap.get("remoteModelConfig");
        String modelName = (String) remoteModelConfig.get("remoteModelName");
        // Remote sizes are set now; if the download fails, the local fallback overwrites them with
        // the local ones.
        setModelIoConfig((HashMap) remoteModelConfig.get("remoteModelInputs"), (HashMap) remoteModelConfig.get("remoteModelOutputs"));

        CustomModelDownloadConditions conditions = new CustomModelDownloadConditions.Builder().build();
        FirebaseModelDownloader.getInstance().getModel(modelName, DownloadType.LOCAL_MODEL_UPDATE_IN_BACKGROUND, conditions)
                .addOnSuccessListener(model -> loadDownloadedModel(callback, model))
                .addOnFailureListener(e -> fallbackToLocalModel(hashMap, callback, e));
    }

    public void detectWithResult(MethodChannel.Result result, HashMap hashMap) {
        // Entry point for a channel call: the lambda ties the load result to this channel reply.
        detectImage(hashMap, success -> onModelLoadResult(result, success));
    }
}
