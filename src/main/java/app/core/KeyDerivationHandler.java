package app.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Chunked-upload work off the main thread (READ_CHUNK, CBEENCRYPT) on one shared executor; every
 * reply is sent on the main thread.
 */
public class KeyDerivationHandler {
    private static ExecutorService executor;
    /** Derivations under way, by file path. */
    private static final Map<String, KeyDerivationHandler> RUNNING = new HashMap<>();

    private final File file;
    private final int chunkSize;
    private final String salt;
    private final String userId;
    private volatile boolean stopped;

    public KeyDerivationHandler(File file, int chunkSize, String salt, String userId) {
        this.file = file;
        this.chunkSize = chunkSize;
        this.salt = salt;
        this.userId = userId;
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "cbe-keys");
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    /** Ends the executor once its queued work is done; the next call makes a new one. */
    public static synchronized void shutdownExecutor() {
        if (executor != null) executor.shutdown();
        executor = null;
    }

    private static void reply(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Reads the file in chunks of chunkSize bytes (the last may be shorter) and replies a list with
     * one map per chunk, in order: "index", "userId", "decryptedData" (the chunk's bytes) and its
     * "CBE_KEY"/"CBE_IV" as CBEPARAMS gives them, so each entry serves as CBEENCRYPT's arguments.
     * A derivation stopped by matchesFile replies the error "Aborted".
     */
    public void deriveKeysAsync(MethodChannel.Result result) {
        String path = file.getPath();
        synchronized (RUNNING) {
            RUNNING.put(path, this);
        }
        executor().execute(() -> {
            List<Map<String, Object>> entries = new ArrayList<>();
            Exception failure = null;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[chunkSize];
                for (int index = 0; !stopped; index++) {
                    int n = 0, r;
                    while (n < chunkSize && (r = in.read(buffer, n, chunkSize - n)) > 0) n += r;
                    if (n == 0) break;
                    byte[] chunk = Arrays.copyOf(buffer, n);
                    Map<String, Object> entry = new HashMap<>(AesCbcHelper.deriveKeyIvMap(chunk, salt));
                    entry.put("index", index);
                    entry.put("userId", userId);
                    entry.put("decryptedData", chunk);
                    entries.add(entry);
                }
            } catch (Exception e) {
                failure = e;
            }
            boolean aborted;
            synchronized (RUNNING) {
                if (RUNNING.get(path) == this) RUNNING.remove(path);
                aborted = stopped;
            }
            Exception error = failure;
            reply(() -> {
                if (aborted) result.error("Aborted", path, null);
                else if (error != null) result.error(String.valueOf(error.getMessage()), "deriveKeysAsync", "");
                else result.success(entries);
            });
        });
    }

    /** Whether a derivation of that file is under way; if so it is stopped. */
    public static boolean matchesFile(String path) {
        synchronized (RUNNING) {
            KeyDerivationHandler running = RUNNING.remove(path);
            if (running == null) return false;
            running.stopped = true;
            return true;
        }
    }

    /** CBEENCRYPT: "decryptedData" encrypted under "CBE_KEY"/"CBE_IV" (hex), replied as bytes. */
    public static void processEncryptAes(MethodCall call, MethodChannel.Result result) {
        if (!call.hasArgument("decryptedData") || !call.hasArgument("CBE_KEY") || !call.hasArgument("CBE_IV")) {
            result.error("Invalid Data", null, null);
            return;
        }
        byte[] data = call.argument("decryptedData");
        String key = call.argument("CBE_KEY");
        String iv = call.argument("CBE_IV");
        executor().execute(() -> {
            try {
                byte[] encrypted = AesCbcHelper.encryptAes(key, data, iv);
                reply(() -> result.success(encrypted));
            } catch (Exception ex) {
                reply(() -> result.error(String.valueOf(ex.getMessage()), "processEncryptAes", ""));
            }
        });
    }
}
