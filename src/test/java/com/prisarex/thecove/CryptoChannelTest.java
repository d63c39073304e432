/*
 * Checks the "main" channel's RSA and AES calls: creating keys, encrypting and decrypting, signing
 * and verifying, passphrase AES on text, and AES on raw bytes with a generated key. send builds
 * the argument map from key/value pairs and returns the raw reply, and call also asserts that the
 * reply is a normal one.
 */
package com.prisarex.thecove;

import static org.junit.Assert.*;

import android.util.Base64;

import com.prisarex.thecove.start.DartSide;

import java.util.HashMap;
import java.util.Map;

import app.core.OpenSslCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoChannelTest {
    private final DartSide d = DartSide.launch(null);

    /**
     * Arguments alternate between key and value, so an odd-length list would fail on the missing
     * value.
     */
    private DartSide.Reply send(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        return d.call("main", method, args);
    }

    private Object call(String method, Object... kv) {
        DartSide.Reply r = send(method, kv);
        assertEquals(String.valueOf(r.code), "reply", r.kind);
        return r.value;
    }

    @Test
    public void rsaAesAndByteAesRoundTrip() throws Exception {
        JSONObject keys = new JSONObject((String) call("RSA_CREATE_KEYS"));
        String pub = keys.getString("publicKey"), priv = keys.getString("privateKey");
        Object ct = call("RSA_ENCRYPT", "publicKey", pub, "decryptedData", "hello");
        assertEquals("hello", call("RSA_DECRYPT", "privateKey", priv, "encryptedData", ct));
        Object sig = call("RSA_SIGN_DATA", "privateKey", priv, "encryptedData", "msg");
        // Verification answers the strings "true" and "false", and the same signature fails for
        // "msg2".
        assertEquals("true", call("RSA_VERIFY_DATA", "publicKey", pub, "data", "msg", "signature", sig));
        assertEquals("false", call("RSA_VERIFY_DATA", "publicKey", pub, "data", "msg2", "signature", sig));
        // The second text has characters outside ASCII, which the round trip must keep.
        for (String text : new String[]{"first text", "zweiter Text ✓"}) {
            Object enc = call("AES_ENCRYPT", "privateKey", "pass", "decryptedData", text);
            assertEquals(text, call("AES_DECRYPT", "privateKey", "pass", "encryptedData", enc));
        }
        byte[] bytes = {0, 1, 2, (byte) 255, 7};
        // The reply is JSON text holding a generated key and Base64 ciphertext. Decryption takes
        // that key together with the decoded raw bytes, not the Base64 text.
        JSONObject box = new JSONObject((String) call("BYTE_ENCRYPT_AES", "decryptedData", bytes));
        byte[] data = Base64.decode(box.getString("encryptedData"), Base64.DEFAULT);
        assertArrayEquals(bytes, (byte[]) call("BYTE_DECRYPT_AES", "privateKey", box.getString("privateKey"), "encryptedData", data));
    }

    @Test
    public void missingArgumentsReplyInvalidData() {
        for (String m : new String[]{"RSA_ENCRYPT", "RSA_DECRYPT", "RSA_SIGN_DATA", "RSA_VERIFY_DATA",
                "AES_ENCRYPT", "AES_DECRYPT", "BYTE_ENCRYPT_AES", "BYTE_DECRYPT_AES"}) {
            // Called with no arguments, each listed method answers an error whose code is "Invalid
            // Data".
            assertEquals(m, "Invalid Data", send(m).code);
        }
    }

    @Test
    public void wrongAesKeyIsAnErrorOrBlankForThePushService() throws Exception {
        String enc = (String) call("AES_ENCRYPT", "privateKey", "pass", "decryptedData", "secret text");
        // A wrong passphrase gives an error reply on the channel, while OpenSslCodec.decryptBase64
        // with these flags returns an empty string instead.
        DartSide.Reply r = send("AES_DECRYPT", "privateKey", "wrong", "encryptedData", enc);
        assertEquals("error", r.kind);
        assertEquals("error in processDecryptAes", r.message);
        assertEquals("", OpenSslCodec.decryptBase64(enc, "wrong", true, false));
        assertEquals("secret text", OpenSslCodec.decryptBase64(enc, "pass", true, false));
    }

    @Test
    public void malformedRsaKeyAnswersErrorText() {
        // A malformed key yields a normal reply whose value is the error text, not an error reply.
        assertEquals("error: InvalidKeySpecException",
                call("RSA_ENCRYPT", "publicKey", "bm90IGEga2V5", "decryptedData", "hello"));
        assertEquals("error: InvalidKeySpecException",
                call("RSA_SIGN_DATA", "privateKey", "bm90IGEga2V5", "encryptedData", "msg"));
    }
}
