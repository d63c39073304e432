/*
 * Checks that ProtoInputStream hands out exactly a message's serialized bytes on every read path:
 * single bytes, array reads with an offset or a small buffer, and drainTo, including how drainTo
 * counts bytes that earlier reads already took.
 */
package app.protobuf;

import static org.junit.Assert.*;

import com.google.protobuf.StringValue;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class ProtoInputStreamTest {
    private final StringValue message = StringValue.of("hello proto");
    private final byte[] bytes = message.toByteArray();

    private ProtoInputStream stream() {
        return new ProtoInputStream(message, StringValue.parser());
    }

    @Test
    public void readByteByByte() {
        ProtoInputStream in = stream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) out.write(b);
        assertArrayEquals(bytes, out.toByteArray());
    }

    @Test
    public void readIntoArrays() throws Exception {
        byte[] whole = new byte[bytes.length + 4];
        // The buffer has 2 bytes of slack past the message, yet the read returns only the message
        // length, so it stops at the stream's end.
        assertEquals(bytes.length, stream().read(whole, 2, whole.length - 2));
        assertArrayEquals(bytes, java.util.Arrays.copyOfRange(whole, 2, 2 + bytes.length));

        ProtoInputStream in = stream();
        byte[] part = new byte[5];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 5-byte buffer forces several partial reads, and each one is appended using its
        // returned count.
        for (int n; (n = in.read(part)) != -1; ) out.write(part, 0, n);
        assertArrayEquals(bytes, out.toByteArray());
    }

    @Test
    public void drainToWritesOnce() throws Exception {
        ProtoInputStream in = stream();
        assertEquals(bytes.length, in.available());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(bytes.length, in.drainTo(out));
        // A second drainTo writes nothing and returns 0, so the bytes are handed out only once.
        assertEquals(0, in.drainTo(out));
        assertArrayEquals(bytes, out.toByteArray());

        in = stream();
        in.read();
        out.reset();
        // After one single-byte read, drainTo writes and counts only the remaining length minus
        // one.
        assertEquals(bytes.length - 1, in.drainTo(out));
        assertEquals(bytes.length - 1, out.size());
    }
}
