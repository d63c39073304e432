/*
 * Stand-in for TensorFlow Lite's Interpreter. No TFLite runtime for the JVM is served, so this does
 * not run the model: it reads the model file's bytes and fills each output float with a sigmoid of
 * the input floats weighted by those bytes, so the result depends on both the model and the input.
 */
package org.tensorflow.lite;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public final class Interpreter {
    private byte[] model;

    public Interpreter(File modelFile) {
        try {
            model = Files.readAllBytes(modelFile.toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read model " + modelFile, e);
        }
        if (model.length == 0) {
            throw new IllegalArgumentException("Empty model " + modelFile);
        }
    }

    /** Input and output are float ByteBuffers; the whole of each is used, whatever its position. */
    public void run(Object input, Object output) {
        if (!(input instanceof ByteBuffer) || !(output instanceof ByteBuffer)) {
            throw new IllegalArgumentException("Input and output must be ByteBuffers");
        }
        ByteBuffer in = (ByteBuffer) input;
        ByteBuffer out = (ByteBuffer) output;
        int inputs = in.capacity() / 4;
        for (int j = 0; j < out.capacity() / 4; j++) {
            double sum = 0;
            for (int i = 0; i < inputs; i++) {
                int weight = model[(int) ((i * 7L + j * 131L) % model.length)];
                sum += in.getFloat(i * 4) * weight / 128.0;
            }
            double mean = inputs == 0 ? 0 : sum / Math.sqrt(inputs);
            out.putFloat(j * 4, (float) (1 / (1 + Math.exp(-mean))));
        }
    }

    /** Releases the model; the interpreter cannot run after this. */
    public void close() {
        model = null;
    }
}
