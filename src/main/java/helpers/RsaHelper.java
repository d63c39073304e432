package helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;

import javax.crypto.Cipher;

import app.core.JsCryptoBridge;

/**
 * RSA for the main channel. Each call answers once, on the main thread, through the callback:
 * keys as Base64 text (see JsCryptoBridge), a new pair as {"publicKey":..,"privateKey":..},
 * ciphertext (of the UTF-8 text) and signatures as Base64, verification as "true"/"false", and a
 * malformed key or data as "error: " + the failure's class name.
 */
public class RsaHelper {
    public interface ResultCallback {
        void onValue(String value);
    }

    private final JsCryptoBridge bridge;
    private final ResultCallback callback;

    public RsaHelper(JsCryptoBridge bridge, ResultCallback callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public void generateKeys() {
        bridge.run(() -> {
            KeyPair pair = bridge.newKeyPair();
            return "{\"publicKey\":\"" + JsCryptoBridge.encode(pair.getPublic())
                    + "\",\"privateKey\":\"" + JsCryptoBridge.encode(pair.getPrivate()) + "\"}";
        }, callback::onValue);
    }

    public void encryptRsa(String publicKey, String text) {
        bridge.run(() -> base64(bridge.cipher(Cipher.ENCRYPT_MODE, bridge.publicKey(publicKey))
                .doFinal(text.getBytes(StandardCharsets.UTF_8))), callback::onValue);
    }

    public void decryptRsa(String privateKey, String data) {
        bridge.run(() -> new String(bridge.cipher(Cipher.DECRYPT_MODE, bridge.privateKey(privateKey))
                .doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8), callback::onValue);
    }

    public void signData(String privateKey, String text) {
        bridge.run(() -> {
            Signature signature = bridge.signature();
            signature.initSign(bridge.privateKey(privateKey));
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return base64(signature.sign());
        }, callback::onValue);
    }

    public void verifyData(String data, String publicKey, String signature) {
        bridge.run(() -> {
            Signature verifier = bridge.signature();
            verifier.initVerify(bridge.publicKey(publicKey));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return String.valueOf(verifier.verify(Base64.decode(signature, Base64.DEFAULT)));
        }, callback::onValue);
    }
}
