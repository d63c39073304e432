package app.core;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Byte AES for BYTE_ENCRYPT_AES and BYTE_DECRYPT_AES: OpenSSL's salted format (see OpenSslCodec)
 * under a fresh random key for each encryption.
 */
public final class SaltedAes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String key;
    private final byte[] encrypted;

    private SaltedAes(String key, byte[] encrypted) {
        this.key = key;
        this.encrypted = encrypted;
    }

    /** Encrypts the bytes under a new random key (64 hex digits). */
    public static SaltedAes encryptWithNewKey(byte[] data) throws GeneralSecurityException {
        byte[] raw = new byte[32];
        RANDOM.nextBytes(raw);
        String key = AesCbcHelper.hex(raw);
        return new SaltedAes(key, OpenSslCodec.encrypt(data, key));
    }

    /** BYTE_DECRYPT_AES's arguments as JSON: {"privateKey":KEY,"encryptedData":BASE64 of the bytes}. */
    public String asString() {
        return "{\"privateKey\":\"" + key + "\",\"encryptedData\":\""
                + Base64.encodeToString(encrypted, Base64.NO_WRAP) + "\"}";
    }

    /** The original bytes of encryptWithNewKey's encrypted bytes under its key. */
    public static byte[] decryptWithKey(byte[] data, String key) throws GeneralSecurityException {
        return OpenSslCodec.decrypt(data, key, true);
    }
}
