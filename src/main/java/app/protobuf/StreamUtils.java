package app.protobuf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Copies every byte left in in to out and returns how many were copied. Neither stream is
     * closed.
     */
    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
