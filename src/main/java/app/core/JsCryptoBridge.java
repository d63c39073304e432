package app.core;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * The RSA key manager that helpers.RsaHelper works through: makes 2048-bit key pairs, reads keys
 * from their text form (Base64 of the X.509 public / PKCS#8 private key, as {@link #encode} writes
 * them), picks the padding and signature scheme, and runs each job off the main thread.
 */
public final class JsCryptoBridge {
    /** What a job answers when it fails: this prefix and the failure's class name. */
    public static final String ERROR = "error: ";

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rsa");
        t.setDaemon(true);
        return t;
    });

    /** Where a job's answer is handed over. */
    public interface Answer {
        void onValue(String value);
    }

    private final Handler mainHandler;
    private final boolean oaep;
    private final boolean sha256;

    private JsCryptoBridge(Context context, boolean oaep, boolean sha256) {
        this.mainHandler = new Handler(context.getMainLooper());
        this.oaep = oaep;
        this.sha256 = sha256;
    }

    /**
     * @param oaep   RSA encryption with OAEP (SHA-256) padding; false uses PKCS#1 v1.5
     * @param sha256 signatures with SHA256withRSA; false uses SHA1withRSA
     */
    public static JsCryptoBridge create(Context context, boolean oaep, boolean sha256) {
        return new JsCryptoBridge(context, oaep, sha256);
    }

    /** Runs the job on a worker thread; its value, or ERROR + reason, reaches answer on the main thread. */
    public void run(Callable<String> job, Answer answer) {
        WORKER.execute(() -> {
            String value;
            try {
                value = job.call();
            } catch (Exception e) {
                value = ERROR + e.getClass().getSimpleName();
            }
            String reply = value;
            mainHandler.post(() -> answer.onValue(reply));
        });
    }

    public KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static String encode(Key key) {
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    public PublicKey publicKey(String text) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(text, Base64.DEFAULT)));
    }

    public PrivateKey privateKey(String text) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(text, Base64.DEFAULT)));
    }

    public Cipher cipher(int mode, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(oaep ? "RSA/ECB/OAEPWithSHA-256AndMGF1Padding" : "RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher;
    }

    public Signature signature() throws GeneralSecurityException {
        return Signature.getInstance(sha256 ? "SHA256withRSA" : "SHA1withRSA");
    }
}
