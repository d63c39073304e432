package app.protobuf;

import com.google.protobuf.f1_2;
import com.google.protobuf.l_2;
import com.google.protobuf.v0_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stream.Drainable;
import stream.KnownLength;

/**
 * Holds the message until the first read or writeTo. From then on only the byte buffer, or
 * nothing, remains.
 */
final class ProtoInputStream extends InputStream implements Drainable, KnownLength {
    private v0_2 message;
    private final f1_2<?> parser;
    private ByteArrayInputStream buffer;

    ProtoInputStream(v0_2 message, f1_2<?> parser) {
        this.message = message;
        this.parser = parser;
    }

    @Override
    public int writeTo(OutputStream out) throws IOException {
        // After either source is drained it is cleared, so a second call writes nothing and
        // returns 0.
        int written = 0;
        if (this.message != null) {
            written = this.message.e();
            this.message.h(out);
            this.message = null;
        } else if (this.buffer != null) {
            written = (int) StreamUtils.copy(this.buffer, out);
            this.buffer = null;
        }
        return written;
    }

    /**
     * Reports e() of the message before any read. After the switch to the buffer it reports the
     * buffer's remaining bytes.
     */
    @Override
    public int available() {
        if (this.message != null) {
            return this.message.e();
        } else {
            return this.buffer != null ? this.buffer.available() : 0;
        }
    }

    /**
     * Throws once any read or writeTo has consumed the message, even if bytes are still left in
     * the buffer.
     */
    v0_2 requireMessage() {
        if (this.message == null) {
            throw new IllegalStateException("message not available");
        } else {
            return this.message;
        }
    }

    f1_2<?> getParser() {
        return this.parser;
    }

    @Override
    public int read() {
        // Switch to a serialized copy of the message on the first single-byte read.
        if (this.message != null) {
            this.buffer = new ByteArrayInputStream(this.message.k());
            this.message = null;
        }

        if (this.buffer != null) {
            return this.buffer.read();
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (this.message != null) {
            int size = this.message.e();
            // When e() is 0, the first bulk read returns -1 and clears both sources.
            if (size == 0) {
                this.message = null;
                this.buffer = null;
                return -1;
            } else if (len >= size) {
                // The whole message fits: serialize straight into the caller's array.
                l_2 output = l_2.h0(b, off, size);
                this.message.i(output);
                output.c0();
                output.d();
                this.message = null;
                this.buffer = null;
                return size;
            } else {
                this.buffer = new ByteArrayInputStream(this.message.k());
                this.message = null;
            }
        }

        if (this.buffer != null) {
            return this.buffer.read(b, off, len);
        } else {
            return -1;
        }
    }
}
