package app.protobuf;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.grpc.Drainable;
import io.grpc.KnownLength;

/**
 * Holds the message until the first read or drainTo. From then on only the byte buffer, or
 * nothing, remains.
 */
final class ProtoInputStream extends InputStream implements Drainable, KnownLength {
    private MessageLite message;
    private final Parser<?> parser;
    private ByteArrayInputStream buffer;

    ProtoInputStream(MessageLite message, Parser<?> parser) {
        this.message = message;
        this.parser = parser;
    }

    @Override
    public int drainTo(OutputStream out) throws IOException {
        // After either source is drained it is cleared, so a second call writes nothing and
        // returns 0.
        int written = 0;
        if (this.message != null) {
            written = this.message.getSerializedSize();
            this.message.writeTo(out);
            this.message = null;
        } else if (this.buffer != null) {
            written = (int) StreamUtils.copy(this.buffer, out);
            this.buffer = null;
        }
        return written;
    }

    /**
     * Reports getSerializedSize() of the message before any read. After the switch to the buffer it reports the
     * buffer's remaining bytes.
     */
    @Override
    public int available() {
        if (this.message != null) {
            return this.message.getSerializedSize();
        } else {
            return this.buffer != null ? this.buffer.available() : 0;
        }
    }

    /**
     * Throws once any read or drainTo has consumed the message, even if bytes are still left in
     * the buffer.
     */
    MessageLite requireMessage() {
        if (this.message == null) {
            throw new IllegalStateException("message not available");
        } else {
            return this.message;
        }
    }

    Parser<?> getParser() {
        return this.parser;
    }

    @Override
    public int read() {
        // Switch to a serialized copy of the message on the first single-byte read.
        if (this.message != null) {
            this.buffer = new ByteArrayInputStream(this.message.toByteArray());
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
            int size = this.message.getSerializedSize();
            // When getSerializedSize() is 0, the first bulk read returns -1 and clears both sources.
            if (size == 0) {
                this.message = null;
                this.buffer = null;
                return -1;
            } else if (len >= size) {
                // The whole message fits: serialize straight into the caller's array.
                CodedOutputStream output = CodedOutputStream.newInstance(b, off, size);
                this.message.writeTo(output);
                output.flush();
                output.checkNoSpaceLeft();
                this.message = null;
                this.buffer = null;
                return size;
            } else {
                this.buffer = new ByteArrayInputStream(this.message.toByteArray());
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
