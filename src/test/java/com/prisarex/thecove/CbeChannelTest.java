/*
 * Drives the "main" channel's CBE calls through the DartSide harness: deriving keys from data and
 * a salt, encrypting, reading headers, decrypting, cutting a file into keyed chunks with
 * READ_CHUNK, and aborting a read. Synchronous calls go through call, which fails unless the reply
 * kind is "reply" and shows the error code otherwise. send dispatches without waiting and leaves
 * the outcome in got, which the abort test polls.
 */
package com.prisarex.thecove;

import static org.junit.Assert.*;

import com.prisarex.thecove.start.DartSide;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CbeChannelTest {
    /**
     * Each test gets its own launched harness, because JUnit builds a new instance per test.
     */
    private final DartSide d = DartSide.launch(null);

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Object call(String method, Map<String, Object> args) {
        DartSide.Reply r = d.call("main", method, args);
        assertEquals(String.valueOf(r.code), "reply", r.kind);
        return r.value;
    }

    /**
     * This single slot is written by send's callback: the success value, or the error code on
     * failure.
     */
    private final Object[] got = new Object[1];

    private void send(String method, Map<String, Object> args) {
        d.dart().dispatch(DartSide.CHANNELS.get("main"), new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object o) { got[0] = o; }
            public void error(String code, String message, Object details) { got[0] = code; }
            public void notImplemented() { }
        });
    }

    private static File file(int size) throws Exception {
        File f = File.createTempFile("cbe", ".bin");
        f.deleteOnExit();
        byte[] b = new byte[size];
        // Byte i is (byte)(i*31), so chunks at different offsets hold different content.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31);
        Files.write(f.toPath(), b);
        return f;
    }

    private Map<String, Object> readChunk(File f, int chunkSize) {
        return args("file_path", f.getPath(), "chunkSize", chunkSize, "salt", "0a0b", "userId", "u1");
    }

    @Test
    public void encryptHeadersDecryptAndReadChunks() throws Exception {
        byte[] data = "chunk of an upload".getBytes();
        Map<String, Object> keys = (Map<String, Object>) call("CBEPARAMS", args("decryptedData", data, "CBE_SALT", "0a0b"));
        // The same data and salt give equal parameters, and changing one salt character gives
        // different ones.
        assertEquals(keys, call("CBEPARAMS", args("decryptedData", data, "CBE_SALT", "0a0b")));
        assertNotEquals(keys, call("CBEPARAMS", args("decryptedData", data, "CBE_SALT", "0a0c")));
        Map<String, Object> enc = new HashMap<>(keys);
        enc.put("decryptedData", data);
        byte[] ct = (byte[]) call("CBEENCRYPT", enc);
        // The headers of the ciphertext come back as text beginning with "32:".
        assertTrue(((String) call("CBEHEADERS", args("encryptedData", ct))).startsWith("32:"));
        keys.put("encryptedData", ct);
        assertArrayEquals(data, (byte[]) call("CBEDECRYPT", keys));

        File f = file(2500);
        List<Map<String, Object>> chunks = (List<Map<String, Object>>) call("READ_CHUNK", readChunk(f, 1000));
        // 2500 bytes in 1000-byte chunks give chunks of 1000, 1000 and 500. The last chunk's key
        // must equal what CBEPARAMS derives for those 500 bytes with the same salt.
        assertEquals(3, chunks.size());
        byte[] last = (byte[]) chunks.get(2).get("decryptedData");
        assertEquals(500, last.length);
        assertEquals(((Map<?, ?>) call("CBEPARAMS", args("decryptedData", last, "CBE_SALT", "0a0b"))).get("CBE_KEY"), chunks.get(2).get("CBE_KEY"));
        // Aborting after the read has already finished answers status "0".
        assertEquals(Map.of("status", "0"), call("ABORT_CBE_FOR_UPLOADING", args("file_path", f.getPath())));
    }

    @Test
    public void exactChunksAfterShutdownAndErrors() throws Exception {
        // This is sent before the reads to show that READ_CHUNK still works after
        // ALL_UPLOADS_COMPLETED.
        send("ALL_UPLOADS_COMPLETED", null);
        // 2000 bytes give exactly two chunks and an empty file gives none, so no empty trailing
        // chunk is made.
        assertEquals(2, ((List<?>) call("READ_CHUNK", readChunk(file(2000), 1000))).size());
        assertEquals(0, ((List<?>) call("READ_CHUNK", readChunk(file(0), 1000))).size());
        for (String m : new String[]{"CBEPARAMS", "CBEENCRYPT", "CBEHEADERS", "CBEDECRYPT"}) {
            assertEquals(m, "Invalid Data", d.call("main", m, args()).code);
        }
        assertEquals("error", d.call("main", "CBEHEADERS", args("encryptedData", new byte[5])).kind);
        Map<String, Object> keys = (Map<String, Object>) call("CBEPARAMS", args("decryptedData", new byte[9], "CBE_SALT", "01"));
        keys.put("decryptedData", new byte[9]);
        Map<String, Object> other = (Map<String, Object>) call("CBEPARAMS", args("decryptedData", new byte[9], "CBE_SALT", "02"));
        other.put("encryptedData", call("CBEENCRYPT", keys));
        // Ciphertext made with keys derived from salt "01" fails to decrypt with keys derived from
        // salt "02".
        assertEquals("error", d.call("main", "CBEDECRYPT", other).kind);
    }

    @Test
    public void abortStopsARunningRead() throws Exception {
        // 1 MiB in 4096-byte chunks is 256 chunks, so the read is still running when the abort
        // arrives.
        File f = file(1 << 20);
        send("READ_CHUNK", readChunk(f, 4096));
        // Status "1" answers an abort for a path whose read was in progress.
        assertEquals(Map.of("status", "1"), call("ABORT_CBE_FOR_UPLOADING", args("file_path", f.getPath())));
        // Polls for at most 500 × 10 ms, letting the harness run pending work each time so the
        // aborted read's error can reach got.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            DartSide.idle();
        }
        assertEquals("Aborted", got[0]);
    }
}
