package app.core;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passphrase AES in OpenSSL's format ("openssl enc -aes-256-cbc -md md5 -a"): "Salted__", an
 * 8-byte salt, then AES-256-CBC ciphertext whose key and IV come from the passphrase and salt by
 * EVP_BytesToKey with MD5; text goes out as Base64.
 */
public final class OpenSslCodec {
    private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();

    private OpenSslCodec() {
    }

    /** The UTF-8 text encrypted under the passphrase with a fresh salt, as Base64 without line breaks. */
    public static String encryptBase64(String passphrase, String text) throws GeneralSecurityException {
        return Base64.encodeToString(encrypt(text.getBytes(StandardCharsets.UTF_8), passphrase), Base64.NO_WRAP);
    }

    /**
     * The UTF-8 text of Base64 data (line breaks allowed) under the passphrase.
     *
     * @param salted the data starts with "Salted__" and its salt; false reads data made with -nosalt
     * @param strict a wrong passphrase, bad Base64 or a result that is no UTF-8 text throws; when
     *               false they give "" instead, which the push service takes as failure
     */
    public static String decryptBase64(String data, String passphrase, boolean salted, boolean strict)
            throws GeneralSecurityException {
        try {
            byte[] plain = decrypt(Base64.decode(data, Base64.DEFAULT), passphrase, salted);
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
        } catch (GeneralSecurityException | CharacterCodingException | RuntimeException e) {
            if (!strict) return "";
            throw e instanceof GeneralSecurityException ? (GeneralSecurityException) e
                    : new GeneralSecurityException("not text under this key", e);
        }
    }

    static byte[] encrypt(byte[] plain, String passphrase) throws GeneralSecurityException {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, passphrase, salt).doFinal(plain);
        byte[] out = Arrays.copyOf(MAGIC, 16 + body.length);
        System.arraycopy(salt, 0, out, 8, 8);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    static byte[] decrypt(byte[] data, String passphrase, boolean salted) throws GeneralSecurityException {
        if (!salted) return cipher(Cipher.DECRYPT_MODE, passphrase, null).doFinal(data);
        if (data.length < 16 || !Arrays.equals(MAGIC, Arrays.copyOf(data, 8))) {
            throw new GeneralSecurityException("no Salted__ header");
        }
        return cipher(Cipher.DECRYPT_MODE, passphrase, Arrays.copyOfRange(data, 8, 16))
                .doFinal(data, 16, data.length - 16);
    }

    /** EVP_BytesToKey (MD5, one round): D1 = MD5(pass|salt), Di = MD5(Di-1|pass|salt); key 32 bytes, IV 16. */
    private static Cipher cipher(int mode, String passphrase, byte[] salt) throws GeneralSecurityException {
        byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] keyIv = new byte[48];
        byte[] d = new byte[0];
        for (int n = 0; n < 48; n += d.length) {
            md5.update(d);
            md5.update(pass);
            if (salt != null) md5.update(salt);
            d = md5.digest();
            System.arraycopy(d, 0, keyIv, n, Math.min(d.length, 48 - n));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
        return cipher;
    }
}
