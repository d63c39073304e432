/*
 * Derives a per-chunk AES-256 key and IV from the chunk bytes and a hex salt with two HMAC-SHA256
 * steps, and hands both back as hex strings. encryptAes and decryptAes take those strings again
 * and parse them through unhex. parseChunkHeader checks that encrypted bytes fit the CBC block
 * layout and summarizes them by length and digest. No state is shared, since each call builds its
 * own Mac, Cipher or MessageDigest.
 */
package app.core;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Content-derived AES-256-CBC for chunked uploads: a chunk's key is HMAC-SHA256(salt, chunk) and
 * its IV the first 16 bytes of HMAC-SHA256(key, salt), so the same chunk and salt always encrypt
 * alike. Keys and IVs travel as lowercase hex.
 */
public final class AesCbcHelper {
    private AesCbcHelper() {
    }

    /** {"CBE_KEY": hex key, "CBE_IV": hex IV} for the data under the hex salt. */
    public static Map<String, Object> deriveKeyIvMap(byte[] data, String saltHex) throws GeneralSecurityException {
        byte[] salt = unhex(saltHex);
        // HMAC-SHA256 yields 32 bytes, so the key is AES-256 and its hex form has 64 digits.
        byte[] key = hmac(salt, data);
        Map<String, Object> map = new HashMap<>();
        map.put("CBE_KEY", hex(key));
        // The IV needs the key first. Its 64 hex digits are cut to 32, which is 16 bytes, one AES
        // block.
        map.put("CBE_IV", hex(hmac(key, salt)).substring(0, 32));
        return map;
    }

    static byte[] encryptAes(String key, byte[] data, String iv) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decryptAes(String key, byte[] data, String iv) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
    }

    /** The header of a chunk that encryptAes wrote: its length and SHA-256. */
    public static ChunkHeader parseChunkHeader(byte[] encryptedData) throws GeneralSecurityException {
        // PKCS5 padding always adds 1 to 16 bytes, so real ciphertext is a positive multiple of
        // 16. For example, a 20-byte chunk becomes 32 bytes.
        if (encryptedData.length == 0 || encryptedData.length % 16 != 0) {
            throw new GeneralSecurityException("not an AES-CBC chunk: " + encryptedData.length + " bytes");
        }
        return new ChunkHeader(encryptedData.length, MessageDigest.getInstance("SHA-256").digest(encryptedData));
    }

    public static final class ChunkHeader {
        private final int length;
        private final byte[] sha256;

        ChunkHeader(int length, byte[] sha256) {
            this.length = length;
            this.sha256 = sha256;
        }

        /** "LENGTH:SHA256HEX", e.g. "32:9f86d0...". */
        public String asString() {
            return length + ":" + hex(sha256);
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // init throws unless the key decodes to 16, 24 or 32 bytes and the IV to 16.
        cipher.init(mode, new SecretKeySpec(unhex(key), "AES"), new IvParameterSpec(unhex(iv)));
        return cipher;
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masking with 15 undoes sign extension, so byte -1 gives "ff". forDigit writes lowercase.
        for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }

    static byte[] unhex(String text) throws GeneralSecurityException {
        if (text.length() % 2 != 0) throw new GeneralSecurityException("odd hex length");
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit also accepts uppercase and returns -1 for any non-hex character.
            int hi = Character.digit(text.charAt(2 * i), 16), lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new GeneralSecurityException("not hex: " + text);
            // For example, "a3" gives hi 10 and lo 3, so 163, stored as byte -93.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
